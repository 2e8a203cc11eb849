package com.aldabex.item;

import com.aldabex.data.MonsterInstance;
import com.aldabex.data.MonsterStorage;
import com.aldabex.summon.SummonService;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Expands a monster's mana vessel: +1 spell slot to the active summon, plus
 * 50 mana.
 *
 * <p>Two uses, mirroring the feed item:
 * <ul>
 *   <li><b>Use</b> (right-click) — applies to the player's own active summon.</li>
 *   <li><b>Use on your own summon</b> (item on a mob the player owns) — same
 *       effect; other mobs pass through.</li>
 * </ul>
 *
 * <p>Fails (returns FAIL) when no summon exists for the player or when their
 * active monster can't take another spell slot — so an accidental use doesn't
 * silently waste the item.
 */
public class ManaVesselItem extends Item {

  public ManaVesselItem(Properties properties) {
    super(properties);
  }

  @Override
  public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
    ItemStack stack = player.m_21120_(hand);
    if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
      // The client side and non-server players get a neutral pass result; the real use happens on
      // the server.
      return InteractionResultHolder.m_19090_(stack);
    }
    boolean consumed = expand(serverPlayer, stack);
    // Fail keeps the hand from reporting a use when nothing changed.
    return consumed
        ? InteractionResultHolder.m_19090_(stack)
        : InteractionResultHolder.m_19100_(stack);
  }

  @Override
  public InteractionResult m_6880_(ItemStack stack, Player player,
      LivingEntity target, InteractionHand hand) {
    if (player.m_9236_().f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
      return InteractionResult.SUCCESS;
    }
    UUID ownerId = SummonService.getOwnerOf(target);
    // Only the player's own summon triggers this, yet the effect always goes to the player's
    // active summon from storage, not necessarily the clicked mob.
    if (ownerId == null || !ownerId.equals(player.m_20148_())) return InteractionResult.PASS;
    return expand(serverPlayer, stack) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
  }

  /** Adds a spell slot and 50 mana; on a full vessel, refuses so the item isn't wasted. */
  private boolean expand(ServerPlayer player, ItemStack stack) {
    // No summon and a full vessel both return before the stack is touched, so a refused use never
    // consumes the item.
    MonsterStorage storage = MonsterStorage.get(player.f_8924_);
    MonsterInstance m = storage.getSummoned(player.m_20148_());
    if (m == null) {
      player.m_5661_(Component.m_237115_("msg.aldabex.feed_no_target")
          .m_130940_(ChatFormatting.RED), true);
      return false;
    }
    if (!m.expandSpellSlot()) {
      player.m_5661_(Component
          .m_237110_("msg.aldabex.vessel_full", m.getDisplayComponent())
          .m_130940_(ChatFormatting.RED), true);
      return false;
    }
    // Storage is marked dirty right after the slot grows so the change is saved.
    storage.m_77762_();
    if (!player.m_7500_()) stack.m_41774_(1);
    player.m_9236_().m_5594_(null, player.m_20183_(),
        SoundEvents.f_11887_, SoundSource.PLAYERS, 0.8F, 1.0F);
    // Mana is added after the slot expansion, so the larger capacity can already hold it.
    m.addMana(MonsterInstance.MANA_PER_VESSEL);
    player.m_5661_(Component
        .m_237110_("msg.aldabex.vessel_used", m.getDisplayComponent(),
            m.getMaxSpells(), m.getMaxMana())
        .m_130940_(ChatFormatting.LIGHT_PURPLE), false);
    return true;
  }

  @Override
  public void m_7373_(ItemStack stack, Level level, List<Component> lines,
      TooltipFlag flag) {
    lines.add(Component.m_237115_("item.aldabex.mana_vessel.tip")
        .m_130940_(ChatFormatting.GRAY));
  }
}
