// Stand-in for Iron's Spells (not the mod): posted on MinecraftForge.EVENT_BUS when a spell works out its cast level.
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class ModifySpellLevelEvent extends Event {
    private final AbstractSpell spell;
    private final LivingEntity caster;
    private final int baseLevel;
    private int level;

    public ModifySpellLevelEvent(AbstractSpell spell, LivingEntity caster, int level) {
        this.spell = spell;
        this.caster = caster;
        this.baseLevel = level;
        this.level = level;
    }

    public AbstractSpell getSpell() { return spell; }
    public LivingEntity getEntity() { return caster; }
    public int getBaseLevel() { return baseLevel; }
    public int getLevel() { return level; }
    public void addLevels(int levels) { level += levels; }
}
