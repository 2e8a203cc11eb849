// Stand-in for Iron's Spells (not the mod): hurts the caster's target with magic damage (optionally setting it alight).
package io.redspace.ironsspellbooks.spells;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class BoltSpell extends AbstractSpell {
    private final float baseDamage, damagePerLevel;
    private final int fireSeconds;

    public BoltSpell(ResourceLocation id, int maxLevel, int baseMana, int manaPerLevel, int cooldown,
                     float baseDamage, float damagePerLevel, int fireSeconds) {
        super(id, 1, maxLevel, baseMana, manaPerLevel, cooldown);
        this.baseDamage = baseDamage;
        this.damagePerLevel = damagePerLevel;
        this.fireSeconds = fireSeconds;
    }

    public float damage(int castLevel) { return baseDamage + damagePerLevel * (castLevel - 1); }

    private static LivingEntity targetOf(LivingEntity caster) {
        LivingEntity t = caster instanceof Mob mob ? mob.m_5448_() : caster.m_21214_();
        return t != null && t != caster && t.m_6084_() ? t : null;
    }

    @Override protected boolean canCast(Level level, LivingEntity caster) {
        return targetOf(caster) != null;
    }

    @Override protected void cast(Level level, int castLevel, LivingEntity caster) {
        LivingEntity target = targetOf(caster);
        if (target == null) return;
        if (fireSeconds > 0) target.m_20254_(fireSeconds);
        target.m_6469_(magicSource(caster), damage(castLevel));
    }

    private static DamageSource magicSource(LivingEntity caster) {
        return caster.m_269291_().indirectMagic(caster, caster);
    }
}
