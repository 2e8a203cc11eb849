// Stand-in for Minecraft 1.20.1 (not the game): the wither, with the targets of its three heads (entity ids, 0 = none).
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster implements RangedAttackMob {
    /**
     * Plain fields here; Minecraft keeps the head targets in synched entity data.
     */
    private final int[] headTargets = new int[3];

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
    }

    public int m_31512_(int head) { return headTargets[head]; }

    public void m_31454_(int head, int entityId) { headTargets[head] = entityId; }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        return effect.m_19544_() != MobEffects.f_19615_ && super.canBeAffected(effect);
    }
}
