package com.aldabex.capture;

import com.aldabex.QmConfig;
import com.aldabex.arena.ArenaService;
import com.aldabex.data.MonsterInstance;
import com.aldabex.data.MonsterStorage;
import com.aldabex.species.EntityFilter;
import com.aldabex.species.SpeciesDefinition;
import com.aldabex.species.SpeciesRegistry;
import com.aldabex.summon.KillCredit;
import com.aldabex.summon.SummonService;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * A defeated mob may join the player credited with the kill. The chance is the
 * species' capture rate times the config multiplier times the mob's lure.
 * The death itself goes on, so the other death handlers still see it.
 */
public class CaptureHandler {

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Players are not mobs, so the line below rules them out before any lookup.
        if (victim.m_9236_().f_46443_) return;
        // Players are not mobs, so they never join.
        if (!(victim instanceof Mob mob)) return;
        // With no player credited for the kill there is nobody to join, and the death goes on
        // untouched.
        ServerPlayer player = KillCredit.of(event.getSource());
        if (player == null) return;
        // Arena foes and summoned monsters never join, so a match or someone's own summon can't
        // turn into a capture.
        if (ArenaService.isFoe(mob) || SummonService.isSummoned(mob)) return;

        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
        // A species the entity filter rejects never joins, and no chance is rolled for it.
        if (!EntityFilter.isAllowed(id)) return;
        SpeciesDefinition def = SpeciesRegistry.resolve(mob);
        // Same rule as the lure: bosses and tier 5 are never capturable.
        if (!def.capturable || def.captureRate <= 0f) return;

        // Example: a capture rate of 0.2, a config multiplier of 1.5 and a lure of 2.0 give 0.6. A
        // config multiplier of 0 makes every chance 0, and the bestiary test relies on that.
        double chance = def.captureRate * QmConfig.CAPTURE_RATE.get() * CaptureLure.get(mob);
        if (mob.m_217043_().m_188500_() >= chance) return;

        // Built as /qm add builds a known species; a wild monster has no parents, and its first
        // summon fixes its look.
        MonsterInstance m = MonsterInstance.create(id, def.tier);
        m.setBaseStat(MonsterInstance.Stat.HP, def.baseHp);
        m.setBaseStat(MonsterInstance.Stat.ATK, def.baseAtk);
        m.setBaseStat(MonsterInstance.Stat.DEF, def.baseDef);
        m.setBaseStat(MonsterInstance.Stat.SPD, def.baseSpd);
        // A captured monster always starts with MAG 0, whatever its species.
        m.setBaseStat(MonsterInstance.Stat.MAG, 0f);
        m.setInnateTrait(def.innateTrait, 0);
        // The monster is stored under the credited player's UUID, which is the key the storage is
        // read back by.
        MonsterStorage.get(player.f_8924_).add(player.m_20148_(), m);

        player.m_213846_(Component.m_237110_("msg.aldabex.captured", m.getDisplayComponent())
                .m_130940_(ChatFormatting.GREEN));
    }
}
