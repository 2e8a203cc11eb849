// Stand-in for Iron's Spells (not the mod): the placeholder "no spell".
package io.redspace.ironsspellbooks.spells;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class NoneSpell extends AbstractSpell {
    public NoneSpell() { super(new ResourceLocation("irons_spellbooks", "none"), 0, 0, 0, 0, 0); }

    @Override protected boolean canCast(Level level, LivingEntity caster) { return false; }
    @Override protected void cast(Level level, int castLevel, LivingEntity caster) { }
}
