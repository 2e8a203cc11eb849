// Stand-in for Iron's Spells (not the mod): heals the caster.
package io.redspace.ironsspellbooks.spells;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class HealSpell extends AbstractSpell {
    private final float healPerLevel;

    public HealSpell(ResourceLocation id, int maxLevel, int baseMana, int manaPerLevel, int cooldown, float healPerLevel) {
        super(id, 1, maxLevel, baseMana, manaPerLevel, cooldown);
        this.healPerLevel = healPerLevel;
    }

    public float healAmount(int castLevel) { return healPerLevel * castLevel; }

    @Override protected void cast(Level level, int castLevel, LivingEntity caster) {
        caster.m_5634_(healAmount(castLevel));
    }
}
