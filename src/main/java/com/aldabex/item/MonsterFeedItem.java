package com.aldabex.item;

import com.aldabex.data.MonsterInstance;
import com.aldabex.data.MonsterStorage;
import com.aldabex.level.LevelService;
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
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Grants EXP to the player's active summon.
 *
 * <p>Two uses:
 * <ul>
 *   <li><b>Use</b> (right-click in hand) — feeds the player's own active summon.</li>
 *   <li><b>Use on your own summon</b> (item on a mob the player owns, via
 *       {@link #m_6880_}) — same effect; other mobs pass through.</li>
 * </ul>
 */
public class MonsterFeedItem extends Item {

  private final int exp;

  public MonsterFeedItem(Properties properties, int exp) {
    super(properties);
    this.exp = exp;
  }

  /**
   * Same client and server split as the mana vessel: the client passes, and fail is returned when
   * nothing was fed.
   */
  @Override
  public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
    ItemStack stack = player.m_21120_(hand);
    if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
      return InteractionResultHolder.m_19090_(stack);
    }
    boolean consumed = feed(serverPlayer, stack);
    return consumed ? InteractionResultHolder.m_19090_(stack) : InteractionResultHolder.m_19100_(stack);
  }

  @Override
  public InteractionResult m_6880_(ItemStack stack, Player player,
      LivingEntity target, InteractionHand hand) {
    if (player.m_9236_().f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
      return InteractionResult.SUCCESS;
    }
    // Only a mob you own triggers feeding; wild mobs and others' pets pass through.
    UUID ownerId = SummonService.getOwnerOf(target);
    if (ownerId == null || !ownerId.equals(player.m_20148_())) return InteractionResult.PASS;
    return feed(serverPlayer, stack) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
  }

  /**
   * Grants this feed's EXP to {@code player}'s active summon. Returns false (and
   * leaves the stack untouched) when there's no summon or it's already capped.
   */
  private boolean feed(ServerPlayer player, ItemStack stack) {
    MonsterStorage storage = MonsterStorage.get(player.f_8924_);
    MonsterInstance summoned = storage.getSummoned(player.m_20148_());
    if (summoned == null) {
      player.m_5661_(Component.m_237115_("msg.aldabex.feed_no_target")
          .m_130940_(ChatFormatting.RED), true);
      return false;
    }
    // Level 50 is the cap; a capped summon refuses feed and keeps the stack.
    if (summoned.getLevel() >= LevelService.MAX_LEVEL) {
      player.m_5661_(Component.m_237110_("msg.aldabex.feed_max",
          summoned.getDisplayComponent()).m_130940_(ChatFormatting.GRAY), true);
      return false;
    }

    // Level is remembered before the grant so one feed crossing a level boundary shows a level-up
    // message instead of the EXP line.
    int before = summoned.getLevel();
    LevelService.grant(summoned, exp);
    // The saved data is marked dirty before syncing the live entity, so the stored stats are the
    // source.
    storage.m_77762_();
    // Push the new stats onto the live summon, if there is one.
    Mob activeEntity = SummonService.getActiveEntity(player);
    // With no summon currently in the world, only stored data changes.
    if (activeEntity != null) SummonService.refresh(activeEntity, summoned);

    if (!player.m_7500_()) stack.m_41774_(1);
    player.m_9236_().m_5594_(null, player.m_20183_(),
        SoundEvents.f_12321_, SoundSource.PLAYERS, 0.6F, 1.2F);

    // Several levels gained at once still produce a single message showing the final level.
    if (summoned.getLevel() > before) {
      player.m_5661_(Component.m_237110_("msg.aldabex.level_up",
          summoned.getDisplayComponent(), summoned.getLevel()).m_130940_(ChatFormatting.GREEN), false);
    } else {
      player.m_5661_(Component.m_237110_("msg.aldabex.exp_gain",
          summoned.getDisplayComponent(), exp, LevelService.progress(summoned))
          .m_130940_(ChatFormatting.DARK_GRAY), true);
    }
    return true;
  }

  @Override
  public void m_7373_(ItemStack stack, Level level, List<Component> lines,
      TooltipFlag flag) {
    lines.add(Component.m_237110_("item.aldabex.monster_feed.tip", exp)
        .m_130940_(ChatFormatting.GRAY));
  }
}
