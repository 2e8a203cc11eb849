/*
 * Keeps two per-player maps in one overworld SavedData: bestiary entries, keyed by species, and
 * the set of recipe ids already announced. recordSeen, recordFused and recordDefeated create or
 * upgrade entries and report whether something was new, and the handler uses that to decide when
 * to message the player. Provisional entries from fusion are replaced by definition stats on the
 * next sighting or defeat. Both maps are written as compounds keyed by UUID string.
 */
package com.aldabex.bestiary;

import com.aldabex.data.MonsterInstance;
import com.aldabex.species.SpeciesDefinition;
import com.aldabex.species.SpeciesRegistry;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * All per-player bestiary entries and announced recipes, in one overworld
 * SavedData. Entries are keyed by <b>species ResourceLocation</b>.
 */
public class BestiaryStorage extends SavedData {

    private static final String NAME = "aldabex_bestiary";

    /**
     * Inner maps are LinkedHashMaps, so getAll and save list species in the order they were first
     * recorded, and a load keeps that order.
     */
    private final Map<UUID, Map<ResourceLocation, BestiaryEntry>> byPlayer = new HashMap<>();

    public static BestiaryStorage get(MinecraftServer server) {
        return server.m_129880_(Level.f_46428_).m_8895_()
                .m_164861_(BestiaryStorage::load, BestiaryStorage::new, NAME);
    }

    private Map<ResourceLocation, BestiaryEntry> mapFor(UUID player) {
        return byPlayer.computeIfAbsent(player, k -> new LinkedHashMap<>());
    }

    /** Record a sighting. Returns true if this was a newly-encountered species. */
    public boolean recordSeen(UUID player, ResourceLocation species, SpeciesDefinition def,
                              boolean authoritative) {
        Map<ResourceLocation, BestiaryEntry> map = mapFor(player);
        BestiaryEntry e = map.get(species);
        // An existing entry is never reported as new. A non-authoritative sighting, or a sighting
        // of a non-provisional entry, leaves its snapshot untouched.
        if (e != null) {
            // An authoritative sighting replaces a provisional entry's estimated stats.
            if (authoritative && e.provisional) {
                e.fill(def);
                e.provisional = false;
                m_77762_();
            }
            return false;
        }
        e = new BestiaryEntry(species);
        e.fill(def);
        map.put(species, e);
        m_77762_();
        return true;
    }

    /** Record a fused monster's species. A species without a definition gets a
        provisional entry built from the monster's own stats. Returns true if
        the species was new to this player. */
    public boolean recordFused(UUID player, MonsterInstance m) {
        Map<ResourceLocation, BestiaryEntry> map = mapFor(player);
        // Any existing entry, provisional or not, blocks re-recording. A second fusion of an
        // undefined species therefore keeps the first monster's stats.
        if (map.containsKey(m.getSpecies())) return false; // seen/defeated already
        // A registered definition takes priority over the monster's own stats.
        SpeciesDefinition known = SpeciesRegistry.peek(m.getSpecies());
        BestiaryEntry e = new BestiaryEntry(m.getSpecies());
        if (known != null) {
            e.fill(known);
        } else {
            // Without a definition, this one monster's tier, base stats and trait stand in as the
            // species' estimates.
            e.tier = m.getTier();
            e.hp = m.getBaseStat(MonsterInstance.Stat.HP);
            e.atk = m.getBaseStat(MonsterInstance.Stat.ATK);
            e.def = m.getBaseStat(MonsterInstance.Stat.DEF);
            e.spd = m.getBaseStat(MonsterInstance.Stat.SPD);
            // Zero marks the species as uncapturable in the entry.
            e.captureRate = 0f;
            e.innateTrait = m.getInnateTrait();
            e.provisional = true;
        }
        map.put(m.getSpecies(), e);
        m_77762_();
        return true;
    }

    /** Record a defeat. Returns true the first time this species is defeated. */
    public boolean recordDefeated(UUID player, ResourceLocation species, SpeciesDefinition def) {
        Map<ResourceLocation, BestiaryEntry> map = mapFor(player);
        BestiaryEntry e = map.get(species);
        // A defeat with no earlier sighting creates the entry and falls through, so it counts as a
        // first defeat.
        if (e == null) {
            e = new BestiaryEntry(species);
            e.fill(def);
            map.put(species, e);
        } else if (e.provisional) {
            e.fill(def);
            e.provisional = false;
        }
        // A repeat defeat returns false, but a provisional entry upgraded just above is still
        // flagged for saving.
        if (e.defeated) {
            m_77762_();
            return false;
        }
        e.defeated = true;
        m_77762_();
        return true;
    }

    /** Species this player has defeated — the fusion recipe gate. */
    public Set<ResourceLocation> defeatedSpecies(UUID player) {
        Map<ResourceLocation, BestiaryEntry> map = byPlayer.get(player);
        // An unknown player gets an immutable empty set, and no map is created for them.
        if (map == null) return Set.of();
        Set<ResourceLocation> out = new HashSet<>();
        for (BestiaryEntry e : map.values()) {
            if (e.defeated) out.add(e.species);
        }
        return out;
    }

    /** Mark a fusion recipe as announced for this player. Returns true the
        first time only. */
    public boolean markRecipeAnnounced(UUID player, ResourceLocation recipeId) {
        Set<ResourceLocation> set = announced.computeIfAbsent(player, k -> new HashSet<>());
        // Set.add returns false for an id that is already present, so repeat calls change nothing
        // and return false.
        if (!set.add(recipeId)) return false;
        m_77762_();
        return true;
    }

    /**
     * These ids are saved under "Announced", separately from the entries.
     */
    private final Map<UUID, Set<ResourceLocation>> announced = new HashMap<>();

    public List<BestiaryEntry> getAll(UUID player) {
        Map<ResourceLocation, BestiaryEntry> map = byPlayer.get(player);
        if (map == null) return Collections.emptyList();
        // A copied snapshot is returned, so callers cannot change the stored map through it.
        return List.copyOf(map.values());
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag players = new CompoundTag();
        for (var pe : byPlayer.entrySet()) {
            ListTag list = new ListTag();
            for (BestiaryEntry e : pe.getValue().values()) list.add(e.save());
            // Each player's list is keyed by the UUID string. load parses it back and skips keys
            // that are not valid UUIDs.
            players.m_128365_(pe.getKey().toString(), list);
        }
        tag.m_128365_("Players", players);
        CompoundTag known = new CompoundTag();
        for (var e : announced.entrySet()) {
            ListTag list = new ListTag();
            for (ResourceLocation r : e.getValue()) list.add(StringTag.m_129297_(r.toString()));
            known.m_128365_(e.getKey().toString(), list);
        }
        tag.m_128365_("Announced", known);
        return tag;
    }

    public static BestiaryStorage load(CompoundTag tag) {
        BestiaryStorage s = new BestiaryStorage();
        CompoundTag players = tag.m_128469_("Players");
        for (String key : players.m_128431_()) {
            UUID id;
            try {
                id = UUID.fromString(key);
            } catch (IllegalArgumentException ex) {
                continue;
            }
            Map<ResourceLocation, BestiaryEntry> map = new LinkedHashMap<>();
            ListTag list = players.m_128437_(key, 10); // compound entries
            for (int i = 0; i < list.size(); i++) {
                BestiaryEntry e = BestiaryEntry.load(list.m_128728_(i));
                // Entries whose Id does not parse come back null and are dropped.
                if (e != null) map.put(e.species, e);
            }
            s.byPlayer.put(id, map);
        }
        CompoundTag known = tag.m_128469_("Announced");
        for (String key : known.m_128431_()) {
            UUID id;
            try {
                id = UUID.fromString(key);
            } catch (IllegalArgumentException ex) {
                continue;
            }
            Set<ResourceLocation> set = new HashSet<>();
            ListTag list = known.m_128437_(key, 8); // string entries
            for (int i = 0; i < list.size(); i++) {
                // Recipe ids that do not parse are dropped instead of failing the whole load.
                ResourceLocation r = ResourceLocation.m_135820_(list.m_128778_(i));
                if (r != null) set.add(r);
            }
            s.announced.put(id, set);
        }
        return s;
    }
}
