package com.aldabex.item;

import com.aldabex.arena.ArenaService;
import com.aldabex.capture.CaptureLure;
import com.aldabex.species.EntityFilter;
import com.aldabex.species.SpeciesDefinition;
import com.aldabex.species.SpeciesRegistry;
import com.aldabex.summon.SummonService;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Lure meat — sets its target's per-entity capture multiplier to a fixed value.
 *
 * <p>Applies to any mob the player right-clicks with it as long as that species
 * is allowed by the entity filter, capturable, and has a positive capture rate.
 *
 * <p>A mob whose current multiplier is already at least this item's value
 * refuses another piece.
 *
 * <p>Consumes one item per use outside creative mode. Summons and arena foes
 * are passed through untouched.
 */
public class LureMeatItem extends Item {

  private final float multiplier;

  public LureMeatItem(Properties properties, float multiplier) {
    super(properties);
    this.multiplier = multiplier;
  }

  /**
   * The client always reports success so the swing plays; all decisions are made on the server.
   */
  @Override
  public InteractionResult m_6880_(ItemStack stack, Player player,
      LivingEntity target, InteractionHand hand) {
    if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
    if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;
    if (!(target instanceof Mob mob)) return InteractionResult.PASS;

    // Never apply to existing summons or arena foes.
    if (SummonService.getOwnerOf(mob) != null) return InteractionResult.PASS;
    // Owned summons and arena foes return PASS rather than FAIL, letting other handlers act on
    // them.
    if (ArenaService.isFoe(mob)) return InteractionResult.PASS;

    // Eligibility: must be an allowed, capturable species with positive capture rate.
    if (!canBeRecruited(mob)) {
      serverPlayer.m_5661_(Component
          .m_237110_("msg.aldabex.lure_no_effect", mob.m_6095_().m_20676_())
          .m_130940_(ChatFormatting.GRAY), true);
      // FAIL here keeps the item, so an ineligible mob never costs a piece.
      return InteractionResult.FAIL;
    }

    // A mob already lured at this strength or higher can't take another piece.
    float current = CaptureLure.get(mob);
    // Equal strength also refuses, so lure meat never overrides a stronger prime lure; a 2.0 lure
    // on a mob at 4.0 is turned away.
    if (current >= multiplier) {
      serverPlayer.m_5661_(Component
          .m_237110_("msg.aldabex.lure_already",
              mob.m_6095_().m_20676_(), String.format("%.1f", current))
          .m_130940_(ChatFormatting.GRAY), true);
      return InteractionResult.FAIL;
    }

    // The multiplier is set, not multiplied, so repeated lures never stack past this item's value.
    CaptureLure.set(mob, multiplier);

    // The stack shrinks only after the lure took effect; creative players keep it.
    if (!player.m_7500_()) {
      stack.m_41774_(1);
    }

    // Visual feedback: particles above the mob.
    if (mob.m_9236_() instanceof ServerLevel sl) {
      // Particles sit at 80% of the mob's height, near its head.
      sl.m_8767_(ParticleTypes.f_123750_,
          mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.8, mob.m_20189_(),
          6, 0.3, 0.3, 0.3, 0.02);
    }
    mob.m_9236_().m_5594_(null, mob.m_20183_(),
        SoundEvents.f_11912_, SoundSource.NEUTRAL, 0.8F, 1.1F);

    serverPlayer.m_5661_(Component
        .m_237110_("msg.aldabex.lure_applied",
            mob.m_6095_().m_20676_(), String.format("%.1f", multiplier))
        .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
    return InteractionResult.SUCCESS;
  }

  /**
   * A mob can be lured if its species is allowed and its resolved definition is
   * capturable with a positive capture rate. Non-capturable species are filtered
   * out here so lure meat doesn't bypass their flag.
   */
  private static boolean canBeRecruited(Mob mob) {
    // The entity filter runs first; the species definition is resolved only for allowed ids.
    ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
    if (!EntityFilter.isAllowed(id)) return false;
    SpeciesDefinition def = SpeciesRegistry.resolve(mob);
    // Both a capturable flag and a rate above zero are required, so a species with rate 0 cannot
    // be lured either.
    return def.capturable && def.captureRate > 0f;
  }

  @Override
  public void m_7373_(ItemStack stack, Level level, List<Component> lines,
      TooltipFlag flag) {
    // The multiplier is rounded to a whole number here, e.g. 2.0 shows as "2", while chat messages
    // show one decimal.
    lines.add(Component.m_237110_("item.aldabex.lure_meat.tip",
        String.format("%.0f", multiplier)).m_130940_(ChatFormatting.GRAY));
    lines.add(Component.m_237115_("item.aldabex.lure_meat.tip2")
        .m_130940_(ChatFormatting.DARK_GRAY));
  }
}
