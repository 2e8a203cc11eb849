/*
 * Handles a player right-clicking an entity while holding an item. If IronsSpells can read a real
 * spell from that item and the target is a monster owned by this player, the click is canceled and
 * handed to teach. teach checks the spell, looks up the monster's stored record, and only on
 * success marks storage changed, uses up the scroll, plays a sound and reports back. fail shows
 * each refusal in red.
 */
package com.aldabex.compat;

import com.aldabex.data.MonsterInstance;
import com.aldabex.data.MonsterStorage;
import com.aldabex.spell.SpellExclusions;
import com.aldabex.spell.SpellNames;
import com.aldabex.summon.SummonService;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Teaching spells: right-click your own monster with a spell scroll. The monster learns the
 * spell and the scroll is consumed (except in creative mode).
 */
public class SpellLearning {

    @SubscribeEvent
    public void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack stack = event.getItemStack();
        ResourceLocation spell = IronsSpells.spellOnScroll(stack);
        // A null spell means the item is not a scroll or holds no real spell. The click is then
        // left untouched for other handlers.
        if (spell == null) return;

        Entity target = event.getTarget();
        UUID ownerId = SummonService.getOwnerOf(target);
        UUID monsterId = SummonService.getMonsterIdOf(target);
        // Only the owner recorded by SummonService may teach. Clicks on other entities or on other
        // players' monsters are not canceled.
        if (ownerId == null || monsterId == null || !ownerId.equals(player.m_20148_())) return;

        // We claimed this interaction: no other handling of the click.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        MonsterStorage storage = MonsterStorage.get(player.f_8924_);
        MonsterInstance m = storage.find(ownerId, monsterId);
        // The click stays canceled even when storage has no record, so the scroll is kept and no
        // message is shown.
        if (m == null) return;

        teach(player, storage, m, spell, stack);
    }

    /**
     * The checks run in this order: excluded spell, already known, then learnSpell refusing, which
     * is reported as a full spell list. Each refusal returns before storage or the scroll is
     * touched.
     */
    private void teach(ServerPlayer player, MonsterStorage storage, MonsterInstance m,
                       ResourceLocation spell, ItemStack stack) {
        Component spellName = SpellNames.of(spell);

        if (SpellExclusions.isExcluded(spell)) {
            fail(player, Component.m_237110_("msg.aldabex.spell_forbidden", spellName));
            return;
        }

        if (m.getSpells().contains(spell)) {
            fail(player, Component.m_237110_("msg.aldabex.spell_known", m.getDisplayComponent(), spellName));
            return;
        }

        if (!m.learnSpell(spell)) {
            fail(player, Component.m_237110_("msg.aldabex.spell_full", m.getDisplayComponent(), m.getMaxSpells()));
            return;
        }

        // Only a successful lesson costs the scroll.
        storage.m_77762_();
        if (!player.m_7500_()) stack.m_41774_(1);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11887_,
                SoundSource.PLAYERS, 0.8f, 1.2f);

        player.m_213846_(Component.m_237110_("msg.aldabex.spell_learned",
                m.getDisplayComponent(), spellName, m.getSpellLevel())
                .m_130940_(ChatFormatting.LIGHT_PURPLE));

        // Warn when the monster cannot hold enough mana to cast the spell it just learned.
        int cost = IronsSpells.manaCost(spell, m.getSpellLevel());
        // manaCost clamps the monster's spell level into the spell's range. An unknown spell costs
        // 0, so it never triggers this warning.
        if (cost > m.getMaxMana()) {
            player.m_213846_(Component.m_237110_("msg.aldabex.spell_too_costly",
                    cost, m.getMaxMana()).m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Refusals are passed with the true flag and colored red, unlike the success message.
     */
    private void fail(ServerPlayer player, Component message) {
        player.m_5661_(message.m_6881_().m_130940_(ChatFormatting.RED), true);
    }
}
