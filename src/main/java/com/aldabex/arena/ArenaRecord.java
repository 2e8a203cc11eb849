/*
 * Holds one player's rank and win/loss counters, and converts them to and from an NBT compound.
 * The compound uses fixed keys for each field.
 */
package com.aldabex.arena;

import net.minecraft.nbt.CompoundTag;

/** A player's arena progress. */
public class ArenaRecord {
    public ArenaRank rank = ArenaRank.E;
    public int clears = 0;     // gate-challenge clears
    public int losses = 0;     // gate-challenge losses
    public int duelWins = 0;   // PvP duels won vs players
    public int duelLosses = 0; // PvP duels lost vs players

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // The rank is stored by ordinal, so reordering the ArenaRank constants changes what saved
        // records mean.
        tag.m_128405_("Rank", rank.ordinal());
        tag.m_128405_("Clears", clears);
        tag.m_128405_("Losses", losses);
        tag.m_128405_("DuelWins", duelWins);
        tag.m_128405_("DuelLosses", duelLosses);
        return tag;
    }

    public static ArenaRecord load(CompoundTag tag) {
        ArenaRecord r = new ArenaRecord();
        // Missing keys read as 0, so an empty tag loads as rank E with all counters at zero. A bad
        // ordinal is clamped by byOrdinal.
        r.rank = ArenaRank.byOrdinal(tag.m_128451_("Rank"));
        r.clears = tag.m_128451_("Clears");
        r.losses = tag.m_128451_("Losses");
        r.duelWins = tag.m_128451_("DuelWins");
        r.duelLosses = tag.m_128451_("DuelLosses");
        return r;
    }
}
