/*
 * Builds, serializes and applies a snapshot of one player's arena standing. of() gathers the
 * record counts, the match state, any pending duel invite and a list of nearby free players on the
 * server. encode() and decode() move those values through a FriendlyByteBuf in one fixed order.
 * handle() passes the decoded values to ClientArenaData on the client. Nothing in the stream
 * labels the values, so encode and decode must keep exactly the same field order.
 */
package com.aldabex.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Client mirror of the local player's arena rank/record plus their current match state. */
public class SyncArenaPacket {
    /**
     * Sent as the ordinal of record.rank, so changing the order of that enum's constants changes
     * which rank a stored record shows on the client.
     */
    private final int rank;
    private final int clears;
    private final int losses;
    private final int duelWins;
    private final int duelLosses;
    // Match state:
    //   0 = not in a match
    //   1 = in an arena match
    //   2 = in a duel
    private final int state;
    /**
     * Round number counted from 1 for an arena match; 0 when the player is in a duel or in no
     * match.
     */
    private final int round;
    /** Name of the player who has challenged us via duel (empty if no pending invite). */
    private final String inviteFrom;
    /** Names of nearby players not in a match, closest first. */
    private final java.util.List<String> candidates;

    public SyncArenaPacket(int rank, int clears, int losses, int duelWins, int duelLosses, int state, int round,
                           String inviteFrom, java.util.List<String> candidates) {
        this.rank = rank;
        this.clears = clears;
        this.losses = losses;
        this.duelWins = duelWins;
        this.duelLosses = duelLosses;
        this.state = state;
        this.round = round;
        this.inviteFrom = inviteFrom;
        this.candidates = candidates;
    }

    /**
     * Reads the player's ArenaRecord from ArenaStorage and their live match from ArenaService,
     * both keyed by m_20148_. The record is used without a null check, so storage must yield a
     * record for every player passed in.
     */
    public static SyncArenaPacket of(ServerPlayer player) {
        com.aldabex.arena.ArenaRecord record =
                com.aldabex.arena.ArenaStorage.get(player.f_8924_).get(player.m_20148_());
        com.aldabex.arena.ArenaMatch match = com.aldabex.arena.ArenaService.matchOf(player.m_20148_());
        int state = 0;
        // No match gives 0, a duel gives 2, and any other match gives 1, matching the state
        // field's legend.
        if (match != null) state = match.isDuel() ? 2 : 1;
        // Shifted by one so that 0 can mean no round: a non-duel match with round 0 sends 1, and
        // round 2 sends 3. Duels and no match send 0.
        int round = (match != null && !match.isDuel()) ? match.round + 1 : 0;
        java.util.UUID fromId = com.aldabex.arena.ArenaService.pendingInviteFor(player.m_20148_());
        // The inviter is looked up only to get a name. If the lookup returns null, the invite goes
        // out as an empty string, the same value used when there is no invite.
        ServerPlayer from = fromId == null ? null : player.f_8924_.m_6846_().m_11259_(fromId);
        // Candidates: nearby, not in match, not self. Closest first.
        java.util.List<ServerPlayer> near = new java.util.ArrayList<>();
        for (ServerPlayer p : player.f_8924_.m_6846_().m_11314_()) {
            // Excludes the requesting player, compared by m_20148_.
            if (p.m_20148_().equals(player.m_20148_())) continue;
            if (com.aldabex.arena.ArenaService.inMatch(p.m_20148_())) continue;
            if (!com.aldabex.arena.ArenaService.isNear(player, p)) continue;
            near.add(p);
        }
        // Sorts ascending by the double that player.m_20280_ gives for each candidate, which the
        // comment above takes as closest first.
        near.sort(java.util.Comparator.comparingDouble(player::m_20280_));
        java.util.List<String> candidates = new java.util.ArrayList<>();
        for (ServerPlayer p : near) candidates.add(p.m_36316_().getName());
        return new SyncArenaPacket(record.rank.ordinal(), record.clears, record.losses,
                record.duelWins, record.duelLosses, state, round,
                from == null ? "" : from.m_36316_().getName(), candidates);
    }

    public static void encode(SyncArenaPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.rank);
        buf.m_130130_(packet.clears);
        buf.m_130130_(packet.losses);
        buf.m_130130_(packet.duelWins);
        buf.m_130130_(packet.duelLosses);
        buf.m_130130_(packet.state);
        buf.m_130130_(packet.round);
        // The 32 passed here must equal the 32 passed to m_130136_ in decode.
        buf.m_130072_(packet.inviteFrom, 32);
        // The count is written before the names so that decode knows how many to read and can size
        // its list.
        buf.m_130130_(packet.candidates.size());
        for (String name : packet.candidates) buf.m_130072_(name, 32);
    }

    public static SyncArenaPacket decode(FriendlyByteBuf buf) {
        int rank = buf.m_130242_();
        int clears = buf.m_130242_();
        int losses = buf.m_130242_();
        int duelWins = buf.m_130242_();
        int duelLosses = buf.m_130242_();
        int state = buf.m_130242_();
        int round = buf.m_130242_();
        String from = buf.m_130136_(32);
        int n = buf.m_130242_();
        java.util.List<String> names = new java.util.ArrayList<>(n);
        for (int i = 0; i < n; i++) names.add(buf.m_130136_(32));
        return new SyncArenaPacket(rank, clears, losses, duelWins, duelLosses, state, round, from, names);
    }

    public static void handle(SyncArenaPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork defers the update to the main thread. unsafeRunWhenOn runs it only on the
        // client distribution, so a dedicated server never touches ClientArenaData.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> com.aldabex.client.ClientArenaData.accept(packet.rank, packet.clears, packet.losses,
                        packet.duelWins, packet.duelLosses, packet.state, packet.round,
                        packet.inviteFrom, packet.candidates)));
        // Marked handled right away, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }
}
