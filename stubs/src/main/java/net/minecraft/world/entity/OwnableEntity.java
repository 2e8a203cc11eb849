// Stand-in for Minecraft 1.20.1 (not the game): an entity with an owner.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    UUID getOwnerUUID();

    default LivingEntity m_269323_() {
        UUID id = getOwnerUUID();
        if (id == null || !(this instanceof Entity self)) return null;
        return self.m_9236_().m_46003_(id);
    }
}
