/*
 * Wires the mod into Forge when it is constructed. Lifecycle listeners and the item and attribute
 * handlers go on the mod event bus, and gameplay handlers go on the game event bus. It also
 * registers the client and common config specs and adds spell handlers only when Iron's Spells is
 * present. Data reload listeners and command registration hang off server events. Network
 * registration waits for common setup, and an edit to any of this mod's config files clears the
 * entity filter cache.
 */
package com.aldabex;

import com.mojang.logging.LogUtils;
import com.aldabex.arena.ArenaHandler;
import com.aldabex.bestiary.BestiaryHandler;
import com.aldabex.capture.CaptureHandler;
import com.aldabex.command.MonsterCommands;
import com.aldabex.compat.IronsSpells;
import com.aldabex.compat.ModCompat;
import com.aldabex.compat.SpellLearning;
import com.aldabex.fusion.FusionExclusions;
import com.aldabex.fusion.FusionRecipes;
import com.aldabex.item.BossHeartDrops;
import com.aldabex.item.QmItems;
import com.aldabex.level.ExpHandler;
import com.aldabex.network.QmNetwork;
import com.aldabex.species.EntityFilter;
import com.aldabex.spell.SpellExclusions;
import com.aldabex.summon.AttributeFix;
import com.aldabex.summon.EffectGuard;
import com.aldabex.summon.GriefGuard;
import com.aldabex.summon.SummonHandler;
import com.aldabex.summon.TargetGuard;
import com.aldabex.trait.TraitEffects;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Entry point.
 * A per-entity monster recruitment and fusion system.
 */
@Mod(AldabexMonsters.MOD_ID)
public class AldabexMonsters
{
    public static final String MOD_ID = "aldabex";

    public static final Logger LOGGER = LogUtils.getLogger();

    public AldabexMonsters(FMLJavaModLoadingContext context)
    {
        // The mod bus carries loading and registry events, unlike MinecraftForge.EVENT_BUS used
        // further down for game events.
        IEventBus modBus = context.getModEventBus();
        modBus.addListener(this::commonSetup);
        modBus.addListener(this::onConfigReloaded);
        // Registered on the mod bus, so its subscribed methods receive only mod-bus events, and
        // moving it to the game bus would stop them firing.
        modBus.register(new AttributeFix());
        QmItems.register(modBus);

        // Forge loads the CLIENT spec only on the physical client, while the COMMON spec is loaded
        // on both sides.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, QmConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, QmConfig.COMMON_SPEC);

        // Registering this instance subscribes only its @SubscribeEvent methods; the two private
        // listeners are attached through addListener instead.
        MinecraftForge.EVENT_BUS.register(this);
        MinecraftForge.EVENT_BUS.register(new CaptureHandler());
        MinecraftForge.EVENT_BUS.register(new SummonHandler());
        MinecraftForge.EVENT_BUS.register(new TargetGuard());
        MinecraftForge.EVENT_BUS.register(new GriefGuard());
        MinecraftForge.EVENT_BUS.register(new EffectGuard());
        MinecraftForge.EVENT_BUS.register(new TraitEffects());
        MinecraftForge.EVENT_BUS.register(new ExpHandler());
        MinecraftForge.EVENT_BUS.register(new BestiaryHandler());
        MinecraftForge.EVENT_BUS.register(new BossHeartDrops());
        MinecraftForge.EVENT_BUS.register(new ArenaHandler());

        // Optional Iron's Spells integration, registered only when that mod is present.
        if (ModCompat.ironsSpells())
        {
            MinecraftForge.EVENT_BUS.register(new IronsSpells.Events());
            MinecraftForge.EVENT_BUS.register(new SpellLearning());
            LOGGER.info("[Aldabex Monsters] Iron's Spells found; spell support enabled");
        }
    }

    /**
     * Fires for edits to either of this mod's config files, so a HUD change also clears the filter
     * cache.
     */
    private void onConfigReloaded(ModConfigEvent.Reloading e)
    {
        // Drop cached filter results so changed entity lists take effect.
        EntityFilter.invalidate();
    }

    private void commonSetup(FMLCommonSetupEvent event)
    {
        // Common setup runs in parallel across mods, so channel registration is queued to run
        // afterwards on the main thread.
        event.enqueueWork(QmNetwork::register);
        LOGGER.info("[Aldabex Monsters] loaded");
    }

    @SubscribeEvent
    public void onAddReloadListener(AddReloadListenerEvent e)
    {
        // Fresh listener instances are added each time the event fires, which happens whenever
        // server data is loaded or reloaded.
        e.addListener(new EntityFilter());
        e.addListener(new FusionRecipes());
        e.addListener(new FusionExclusions());
        e.addListener(new SpellExclusions());
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event)
    {
        // Runs on every command registration event, so the commands are rebuilt against each new
        // dispatcher.
        MonsterCommands.register(event.getDispatcher());
        LOGGER.info("[Aldabex Monsters] registered /qm commands");
    }
}
