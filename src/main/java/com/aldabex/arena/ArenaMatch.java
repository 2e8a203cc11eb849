package com.aldabex.arena;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

/** A challenger's climb, or a player-vs-player duel. */
public class ArenaMatch {
    public final UUID player;       // the player
    /**
     * isDuel depends on this being null for a climb.
     */
    public final UUID opponent;     // null for a climb, set for a duel
    public final ArenaRank rank;
    public final Vec3 origin;

    public int round;
    /**
     * Null while no challenger is spawned.
     */
    public UUID foeEntity;           // the spawned challenger, if any
    public long deadline;
    public long nextRoundAt;
    public long startAt;             // warm-up gate before the first round
    /**
     * Starts at -1 so the first countdown second is always announced.
     */
    public int lastCount = -1;       // last countdown second announced (-1 = none)
    public boolean engaged;

    public ArenaMatch(UUID player, UUID opponent, ArenaRank rank, Vec3 origin) {
        this.player = player;
        this.opponent = opponent;
        this.rank = rank;
        this.origin = origin;
    }

    public boolean isDuel() {
        return opponent != null;
    }
}
