/*
 * Ranks in progression order E to A. Each rank carries a translation-key suffix, a tier, a level
 * and an EXP value. Declaration order is the progression, so next and byOrdinal depend on it.
 * byName and byOrdinal turn stored values back into ranks with fallbacks instead of exceptions.
 */
package com.aldabex.arena;

import net.minecraft.network.chat.Component;

/** The arena ranks, from E up to A, each with its tier, level and EXP values. */
public enum ArenaRank {
    E("e", 1, 10, 60),
    D("d", 2, 20, 150),
    C("c", 3, 30, 320),
    B("b", 4, 40, 700),
    A("a", 5, 50, 1500);

    /** Number of rounds. */
    public static final int ROUNDS = 3;

    private final String key;
    public final int tier;
    public final int level;
    public final int exp;

    ArenaRank(String key, int tier, int level, int exp) {
        this.key = key;
        this.tier = tier;
        this.level = level;
        this.exp = exp;
    }

    public Component label() {
        return Component.m_237115_("arena.aldabex.rank." + key);
    }

    public ArenaRank next() {
        // next saturates, so A.next() returns A and there is never an index past the end.
        return this == A ? A : values()[ordinal() + 1];
    }

    public boolean isTop() {
        return this == A;
    }

    public static ArenaRank byName(String name) {
        for (ArenaRank r : values()) if (r.name().equals(name)) return r;
        // Unknown or differently-cased names fall back to E.
        return E;
    }

    public static ArenaRank byOrdinal(int i) {
        ArenaRank[] all = values();
        // Out-of-range ordinals are clamped: byOrdinal(9) gives A and byOrdinal(-1) gives E.
        return all[Math.max(0, Math.min(all.length - 1, i))];
    }
}
