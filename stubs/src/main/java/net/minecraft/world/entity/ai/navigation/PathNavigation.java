// Stand-in for Minecraft 1.20.1 (not the game): no pathfinding: moveTo moves the mob straight toward the spot, a step per tick.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 target;
    private Entity targetEntity;
    private double speedModifier;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean m_26519_(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z);
        targetEntity = null;
        speedModifier = speed;
        // Always true here; Minecraft's moveTo returns false when it cannot build a path.
        return true;
    }

    public boolean m_5624_(Entity entity, double speed) {
        if (entity == null || !entity.m_6084_()) return false;
        targetEntity = entity;
        target = entity.m_20182_();
        speedModifier = speed;
        return true;
    }

    public boolean m_26571_() { return target == null; }

    public void m_26573_() {
        target = null;
        targetEntity = null;
    }

    public Vec3 getTargetPos() { return target; }

    /** Blocks per tick at the current speed. */
    public double stepLength() {
        double speed = mob.m_21204_().m_22171_(Attributes.f_22279_) ? mob.getAttributeValue(Attributes.f_22279_) : 0.25;
        return speed * speedModifier;
    }

    public void tick() {
        if (target == null) return;
        double stopAt = 0.0;
        if (targetEntity != null) {
            if (!targetEntity.m_6084_() || targetEntity.m_9236_() != mob.m_9236_()) {
                m_26573_();
                return;
            }
            target = targetEntity.m_20182_();
            stopAt = (mob.m_20205_() + targetEntity.m_20205_()) / 2.0 + 0.25;
        }
        double dx = target.f_82479_ - mob.m_20185_();
        double dy = target.f_82480_ - mob.m_20186_();
        double dz = target.f_82481_ - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double step = stepLength();
        if (dx * dx + dz * dz > 1.0E-6) {
            float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
            mob.m_146922_(yaw);
            mob.f_20883_ = yaw;
        }
        if (dist <= stopAt) return;
        if (dist - stopAt <= step) {
            double f = (dist - stopAt) / dist;
            mob.setPos(mob.m_20185_() + dx * f, mob.m_20186_() + dy * f, mob.m_20189_() + dz * f);
            if (targetEntity == null) m_26573_();
            return;
        }
        double f = step / dist;
        // Sets the position directly, where Minecraft's navigation passes the next path node to
        // the mob's move control.
        mob.setPos(mob.m_20185_() + dx * f, mob.m_20186_() + dy * f, mob.m_20189_() + dz * f);
    }
}
