/*
 * Declares the mod's items and its creative tab through two deferred registers in the "aldabex"
 * namespace, each entry a supplier so the item is built only when registration runs. The feed,
 * lure and vessel entries reuse shared item classes with different numbers: feeds give 25 or 120
 * EXP, and lures set a 2.0 or 4.0 capture multiplier. The tab lists the five plain items, then one
 * boss heart per listed boss species.
 */
package com.aldabex.item;

import com.aldabex.species.BossList;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Aldabex items + the creative tab.
 */
public final class QmItems {

  private QmItems() {}

  /**
   * Item suppliers below run only once this register is attached to the bus, so calling get() on
   * any RegistryObject here before then finds no item.
   */
  public static final DeferredRegister<Item> ITEMS =
      DeferredRegister.create(ForgeRegistries.ITEMS, "aldabex");
  public static final DeferredRegister<CreativeModeTab> TABS =
      DeferredRegister.create(Registries.f_279569_, "aldabex");

  /**
   * 25 EXP per piece; the rich feed's 120 EXP is 4.8 of these.
   */
  public static final RegistryObject<Item> MONSTER_FEED =
      ITEMS.register("monster_feed", () -> new MonsterFeedItem(new Item.Properties().m_41487_(64), 25));

  /** A higher-tier feed — about 5 normal feeds in one item. */
  public static final RegistryObject<Item> RICH_MONSTER_FEED =
      ITEMS.register("rich_monster_feed",
          () -> new MonsterFeedItem(
              new Item.Properties().m_41487_(64).m_41497_(Rarity.UNCOMMON),
              120));

  /** Plain lure meat: ×2.0 capture chance. Capturable mobs only. */
  public static final RegistryObject<Item> LURE_MEAT =
      ITEMS.register("lure_meat", () -> new LureMeatItem(new Item.Properties().m_41487_(16), 2.0F));

  /** Prime lure: ×4.0 capture chance. */
  public static final RegistryObject<Item> PRIME_LURE_MEAT =
      ITEMS.register("prime_lure_meat",
          () -> new LureMeatItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON), 4.0F));

  /** Mana vessel: +1 spell slot and +50 mana on the active summon. Consumed on use. */
  public static final RegistryObject<Item> MANA_VESSEL =
      ITEMS.register("mana_vessel",
          () -> new ManaVesselItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)));

  /** Boss heart: carries one boss species. */
  public static final RegistryObject<Item> BOSS_HEART =
      ITEMS.register("boss_heart",
          () -> new BossHeartItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC)));

  /**
   * The icon and display entries are lambdas, so they look up the registered items only when the
   * tab is built, after item registration.
   */
  public static final RegistryObject<CreativeModeTab> TAB = TABS.register("main",
      () -> CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.aldabex"))
          .m_257737_(() -> MONSTER_FEED.get().m_7968_())
          .m_257501_((params, output) -> {
            output.m_246326_(MONSTER_FEED.get());
            output.m_246326_(RICH_MONSTER_FEED.get());
            output.m_246326_(LURE_MEAT.get());
            output.m_246326_(PRIME_LURE_MEAT.get());
            output.m_246326_(MANA_VESSEL.get());
            // Boss hearts: one per listed boss species that is present in the
            // loaded entity registry.
            for (ResourceLocation bossId : BossList.all()) {
              if (BuiltInRegistries.f_256780_.m_7804_(bossId)) {
                // Added as a full stack rather than an item so the species tag written by
                // BossHeartItem.of is kept.
                output.m_246342_(BossHeartItem.of(bossId));
              }
            }
          }).m_257652_());

  /**
   * Attaches both registers to the given bus; until this is called no item or tab is registered.
   */
  public static void register(IEventBus bus) {
    ITEMS.register(bus);
    TABS.register(bus);
  }
}
