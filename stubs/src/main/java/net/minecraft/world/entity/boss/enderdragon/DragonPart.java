// Stand-in for Minecraft 1.20.1 (not the game): one part of the ender dragon; hurting it hurts the dragon.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraftforge.entity.PartEntity;

public class DragonPart extends PartEntity<EnderDragon> {
    private final String name;
    private final EntityDimensions size;
    private final double offX, offY, offZ;

    public DragonPart(EnderDragon parent, String name, float width, float height, double offX, double offY, double offZ) {
        super(parent);
        this.name = name;
        this.size = new EntityDimensions(width, height);
        this.offX = offX;
        this.offY = offY;
        this.offZ = offZ;
        follow();
    }

    public String getPartName() { return name; }

    void follow() {
        EnderDragon d = getParent();
        double yaw = Math.toRadians(d.m_146908_());
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        setPos(d.m_20185_() + fx * offZ + offX, d.m_20186_() + offY, d.m_20189_() + fz * offZ);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) { return size; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) { return getParent().hurtPart(this, source, amount); }
}
