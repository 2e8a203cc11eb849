// Stand-in for Minecraft 1.20.1 (not the game): turns a mob's head (and body) toward a wanted point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;
    private boolean hasWanted;
    private double wantedX, wantedY, wantedZ;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_24946_(double x, double y, double z) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        hasWanted = true;
    }

    /**
     * Both limits go unused: tick turns the head straight to the point, where the game turns it by
     * at most that many degrees per tick.
     */
    public void m_24960_(Entity entity, float yMax, float xMax) { m_24946_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_()); }

    public boolean isLookingAtTarget() { return hasWanted; }

    public double getWantedX() { return wantedX; }

    public double getWantedY() { return wantedY; }

    public double getWantedZ() { return wantedZ; }

    public void tick() {
        if (!hasWanted) return;
        hasWanted = false;
        double dx = wantedX - mob.m_20185_(), dy = wantedY - mob.m_20188_(), dz = wantedZ - mob.m_20189_();
        double flat = Math.sqrt(dx * dx + dz * dz);
        if (flat < 1.0E-5 && Math.abs(dy) < 1.0E-5) return;
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, flat));
        mob.f_20885_ = yaw;
        mob.m_146926_(Math.max(-mob.m_8132_(), Math.min(mob.m_8132_(), pitch)));
    }
}
