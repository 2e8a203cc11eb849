// Stand-in for Forge 47 (not the game): a part of a multipart entity (same type and level as its parent).
package net.minecraftforge.entity;

import net.minecraft.world.entity.Entity;

public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    public PartEntity(T parent) {
        super(parent.m_6095_(), parent.m_9236_());
        this.parent = parent;
    }

    public T getParent() { return parent; }

    @Override
    public boolean m_6084_() { return parent.m_6084_(); }
}
