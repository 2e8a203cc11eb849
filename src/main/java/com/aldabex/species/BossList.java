/*
 * Holds a fixed set of entity ids that count as bosses. The set is built once, in the static
 * initializer, from the string list, and callers can only test membership, read the count, or get
 * a read-only view. The class cannot be instantiated.
 */
package com.aldabex.species;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class BossList {

    /**
     * Each entry is a "namespace:path" string, grouped by namespace. Order does not matter because
     * the entries end up in a set, so a repeated entry would collapse into one.
     */
    private static final List<String> IDS = Arrays.asList(

            "minecraft:warden",
            "minecraft:wither",
            "minecraft:ender_dragon",
            "minecraft:elder_guardian",

            "cataclysm:ender_guardian",
            "cataclysm:netherite_monstrosity",
            "cataclysm:ignis",
            "cataclysm:the_leviathan",
            "cataclysm:the_harbinger",
            "cataclysm:ancient_remnant",
            "cataclysm:ancient_ancient_remnant",
            "cataclysm:modern_remnant",
            "cataclysm:maledictus",
            "cataclysm:scylla",
            "cataclysm:amethyst_crab",
            "cataclysm:coralssus",
            "cataclysm:kobolediator",
            "cataclysm:wadjet",
            "cataclysm:the_watcher",
            "cataclysm:the_prowler",
            "cataclysm:symbiocto",
            "cataclysm:clawdian",
            "cataclysm:onyx",

            "bosses_of_mass_destruction:lich",
            "bosses_of_mass_destruction:obsidilith",
            "bosses_of_mass_destruction:void_blossom",
            "bosses_of_mass_destruction:gauntlet",

            "mowziesmobs:frostmaw",
            "mowziesmobs:ferrous_wroughtnaut",
            "mowziesmobs:umvuthi",
            "mowziesmobs:naga",
            "mowziesmobs:sculptor",

            "iceandfire:fire_dragon",
            "iceandfire:ice_dragon",
            "iceandfire:lightning_dragon",
            "iceandfire:black_frost_dragon",
            "iceandfire:hydra",
            "iceandfire:dread_queen",
            "iceandfire:dread_lich",
            "iceandfire:gorgon",
            "iceandfire:myrmex_queen",
            "iceandfire:deathworm",
            "iceandfire:sea_serpent",
            "iceandfire:cyclops",

            "aquamirae:captain_cornelia",
            "aquamirae:maze_mother",
            "aquamirae:maw",

            "alexscaves:tremorzilla",
            "alexscaves:luxtructosaurus",
            "alexscaves:hullbreaker",
            "alexscaves:forsaken",
            "alexscaves:watcher",
            "alexscaves:atlatitan",

            "deeperdarker:stalker",

            "born_in_chaos_v1:lord_pumpkinhead",
            "born_in_chaos_v1:supreme_bonescaller",
            "born_in_chaos_v1:lifestealer_true_form",
            "born_in_chaos_v1:nightmare_stalker",
            "born_in_chaos_v1:fallen_chaos_knight",
            "born_in_chaos_v1:krampus",
            "born_in_chaos_v1:scarlet_persecutor",
            "born_in_chaos_v1:spiritof_chaos"
    );

    /**
     * Filled only by the static block and never changed afterwards. A string that yields no id, or
     * that repeats another, adds nothing here, so size() can be lower than the number of strings
     * in IDS.
     */
    private static final Set<ResourceLocation> BOSSES = new HashSet<>();

    static {
        for (String s : IDS) {
            // Blank entries are skipped before parsing.
            if (s.isEmpty()) continue;
            ResourceLocation id = ResourceLocation.m_135820_(s);
            // A null result is dropped, so the set never holds null, and isBoss(null) returns
            // false.
            if (id != null) BOSSES.add(id);
        }
    }

    /**
     * The private constructor stops instances from being created, since every member is static.
     */
    private BossList() {}

    /**
     * The match uses ResourceLocation equality against the parsed set.
     */
    public static boolean isBoss(ResourceLocation id) {
        return BOSSES.contains(id);
    }

    public static int size() {
        return BOSSES.size();
    }

    /**
     * Returns a read-only view of the backing set, not a copy. The view still shows the full list
     * because the set is never modified after class initialization.
     */
    public static Set<ResourceLocation> all() {
        return Collections.unmodifiableSet(BOSSES);
    }
}
