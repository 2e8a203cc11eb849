// Stand-in for Minecraft 1.20.1 (not the game): an entity's width and height.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public class EntityDimensions {
    public final float f_20377_;
    public final float height;

    public EntityDimensions(float width, float height) {
        this.f_20377_ = width;
        this.height = height;
    }

    /**
     * Always scales, unlike Minecraft, where fixed dimensions come back unchanged.
     */
    public EntityDimensions scale(float factor) { return new EntityDimensions(f_20377_ * factor, height * factor); }

    public AABB m_20384_(double x, double y, double z) {
        double h = f_20377_ / 2.0;
        return new AABB(x - h, y, z - h, x + h, y + height, z + h);
    }
}
