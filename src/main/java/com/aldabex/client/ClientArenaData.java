/*
 * Holds the client's last arena snapshot in static fields that only accept writes, replacing every
 * field at once; the getters just read them back. The rank is kept as an ordinal and turned back
 * into an ArenaRank on each read, and the match state is a plain int that inMatch and inDuel
 * interpret. After each update an open MonsterListScreen is told to refresh, since its arena tab
 * reads these values.
 */
package com.aldabex.client;

import com.aldabex.arena.ArenaRank;

import java.util.List;

import net.minecraft.client.Minecraft;

/** Client copy of the player's arena rank, records and match state. */
public final class ClientArenaData {

    /**
     * Only states 0 and 2 have constants; state 1, an arena match, is covered by inMatch's nonzero
     * test.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_DUEL = 2;

    private static int rank;
    private static int clears;
    private static int losses;
    private static int duelWins;
    private static int duelLosses;
    private static int state = STATE_NONE;
    private static int round;
    private static String inviteFrom = "";
    private static List<String> candidates = List.of();

    private ClientArenaData() {
    }

    /** state: 0 no match, 1 arena match, 2 duel. */
    public static void accept(int rankOrdinal, int clearCount, int lossCount, int wins, int defeats,
                              int matchState, int currentRound, String from, List<String> nearby) {
        rank = rankOrdinal;
        clears = clearCount;
        losses = lossCount;
        duelWins = wins;
        duelLosses = defeats;
        state = matchState;
        round = currentRound;
        inviteFrom = from;
        // List.copyOf takes an unmodifiable snapshot, so callers of getCandidates cannot change
        // it; it throws NullPointerException on a null list or a null element.
        candidates = List.copyOf(nearby);
        // The arena tab's buttons depend on the match state and candidates.
        if (Minecraft.m_91087_().f_91080_ instanceof MonsterListScreen screen) {
            screen.onDataUpdated();
        }
    }

    public static ArenaRank getRank() {
        return ArenaRank.byOrdinal(rank);
    }

    public static int getClears() {
        return clears;
    }

    public static int getLosses() {
        return losses;
    }

    public static int getDuelWins() {
        return duelWins;
    }

    public static int getDuelLosses() {
        return duelLosses;
    }

    public static int getRound() {
        return round;
    }

    /**
     * Any nonzero state counts, so both an arena match (1) and a duel (2) return true.
     */
    public static boolean inMatch() {
        return state != STATE_NONE;
    }

    public static boolean inDuel() {
        return state == STATE_DUEL;
    }

    public static String getInviteFrom() {
        return inviteFrom;
    }

    public static List<String> getCandidates() {
        return candidates;
    }
}
