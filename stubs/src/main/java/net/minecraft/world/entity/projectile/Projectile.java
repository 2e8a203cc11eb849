// Stand-in for Minecraft 1.20.1 (not the game): a projectile with an owner.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity implements TraceableEntity {
    private UUID ownerId;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        this.cachedOwner = owner;
        this.ownerId = owner == null ? null : owner.m_20148_();
    }

    @Override
    public Entity m_19749_() {
        if (cachedOwner != null && !cachedOwner.isGone()) return cachedOwner;
        if (ownerId != null && m_9236_() != null) {
            for (Entity e : m_9236_().allEntities()) if (ownerId.equals(e.m_20148_())) return cachedOwner = e;
        }
        return null;
    }
}
