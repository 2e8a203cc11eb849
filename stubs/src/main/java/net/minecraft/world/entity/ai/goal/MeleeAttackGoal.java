// Stand-in for Minecraft 1.20.1 (not the game): walks to the target (the new one when it changes) and hits it
// (doHurtTarget) when close, with a cooldown.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;

public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;
    private int ticksUntilNextAttack;
    private LivingEntity pathedTarget;

    public MeleeAttackGoal(PathfinderMob mob, double speed, boolean followWithoutSight) {
        this.mob = mob;
        this.speedModifier = speed;
        this.followingTargetEvenIfNotSeen = followWithoutSight;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private static boolean attackable(LivingEntity target) {
        return target != null && target.m_6084_() && !(target instanceof Player p && p.m_7500_());
    }

    @Override
    public boolean m_8036_() { return attackable(mob.m_5448_()); }

    @Override
    public boolean m_8045_() {
        LivingEntity target = mob.m_5448_();
        if (!attackable(target)) return false;
        return followingTargetEvenIfNotSeen || !mob.m_21573_().m_26571_();
    }

    @Override
    public void m_8056_() {
        pathedTarget = mob.m_5448_();
        mob.m_21573_().m_5624_(pathedTarget, speedModifier);
        ticksUntilNextAttack = 0;
    }

    @Override
    public void m_8041_() {
        LivingEntity target = mob.m_5448_();
        if (target != null && !attackable(target) && target.m_6084_()) mob.m_6710_(null);
        mob.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        LivingEntity target = mob.m_5448_();
        if (target == null) return;
        mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
        // Re-paths on every tick that the path is done or the target has changed; Minecraft also
        // waits out a path recalculation delay first.
        if ((mob.m_21573_().m_26571_() || pathedTarget != target)
                && (followingTargetEvenIfNotSeen || mob.m_21574_().m_148306_(target))) {
            pathedTarget = target;
            mob.m_21573_().m_5624_(target, speedModifier);
        }
        ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        if (mob.m_20280_(target) <= getAttackReachSqr(target) && ticksUntilNextAttack <= 0) {
            ticksUntilNextAttack = 20;
            mob.m_6674_(InteractionHand.MAIN_HAND);
            mob.m_7327_(target);
        }
    }

    protected double getAttackReachSqr(LivingEntity target) {
        double reach = mob.m_20205_() * 2.0;
        // The added 1.0 is this stub's own; Minecraft's reach is the square of twice the mob's
        // width plus the target's width.
        return reach * reach + target.m_20205_() + 1.0;
    }
}
