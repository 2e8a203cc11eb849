package com.aldabex.compat;

import com.aldabex.AldabexMonsters;
import com.aldabex.data.MonsterInstance;
import com.aldabex.data.MonsterStorage;
import com.aldabex.summon.SummonService;
import com.aldabex.trait.Traits;

import io.redspace.ironsspellbooks.api.events.ModifySpellLevelEvent;
import io.redspace.ironsspellbooks.api.item.IScroll;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Bridge to Iron's Spells 'n Spellbooks, used when it is loaded.
 */
public final class IronsSpells {

    private IronsSpells() {}

    // ------------------------------------------------------------------ scrolls

    /** The spell a right-click on this item would learn, or {@code null} if it would not. */
    public static ResourceLocation spellOnScroll(ItemStack stack) {
        // Cheap checks first: empty stacks and non-scroll items never reach the spell container
        // API.
        if (stack == null || stack.m_41619_() || !(stack.m_41720_() instanceof IScroll)) return null;
        try {
            if (!ISpellContainer.isSpellContainer(stack)) return null;
            // Only the first slot counts; a scroll is read as carrying at most one spell.
            SpellData data = ISpellContainer.get(stack).getSpellAtIndex(0);
            if (data == null) return null;
            AbstractSpell spell = data.getSpell();
            // The registry's placeholder "none" spell counts as no spell, so it is never learned.
            return isReal(spell) ? spell.getSpellResource() : null;
        } catch (Exception e) {
            // A scroll that cannot be read simply teaches nothing.
            AldabexMonsters.LOGGER.debug("[Aldabex Monsters] unreadable scroll: {}", e.toString());
            return null;
        }
    }

    // ----------------------------------------------------------------- the registry

    /** Whether this spell id is known to Iron's Spells at all. */
    public static boolean exists(ResourceLocation id) {
        // Both a null id and an id that resolves to the placeholder spell report false.
        return id != null && isReal(SpellRegistry.getSpell(id));
    }

    /** Cooldown used for unknown spells and spells that declare no positive cooldown. */
    private static final int DEFAULT_COOLDOWN = 200;

    /** How long this spell must rest between casts: its own figure, or {@link #DEFAULT_COOLDOWN}
     * if it declares none. */
    public static int cooldownTicks(ResourceLocation id) {
        AbstractSpell spell = id == null ? null : SpellRegistry.getSpell(id);
        if (!isReal(spell)) return DEFAULT_COOLDOWN;
        int declared = spell.getSpellCooldown();
        // Zero or negative cooldowns fall back to 200 ticks, so a caller never gets a zero rest
        // period.
        return declared <= 0 ? DEFAULT_COOLDOWN : declared;
    }

    /**
     * What this spell costs in mana at the given level.
     *
     * @return the cost, or {@code 0} if the spell is unknown
     */
    public static int manaCost(ResourceLocation id, int spellLevel) {
        AbstractSpell spell = id == null ? null : SpellRegistry.getSpell(id);
        if (!isReal(spell)) return 0;
        int lvl = clampLevel(spell, spellLevel);
        // Floored at 0, so a negative cost from the spell never reads as a mana gain.
        return Math.max(0, spell.getManaCost(lvl));
    }

    private static int clampLevel(AbstractSpell spell, int spellLevel) {
        // Level is pulled into the spell's range: with min 1 and max 5, 0 becomes 1 and 9 becomes
        // 5. The minimum wins if the range is inverted.
        return Math.max(spell.getMinLevel(), Math.min(spellLevel, spell.getMaxLevel()));
    }

    // ---------------------------------------------------------------------- cast

    /**
     * Cast the spell with this monster as the caster.
     *
     * @return whether Iron's Spells accepted the cast (pre-conditions met). It does not guarantee
     *         that the spell hit anything.
     */
    public static boolean cast(Mob mob, ResourceLocation id, int spellLevel) {
        AbstractSpell spell = id == null ? null : SpellRegistry.getSpell(id);
        if (!isReal(spell)) return false;
        try {
            // Asking the level for this caster lets ModifySpellLevelEvent listeners (Spell Focus)
            // raise it.
            int lvl = spell.getLevelFor(clampLevel(spell, spellLevel), mob);
            // The mob is passed to the player magic data lookup so the spell gets a data object
            // for a non-player caster.
            MagicData data = MagicData.getPlayerMagicData(mob);
            Level level = mob.m_9236_();
            // Pre-cast conditions are checked at that level; false here means nothing was cast.
            if (!spell.checkPreCastConditions(level, lvl, mob, data)) return false;
            spell.onCast(level, lvl, mob, CastSource.MOB, data);
            // Casting and completion run back to back, with no channel or charge time in between.
            spell.onServerCastComplete(level, lvl, mob, data, false);
            return true;
        } catch (Exception e) {
            // A failing spell must not propagate into the caller.
            AldabexMonsters.LOGGER.warn("[Aldabex Monsters] spell {} failed to cast: {}", id, e.toString());
            return false;
        }
    }

    private static boolean isReal(AbstractSpell spell) {
        return spell != null && spell != SpellRegistry.none();
    }

    // --------------------------------------------------------------------- events

    /**
     * Spell Focus: a monster with this trait casts at a higher spell level (trait rank + 1).
     */
    public static class Events {

        @SubscribeEvent
        public void onModifySpellLevel(ModifySpellLevelEvent event) {
            // Only mobs are affected; players and other living entities keep their level.
            if (!(event.getEntity() instanceof Mob mob)) return;
            MinecraftServer server = mob.m_9236_().m_7654_();
            UUID ownerId = SummonService.getOwnerOf(mob);
            UUID monsterId = SummonService.getMonsterIdOf(mob);
            // Mobs that are not summoned monsters are left as they are, as is any mob with no
            // server.
            if (server == null || ownerId == null || monsterId == null) return;

            MonsterInstance m = MonsterStorage.get(server).find(ownerId, monsterId);
            if (m == null) return;
            int rank = m.getTraitRank(Traits.SPELL_FOCUS);
            // A negative rank means the trait is absent. Rank 0 already adds one level, rank 2
            // adds three.
            if (rank >= 0) event.addLevels(rank + 1);
        }
    }
}
