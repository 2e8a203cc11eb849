// Stand-in for Minecraft 1.20.1 (not the game): plain target goal of hostile mobs: now and then targets the nearest
// visible survival player in range.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class NearestPlayerTargetGoal extends Goal {
    private final Mob mob;
    private final double range;
    private Player candidate;

    public NearestPlayerTargetGoal(Mob mob, double range) {
        this.mob = mob;
        this.range = range;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (mob.m_217043_().m_188503_(10) != 0) return false;
        LivingEntity current = mob.m_5448_();
        if (current != null && current.m_6084_()) return false;
        candidate = null;
        double best = range * range;
        for (Player p : mob.m_9236_().m_45976_(Player.class, mob.m_20191_().m_82400_(range))) {
            if (!p.m_6084_() || p.m_7500_() || !mob.m_21574_().m_148306_(p)) continue;
            double d = mob.m_20280_(p);
            if (d < best) {
                best = d;
                candidate = p;
            }
        }
        return candidate != null;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = mob.m_5448_();
        return target != null && target.m_6084_() && !(target instanceof Player p && p.m_7500_())
                && mob.m_20280_(target) < range * range * 4;
    }

    @Override
    public void m_8056_() { mob.m_6710_(candidate); }

    @Override
    public void m_8041_() {
        mob.m_6710_(null);
        candidate = null;
    }
}
