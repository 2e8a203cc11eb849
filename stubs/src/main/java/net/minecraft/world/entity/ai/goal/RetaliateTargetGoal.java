// Stand-in for Minecraft 1.20.1 (not the game): plain target goal: targets whoever last hurt the mob.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class RetaliateTargetGoal extends Goal {
    private final Mob mob;
    private int handledTimestamp = -1;

    public RetaliateTargetGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity attacker = mob.m_21188_();
        return attacker != null && attacker.m_6084_() && attacker != mob && mob.m_21213_() != handledTimestamp
                && !(attacker instanceof Player p && p.m_7500_()) && mob.m_5448_() != attacker;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = mob.m_5448_();
        return target != null && target.m_6084_() && mob.m_20280_(target) < 48 * 48;
    }

    @Override
    public void m_8056_() {
        handledTimestamp = mob.m_21213_();
        mob.m_6710_(mob.m_21188_());
    }

    @Override
    public void m_8041_() { mob.m_6710_(null); }
}
