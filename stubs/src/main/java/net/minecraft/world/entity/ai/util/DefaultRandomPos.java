// Stand-in for Minecraft 1.20.1 (not the game): picks a random spot for a mob, e.g. away from a threat.
package net.minecraft.world.entity.ai.util;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    private DefaultRandomPos() {}

    /**
     * Ignores verticalRange and never returns null, unlike Minecraft.
     */
    public static Vec3 m_148407_(PathfinderMob mob, int horizontalRange, int verticalRange, Vec3 awayFrom) {
        RandomSource random = mob.m_217043_();
        double dx = mob.m_20185_() - awayFrom.f_82479_;
        double dz = mob.m_20189_() - awayFrom.f_82481_;
        double angle = dx * dx + dz * dz < 1.0E-6 ? random.m_188500_() * Math.PI * 2 : Math.atan2(dz, dx);
        angle += (random.m_188500_() - 0.5) * (Math.PI / 2);
        double distance = horizontalRange * (0.5 + random.m_188500_() * 0.5);
        return new Vec3(mob.m_20185_() + Math.cos(angle) * distance, mob.m_20186_(), mob.m_20189_() + Math.sin(angle) * distance);
    }
}
