package com.aldabex.item;

import com.aldabex.QmConfig;
import com.aldabex.arena.ArenaService;
import com.aldabex.species.BossList;
import com.aldabex.summon.KillCredit;
import com.aldabex.summon.SummonService;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Boss-heart drops.
 *
 * <p>When a player kills a boss-listed creature that is neither a summon nor an
 * arena foe, there's a configurable chance (raised by looting) that it drops a
 * {@link BossHeartItem} carrying that species.
 */
public class BossHeartDrops {

  /**
   * Runs for every living death, so each check returns early, cheapest or broadest first, before
   * any drop is added.
   */
  @SubscribeEvent
  public void onDrops(LivingDropsEvent event) {
    LivingEntity victim = event.getEntity();
    if (victim.m_9236_().m_5776_()) return;

    // Challenge-arena mobs drop no hearts.
    if (ArenaService.isFoe(victim)) return;

    // Summoned monsters drop no hearts either.
    if (SummonService.isSummoned(victim)) return;

    // Only a kill credited to a server player can earn a heart; environmental or mob kills stop
    // here.
    ServerPlayer killer = KillCredit.of(event.getSource());
    if (killer == null) return;

    ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(victim.m_6095_());
    if (!BossList.isBoss(id)) return;

    // Chance grows linearly with looting, e.g. base 0.05 plus bonus 0.02 at Looting III gives
    // 0.11. A sum of 1.0 or more always drops.
    double chance = QmConfig.BOSS_HEART_CHANCE.get()
        + QmConfig.BOSS_HEART_LOOTING_BONUS.get() * event.getLootingLevel();
    if (victim.m_217043_().m_188500_() >= chance) return;

    // Spawned half a block above the victim's position, and the heart stores the same registry id
    // checked against the boss list.
    event.getDrops().add(new ItemEntity(victim.m_9236_(),
        victim.m_20185_(), victim.m_20186_() + 0.5, victim.m_20189_(),
        BossHeartItem.of(id)));
    killer.m_213846_(Component
        .m_237110_("msg.aldabex.heart_dropped", victim.m_6095_().m_20676_())
        .m_130940_(ChatFormatting.LIGHT_PURPLE));
  }
}
