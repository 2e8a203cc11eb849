// Stand-in for Iron's Spells (not the mod): a spell with an id, mana cost by level, cooldown and level range.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.events.ModifySpellLevelEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;

public abstract class AbstractSpell {
    private final ResourceLocation id;
    private final int minLevel, maxLevel, baseManaCost, manaCostPerLevel, cooldown;

    protected AbstractSpell(ResourceLocation id, int minLevel, int maxLevel, int baseManaCost, int manaCostPerLevel, int cooldownTicks) {
        this.id = id;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.baseManaCost = baseManaCost;
        this.manaCostPerLevel = manaCostPerLevel;
        this.cooldown = cooldownTicks;
    }

    public ResourceLocation getSpellResource() { return id; }
    public String getSpellId() { return id.toString(); }
    public int getSpellCooldown() { return cooldown; }
    public int getMinLevel() { return minLevel; }
    public int getMaxLevel() { return maxLevel; }

    public int getManaCost(int spellLevel) {
        return baseManaCost + manaCostPerLevel * (spellLevel - 1);
    }

    /** The level this caster really casts at: the given level as raised by ModifySpellLevelEvent listeners. */
    public int getLevelFor(int spellLevel, LivingEntity caster) {
        ModifySpellLevelEvent event = new ModifySpellLevelEvent(this, caster, spellLevel);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getLevel();
    }

    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity caster, MagicData data) {
        if (level.m_5776_() || caster == null || !caster.m_6084_()) return false;
        if (data.isOnCooldown(this, level.m_46467_())) return false;
        if (caster instanceof Player && data.getMana() < getManaCost(spellLevel)) return false;
        return canCast(level, caster);
    }

    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource source, MagicData data) {
        if (source.consumesMana()) data.addMana(-getManaCost(spellLevel));
        cast(level, spellLevel, caster);
    }

    public void onServerCastComplete(Level level, int spellLevel, LivingEntity caster, MagicData data, boolean cancelled) {
        if (!cancelled) data.addCooldown(this, level.m_46467_() + cooldown);
    }

    protected boolean canCast(Level level, LivingEntity caster) { return true; }

    /** The spell's effect at the level it is cast at (callers ask getLevelFor for it). */
    protected abstract void cast(Level level, int castLevel, LivingEntity caster);
}
