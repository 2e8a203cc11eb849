// Stand-in for Forge 47 (not the game): asks whether an entity may grief; result DENY denies, ALLOW allows.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.HasResult;

@HasResult
public class EntityMobGriefingEvent extends EntityEvent {
    public EntityMobGriefingEvent(Entity entity) { super(entity); }
}
