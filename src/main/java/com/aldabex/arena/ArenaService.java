package com.aldabex.arena;

import com.aldabex.bestiary.BestiaryStorage;
import com.aldabex.data.MonsterInstance;
import com.aldabex.data.MonsterStorage;
import com.aldabex.fusion.FusionExclusions;
import com.aldabex.item.BossHeartItem;
import com.aldabex.level.LevelService;
import com.aldabex.network.QmNetwork;
import com.aldabex.network.SyncArenaPacket;
import com.aldabex.species.BossList;
import com.aldabex.species.SpeciesDefinition;
import com.aldabex.species.SpeciesRegistry;
import com.aldabex.summon.PetAi;
import com.aldabex.summon.SummonHandler;
import com.aldabex.summon.SummonService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Runs ranked arena runs (the player's summon vs escalating foes) and summon duels between players. */
public final class ArenaService {

    /** Persistent-data key on arena foes; holds the UUID of the player they were spawned for. */
    public static final String TAG_ARENA_FOE = "QmArenaFoe";

    /**
     * At 20 ticks per second, 1800 is 90 seconds, 60 is 3 seconds, and the invite TTL of 1200 is
     * 60 seconds.
     */
    private static final int TIME_LIMIT = 1800; // ticks per fight before it times out
    private static final int INTERVAL = 60; // ticks between ranked rounds
    private static final int COUNTDOWN = 60; // ticks before a duel starts
    private static final double SPAWN_DISTANCE = 6.0;
    private static final double LEASH = 48.0;
    private static final int INVITE_TTL = 1200;
    /**
     * This is in blocks. It is shown truncated to an int in the too-far message.
     */
    public static final double DUEL_RANGE = 48.0;

    private ArenaService() {}

    // ---- held state: in-memory, dropped by clearAll() ----

    /** uuid -> match. Each side of a duel gets its own match under its own key. */
    private static final Map<UUID, ArenaMatch> MATCHES = new HashMap<>();
    /** target uuid -> pending invite. At most one outstanding challenge per person. */
    private static final Map<UUID, Invite> INVITES = new HashMap<>();

    private record Invite(UUID from, long expiresAt) {}

    public static ArenaMatch matchOf(UUID player) {
        return MATCHES.get(player);
    }

    public static boolean inMatch(UUID player) {
        return MATCHES.containsKey(player);
    }

    /** True for any entity tagged as an arena foe. */
    public static boolean isFoe(Entity e) {
        // A null entity is never a foe.
        return e != null && e.getPersistentData().m_128403_(TAG_ARENA_FOE);
    }

    /** The player a foe was spawned for, or null if {@code e} isn't an arena foe. */
    public static UUID foeOwnerOf(Entity e) {
        CompoundTag tag = e == null ? null : e.getPersistentData();
        return tag != null && tag.m_128403_(TAG_ARENA_FOE) ? tag.m_128342_(TAG_ARENA_FOE) : null;
    }

    /** True if {@code a} and {@code b} are currently dueling each other specifically. */
    public static boolean areDueling(UUID a, UUID b) {
        if (a == null || b == null) return false;
        ArenaMatch match = MATCHES.get(a);
        return match != null && match.isDuel() && b.equals(match.opponent);
    }

    /** True for arena foes and for any summon belonging to a player in a match. */
    public static boolean isFighter(Entity e) {
        if (isFoe(e)) return true;
        UUID owner = SummonService.getOwnerOf(e);
        // A summon counts while its owner holds any match entry, including during a duel's
        // countdown.
        return owner != null && MATCHES.containsKey(owner);
    }

    /** Who currently has a pending invitation outstanding for {@code player}, if anyone. */
    public static UUID pendingInviteFor(UUID player) {
        Invite invite = INVITES.get(player);
        return invite == null ? null : invite.from();
    }

    // ---- begin / forfeit ----

    /** Begins a run for {@code player} at their current rank. */
    public static Component start(ServerPlayer player) {
        Component busy = checkReady(player);
        if (busy != null) return busy;

        ArenaStorage storage = ArenaStorage.get(player.f_8924_);
        ArenaRank rank = storage.get(player.m_20148_()).rank;

        ArenaMatch match = new ArenaMatch(player.m_20148_(), null, rank, player.m_20182_());
        // This is only a dry run for round 0, so the player is told up front when the rank has no
        // opponent. Nothing is spawned here, and the match is not stored yet.
        if (pickOpponent(player, rank, 0) == null) {
            return Component.m_237110_("msg.aldabex.arena_no_opponent", rank.label());
        }

        MATCHES.put(player.m_20148_(), match);
        announce(player, Component.m_237110_("msg.aldabex.arena_begin", rank.label(), ArenaRank.ROUNDS));
        // A ranked run opens with a countdown. The deadline set here is provisional; place()
        // resets it when each foe arrives.
        match.nextRoundAt = player.m_284548_().m_46467_() + INTERVAL;
        match.deadline = match.nextRoundAt + TIME_LIMIT;
        syncState(player);
        return null;
    }

    /**
     * Null if {@code player} has a summon out and isn't already in a match; otherwise the reason why not.
     * Shared by ranked runs and duels.
     */
    private static Component checkReady(ServerPlayer player) {
        if (inMatch(player.m_20148_())) return Component.m_237115_("msg.aldabex.arena_busy");
        MonsterInstance m = MonsterStorage.get(player.f_8924_).getSummoned(player.m_20148_());
        if (m == null || SummonService.getActiveEntity(player) == null) {
            return Component.m_237115_("msg.aldabex.arena_need_summon");
        }
        return null;
    }

    private static boolean spawnFoe(ServerPlayer player, ArenaMatch match) {
        ArenaRank rank = match.rank;
        SpeciesDefinition pick = pickOpponent(player, rank, match.round);
        if (pick == null) return false;

        MonsterInstance foe = buildOpponent(pick, rank.level);
        Mob mob = place(player, foe, match);
        if (mob == null) return false;

        announce(player, Component.m_237110_("msg.aldabex.arena_round",
                match.round + 1, ArenaRank.ROUNDS, foe.getDisplayComponent()));
        return true;
    }

    // ---- opponents ----

    /**
     * Deterministically picks round N's opponent from the rank's tier, derived from the player's UUID, the rank
     * and the round.
     */
    private static SpeciesDefinition pickOpponent(ServerPlayer player, ArenaRank rank, int round) {
        List<SpeciesDefinition> pool = poolFor(rank, rank.tier);
        // Widen up to two tiers either way so ranks with no native candidates still have someone to fight.
        for (int spread = 1; pool.isEmpty() && spread <= 2; spread++) {
            pool = poolFor(rank, rank.tier + spread);
            if (pool.isEmpty()) pool = poolFor(rank, rank.tier - spread);
        }
        if (pool.isEmpty()) return null;

        // Sorting by id makes the index land on the same species whatever order the registry
        // returns them in, so a given player, rank and round always meets the same foe.
        pool.sort((a, b) -> a.species.toString().compareTo(b.species.toString()));
        // floorMod keeps the index in 0..size-1 even when the hash sum is negative. For example, a
        // hash of -7 at rank ordinal 2, round 1 gives -7 + 62 + 1 = 56, and in a pool of 5 that
        // picks index 1.
        int index = Math.floorMod(player.m_20148_().hashCode() + rank.ordinal() * 31 + round, pool.size());
        return pool.get(index);
    }

    private static List<SpeciesDefinition> poolFor(ArenaRank rank, int tier) {
        List<SpeciesDefinition> pool = new ArrayList<>();
        // Only tiers 1 to 5 exist; the widening loop relies on out-of-range tiers yielding an
        // empty pool rather than failing.
        if (tier < 1 || tier > MonsterInstance.MAX_TIER) return pool;
        for (SpeciesDefinition d : SpeciesRegistry.allSpecies()) {
            if (d.tier != tier || !canFight(d)) continue;
            // Fusion-excluded species only show up at the top rank.
            if (!rank.isTop() && FusionExclusions.isExcluded(d.species)) continue;
            pool.add(d);
        }
        return pool;
    }

    /** A species is a viable opponent if it's flagged for combat and isn't a water or ambient mob. */
    private static boolean canFight(SpeciesDefinition d) {
        if (!d.combat) return false;
        // An id with no registered entity type cannot be spawned, so it is never a candidate.
        EntityType<?> type = SpeciesRegistry.typeOf(d.species);
        if (type == null) return false;
        MobCategory category = type.m_20674_();
        return category != MobCategory.WATER_CREATURE
                && category != MobCategory.WATER_AMBIENT
                && category != MobCategory.UNDERGROUND_WATER_CREATURE
                && category != MobCategory.AXOLOTLS
                && category != MobCategory.AMBIENT;
    }

    /** A fresh opponent of the species at the given level, built from its base stats. */
    private static MonsterInstance buildOpponent(SpeciesDefinition d, int level) {
        MonsterInstance m = MonsterInstance.create(d.species, d.tier);
        m.setBaseStat(MonsterInstance.Stat.HP, d.baseHp);
        m.setBaseStat(MonsterInstance.Stat.ATK, d.baseAtk);
        m.setBaseStat(MonsterInstance.Stat.DEF, d.baseDef);
        m.setBaseStat(MonsterInstance.Stat.SPD, d.baseSpd);
        m.setBaseStat(MonsterInstance.Stat.MAG, 0f);
        m.setLevel(level);
        if (d.innateTrait != null) m.setInnateTrait(d.innateTrait, 0);
        return m;
    }

    // ---- arrival ----

    /** Spawns the opponent in front of the player, facing the player, and points it at the summon. */
    private static Mob place(ServerPlayer player, MonsterInstance foe, ArenaMatch match) {
        ServerLevel level = player.m_284548_();
        float yaw = player.m_146908_();
        double rad = Math.toRadians(yaw);
        // This offsets SPAWN_DISTANCE blocks along the player's facing. At yaw 0 that is +6 on z,
        // and yaw + 180 turns the foe back toward the player.
        Vec3 pos = player.m_20182_().m_82520_(-Math.sin(rad) * SPAWN_DISTANCE, 0,
                Math.cos(rad) * SPAWN_DISTANCE);

        Mob mob = SummonService.spawnFighter(level, foe, pos, yaw + 180f, player.m_20148_());
        if (mob == null) return null;

        // Point it at the summon from the first tick.
        Mob ally = SummonService.getActiveEntity(player);
        // Without an initial target the foe could wander until the first engage() call on the next
        // tick.
        if (ally != null) mob.m_6710_(ally);

        match.foeEntity = mob.m_20148_();
        // Each round gets a full TIME_LIMIT from the moment its foe appears, so the countdown does
        // not eat into the fight.
        match.deadline = level.m_46467_() + TIME_LIMIT;
        // For ranked matches, nextRoundAt > 0 means "counting down" and 0 means "fighting".
        // Zeroing it here hands the next tick to the fight branch.
        match.nextRoundAt = 0; // the next tick for this player is the fight, not another countdown
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.6f, 1.4f);
        return mob;
    }

    // ---- duels ----

    /**
     * Sends {@code challenger}'s invitation to {@code target}. The challenger needs a summon out and no match,
     * the target must not be in a match, and both must be within duel range.
     */
    public static Component challenge(ServerPlayer challenger, ServerPlayer target) {
        if (challenger.m_20148_().equals(target.m_20148_())) {
            return Component.m_237115_("msg.aldabex.arena_self");
        }
        Component busy = checkReady(challenger);
        if (busy != null) return busy;

        if (inMatch(target.m_20148_())) {
            return Component.m_237110_("msg.aldabex.arena_other_busy", target.m_5446_());
        }
        if (!isNear(challenger, target)) {
            return Component.m_237110_("msg.aldabex.arena_too_far", target.m_5446_(), (int) DUEL_RANGE);
        }

        // A new challenge replaces any pending one for the same target.
        INVITES.put(target.m_20148_(),
                new Invite(challenger.m_20148_(), challenger.m_284548_().m_46467_() + INVITE_TTL));
        target.m_213846_(Component.m_237110_("msg.aldabex.arena_invited", challenger.m_5446_())
                .m_130940_(ChatFormatting.GOLD)
                .m_130946_(" ")
                // Clickable accept / decline buttons.
                .m_7220_(replyButton("gui.aldabex.arena_accept", "/qm arena accept",
                        ChatFormatting.GREEN, "msg.aldabex.arena_accept_tip"))
                .m_130946_(" ")
                .m_7220_(replyButton("gui.aldabex.arena_decline", "/qm arena decline",
                        ChatFormatting.RED, "msg.aldabex.arena_decline_tip")));
        target.m_6330_(SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8f, 1.4f);
        announce(challenger, Component.m_237110_("msg.aldabex.arena_invite_sent", target.m_5446_()));
        return null;
    }

    /** Accepts a pending invitation, starting the duel. */
    public static Component accept(ServerPlayer target) {
        UUID fromId = pendingInviteFor(target.m_20148_());
        if (fromId == null) return Component.m_237115_("msg.aldabex.arena_no_invite");

        ServerPlayer challenger = target.f_8924_.m_6846_().m_11259_(fromId);
        if (challenger == null) {
            // An invite from a challenger who has gone offline is discarded.
            INVITES.remove(target.m_20148_());
            return Component.m_237115_("msg.aldabex.arena_gone");
        }

        // Conditions can change while an invitation sits there — re-check now.
        Component busy = checkReady(target);
        // If the target is not ready, the invite is kept, so they can free up and accept before it
        // expires.
        if (busy != null) return busy;
        Component challBusy = checkReady(challenger);
        if (challBusy != null) {
            INVITES.remove(target.m_20148_());
            return Component.m_237110_("msg.aldabex.arena_other_not_ready", challenger.m_5446_());
        }
        // Being too far also leaves the invite pending, so the players can move closer and retry.
        if (!isNear(target, challenger)) {
            return Component.m_237110_("msg.aldabex.arena_too_far", challenger.m_5446_(), (int) DUEL_RANGE);
        }

        INVITES.remove(target.m_20148_());
        long now = target.m_284548_().m_46467_();
        long start = now + COUNTDOWN;

        // Each side's origin is its own position; duels have no rank and never use the leash.
        ArenaMatch a = new ArenaMatch(challenger.m_20148_(), target.m_20148_(), null, challenger.m_20182_());
        ArenaMatch b = new ArenaMatch(target.m_20148_(), challenger.m_20148_(), null, target.m_20182_());
        // Both sides share one start and deadline, so either entry gives the same timing.
        a.startAt = start;
        b.startAt = start;
        a.deadline = start + TIME_LIMIT;
        b.deadline = start + TIME_LIMIT;

        MATCHES.put(challenger.m_20148_(), a);
        MATCHES.put(target.m_20148_(), b);

        announce(challenger, Component.m_237110_("msg.aldabex.arena_duel_begin", target.m_5446_()));
        announce(target, Component.m_237110_("msg.aldabex.arena_duel_begin", challenger.m_5446_()));
        syncState(target);
        syncState(challenger);
        return null;
    }

    /** True if both players are in the same level and within {@link #DUEL_RANGE} blocks. */
    public static boolean isNear(ServerPlayer a, ServerPlayer b) {
        // Players in different levels are never near. Distance is compared squared, so 48 blocks
        // gives 2304.
        return a.m_9236_() == b.m_9236_() && a.m_20280_(b) <= DUEL_RANGE * DUEL_RANGE;
    }

    private static Component replyButton(String labelKey, String command,
                                         ChatFormatting color, String tipKey) {
        return Component.m_237113_("[").m_7220_(Component.m_237115_(labelKey)).m_130946_("]")
                .m_130938_(style -> style.m_131140_(color).m_131136_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237115_(tipKey))));
    }

    public static void decline(ServerPlayer target) {
        UUID fromId = pendingInviteFor(target.m_20148_());
        INVITES.remove(target.m_20148_());
        if (fromId == null) return;
        ServerPlayer challenger = target.f_8924_.m_6846_().m_11259_(fromId);
        if (challenger != null) {
            challenger.m_213846_(Component
                    .m_237110_("msg.aldabex.arena_declined", target.m_5446_())
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    // ---- tick ----

    /** Advances every active match and expires old invites. */
    public static void tick(MinecraftServer server) {
        // This skips the world time lookup when there is nothing to advance.
        if (MATCHES.isEmpty() && INVITES.isEmpty()) return;
        long now = server.m_129783_().m_46467_();

        // An invite lives INVITE_TTL ticks (1200 ticks, 60 seconds) and is removed on the first
        // tick after it expires.
        INVITES.entrySet().removeIf(e -> now > e.getValue().expiresAt());

        // The list is copied because finish() and finishDuel() remove entries from MATCHES inside
        // this loop.
        for (ArenaMatch match : new ArrayList<>(MATCHES.values())) {
            // Each duel side has its own match entry; only the side with the lower UUID drives
            // the duel so it advances once per tick.
            if (match.isDuel() && !match.player.equals(matchOwner(match))) continue;

            ServerPlayer player = server.m_6846_().m_11259_(match.player);
            // A driving player who is offline ends the match. In a duel, the opponent who stayed
            // is the winner.
            if (player == null) {
                if (match.isDuel()) {
                    finishDuel(server, match, match.opponent, "msg.aldabex.arena_left");
                } else {
                    finish(server, match, false, "msg.aldabex.arena_left");
                }
                continue;
            }
            if (match.isDuel()) {
                tickDuel(server, match, player, now);
                continue;
            }
            tickRanked(server, match, player, now);
        }
    }

    /** The side that drives a duel's tick: whichever of the two UUIDs sorts first. */
    private static UUID matchOwner(ArenaMatch match) {
        // Ties can only happen if both UUIDs are equal, which challenge() rejects. The <= simply
        // makes the choice total.
        return match.player.compareTo(match.opponent) <= 0 ? match.player : match.opponent;
    }

    /** One tick of a ranked run: countdown, spawn, fight, then the next round or the end of the run. */
    private static void tickRanked(MinecraftServer server, ArenaMatch match, ServerPlayer player, long now) {
        // The summon is the fighter — if it's gone, the run is lost.
        Mob ally = SummonService.getActiveEntity(player);
        if (ally == null || !ally.m_6084_()) {
            finish(server, match, false, "msg.aldabex.arena_lost");
            return;
        }
        // This compares squared distances against the match start position: 48 blocks gives 2304.
        // Wandering past it forfeits the run.
        if (player.m_20182_().m_82557_(match.origin) > LEASH * LEASH) {
            finish(server, match, false, "msg.aldabex.arena_forfeit");
            return;
        }

        if (match.nextRoundAt > 0) {
            if (now >= match.nextRoundAt) {
                match.nextRoundAt = 0;
                showGo(match, player);
                if (!spawnFoe(player, match)) finish(server, match, false, "msg.aldabex.arena_forfeit");
            } else {
                tickCountdown(match, now, match.nextRoundAt, player);
            }
            return;
        }

        Mob foe = findFoe(player.m_284548_(), match);
        // A foe that can no longer be found in the player's level counts the same as a defeated
        // one, and the round is awarded.
        if (foe == null || !foe.m_6084_()) {
            match.round++;
            // A run is three rounds. Rounds are 0-based here, so after the third win round becomes
            // 3 and the run clears.
            if (match.round >= ArenaRank.ROUNDS) {
                finish(server, match, true, null);
            } else {
                match.nextRoundAt = now + INTERVAL;
                announce(player, Component.m_237110_("msg.aldabex.arena_won_round",
                        match.round, ArenaRank.ROUNDS));
            }
            return;
        }

        // The deadline is checked only while the foe is still alive, so a kill on the deadline
        // tick still wins the round.
        if (now > match.deadline) {
            // The foe is removed immediately. finish() also tries cleanupFoe, which finds nothing
            // once the foe is gone.
            foe.m_146870_(); // a timeout counts as a loss
            finish(server, match, false, "msg.aldabex.arena_timeout");
            return;
        }

        // Keep the two fighters on each other.
        engage(foe, ally);
        engage(ally, foe);
    }

    /**
     * One tick of a duel. Both summons fight; the first to lose theirs loses. A duel that outlives its time limit
     * is decided by remaining-HP fraction.
     */
    private static void tickDuel(MinecraftServer server, ArenaMatch match, ServerPlayer player, long now) {
        ServerPlayer other = server.m_6846_().m_11259_(match.opponent);
        // If the non-driving side leaves, the driving side wins.
        if (other == null) {
            finishDuel(server, match, match.player, "msg.aldabex.arena_left");
            return;
        }

        if (match.startAt > now) {
            tickCountdown(match, now, match.startAt, player, other);
            return;
        }
        // The engaged flag makes the GO title and the initial targeting run once per duel, on the
        // first tick after the countdown.
        if (!match.engaged) {
            match.engaged = true;
            showGo(match, player, other);
            // Point each summon at the other's summon.
            Mob mine = SummonService.getActiveEntity(player);
            Mob theirs = SummonService.getActiveEntity(other);
            if (mine != null && theirs != null) {
                mine.m_6710_(theirs);
                theirs.m_6710_(mine);
            }
        }

        Mob mine = SummonService.getActiveEntity(player);
        Mob theirs = SummonService.getActiveEntity(other);
        boolean mineDown = mine == null || !mine.m_6084_();
        boolean theirsDown = theirs == null || !theirs.m_6084_();

        // Both summons down on the same tick is a draw, and no wins or losses are recorded.
        if (mineDown && theirsDown) {
            finishDuel(server, match, null, "msg.aldabex.arena_draw");
            return;
        }
        if (mineDown) {
            finishDuel(server, match, other.m_20148_(), null);
            return;
        }
        if (theirsDown) {
            finishDuel(server, match, player.m_20148_(), null);
            return;
        }

        if (now > match.deadline) {
            // Max(1, maxHp) guards against division by zero. For example, 10/20 = 0.5 loses to 6/8
            // = 0.75.
            float a = mine.m_21223_() / Math.max(1f, mine.m_21233_());
            float b = theirs.m_21223_() / Math.max(1f, theirs.m_21233_());
            // Only an exactly equal fraction is a draw.
            UUID winner = a == b ? null : (a > b ? player.m_20148_() : other.m_20148_());
            finishDuel(server, match, winner,
                    winner == null ? "msg.aldabex.arena_draw" : "msg.aldabex.arena_time_win");
            return;
        }

        engage(mine, theirs);
        engage(theirs, mine);
    }

    /**
     * Keeps {@code attacker} on {@code target} through the pet AI and {@link SummonHandler#focusWither}; meant to
     * be called every tick.
     */
    private static void engage(Mob attacker, LivingEntity target) {
        // A dead or missing target is skipped, so the attacker does not keep chasing it.
        if (attacker == null || target == null || !target.m_6084_()) return;
        PetAi.forceTarget(attacker, target);
        SummonHandler.focusWither(attacker);
    }

    private static Mob findFoe(ServerLevel level, ArenaMatch match) {
        if (match.foeEntity == null) return null;
        Entity e = level.m_8791_(match.foeEntity);
        return e instanceof Mob mob ? mob : null;
    }

    // ---- end ----

    private static void finish(MinecraftServer server, ArenaMatch match, boolean won, String reasonKey) {
        // The match is removed before anything else, so a player who is offline or gets messages
        // is no longer counted as in a match.
        MATCHES.remove(match.player);
        cleanupFoe(server, match);

        ArenaStorage storage = ArenaStorage.get(server);
        ArenaRecord record = storage.get(match.player);
        ServerPlayer player = server.m_6846_().m_11259_(match.player);

        if (!won) {
            record.losses++;
            storage.m_77762_();
            // An offline player still has the loss recorded; only the message is skipped.
            if (player != null && reasonKey != null) {
                player.m_213846_(Component.m_237115_(reasonKey).m_130940_(ChatFormatting.RED));
            }
            if (player != null) syncState(player);
            return;
        }

        record.clears++;
        ArenaRank cleared = match.rank;
        boolean promoted = false;
        // Only a clear AT the current frontier opens the next rank; replaying a lower rank does not.
        if (cleared == record.rank && !cleared.isTop()) {
            record.rank = cleared.next();
            promoted = true;
        }
        storage.m_77762_();

        // Rewards and messages need an online player. The clear and any promotion are already
        // saved at this point.
        if (player == null) return;
        player.m_213846_(Component.m_237110_("msg.aldabex.arena_clear", cleared.label())
                .m_130940_(ChatFormatting.GOLD));
        grantRewards(player, cleared);
        if (promoted) {
            player.m_213846_(Component.m_237110_("msg.aldabex.arena_promoted", record.rank.label())
                    .m_130940_(ChatFormatting.GOLD));
        }
        syncState(player);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 0.8f, 1f);
    }

    /**
     * EXP to the summoned monster and, at the top rank only, a Boss Heart drawn from bosses the player has
     * actually defeated.
     */
    private static void grantRewards(ServerPlayer player, ArenaRank cleared) {
        MonsterStorage storage = MonsterStorage.get(player.f_8924_);
        MonsterInstance m = storage.getSummoned(player.m_20148_());
        if (m != null) {
            int levels = LevelService.grant(m, cleared.exp);
            storage.m_77762_();
            player.m_213846_(Component.m_237110_("msg.aldabex.exp_gain",
                    m.getDisplayComponent(), cleared.exp, LevelService.progress(m))
                    .m_130940_(ChatFormatting.GRAY));
            // Rebuild the summoned entity after a level-up.
            if (levels > 0) {
                Mob mob = SummonService.getActiveEntity(player);
                if (mob != null) SummonService.refresh(mob, m);
            }
        }

        if (!cleared.isTop()) return;
        ResourceLocation boss = pickHeart(player);
        if (boss == null) return;
        ItemStack heart = BossHeartItem.of(boss);
        Component name = heart.m_41786_();
        // If the inventory is full, the heart is dropped at the player instead of being lost.
        if (!player.m_150109_().m_36054_(heart)) player.m_36176_(heart, false);
        player.m_213846_(Component.m_237110_("msg.aldabex.arena_heart", name)
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    /** A random boss from the player's own recorded defeats. */
    private static ResourceLocation pickHeart(ServerPlayer player) {
        List<ResourceLocation> defeated = new ArrayList<>();
        for (ResourceLocation id : BestiaryStorage.get(player.f_8924_).defeatedSpecies(player.m_20148_())) {
            if (BossList.isBoss(id)) defeated.add(id);
        }
        // A player with no recorded boss defeats gets no heart, even at the top rank.
        if (defeated.isEmpty()) return null;
        // The fixed order means the pick depends only on the player's random source, not on the
        // bestiary's iteration order.
        defeated.sort((a, b) -> a.toString().compareTo(b.toString())); // fixed order before the random pick
        return defeated.get(player.m_217043_().m_188503_(defeated.size()));
    }

    /**
     * Closes out both sides of a duel and records the result; duels give no rank or level rewards.
     *
     * @param winner  the UUID of the surviving side, or null for a draw
     */
    private static void finishDuel(MinecraftServer server, ArenaMatch match, UUID winner,
                                   String reasonKey) {
        // Both sides' entries are removed so neither one keeps driving the duel or blocks a new
        // match.
        MATCHES.remove(match.player);
        MATCHES.remove(match.opponent);

        ArenaStorage storage = ArenaStorage.get(server);
        if (winner != null) {
            // Winner must be one of the two duel sides; any other UUID would credit the wrong
            // player as loser.
            UUID loser = winner.equals(match.player) ? match.opponent : match.player;
            storage.get(winner).duelWins++;
            storage.get(loser).duelLosses++;
            storage.m_77762_();
        }

        for (UUID id : new UUID[]{match.player, match.opponent}) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p == null) continue;
            syncState(p);
            if (winner == null) {
                p.m_213846_(Component.m_237115_(
                        reasonKey != null ? reasonKey : "msg.aldabex.arena_draw")
                        .m_130940_(ChatFormatting.GRAY));
            } else if (winner.equals(id)) {
                p.m_213846_(Component.m_237115_("msg.aldabex.arena_duel_won")
                        .m_130940_(ChatFormatting.GOLD));
            } else {
                p.m_213846_(Component.m_237115_("msg.aldabex.arena_duel_lost")
                        .m_130940_(ChatFormatting.RED));
            }
        }
    }

    /** Removes the match's foe from whichever level it's in. */
    private static void cleanupFoe(MinecraftServer server, ArenaMatch match) {
        if (match.foeEntity == null) return;
        // The foe is searched for in every level, since the player may have changed dimension
        // since it spawned.
        for (ServerLevel level : server.m_129785_()) {
            Entity e = level.m_8791_(match.foeEntity);
            if (e != null) {
                e.m_146870_();
                return;
            }
        }
    }

    /** Gives up the player's current match; in a duel the other side wins. */
    public static void forfeit(ServerPlayer player) {
        ArenaMatch match = MATCHES.get(player.m_20148_());
        if (match == null) return;
        if (match.isDuel()) {
            // The forfeiting player always loses, whichever side's entry this is.
            UUID winner = player.m_20148_().equals(match.player) ? match.opponent : match.player;
            finishDuel(player.f_8924_, match, winner, null);
        } else {
            finish(player.f_8924_, match, false, "msg.aldabex.arena_forfeit");
        }
    }

    /** Drops every match and invite without recording results, removing any spawned foes. */
    public static void clearAll(MinecraftServer server) {
        // Foes are removed from a copy before the clear; no wins or losses are written.
        for (ArenaMatch match : new ArrayList<>(MATCHES.values())) cleanupFoe(server, match);
        MATCHES.clear();
        INVITES.clear();
    }

    // ---- countdown ----

    /** Shows the remaining seconds as a title, once per whole second. */
    private static void tickCountdown(ArenaMatch match, long now, long target, ServerPlayer... players) {
        // Ceil rounds partial seconds up: 60 ticks shows 3, 41 shows 3, 40 shows 2, and 0 or less
        // shows nothing.
        int secs = (int) Math.ceil((target - now) / 20.0);
        // lastCount stops the title and sound from repeating on every tick within the same second.
        if (secs < 1 || secs == match.lastCount) return;
        match.lastCount = secs;
        Component number = Component.m_237113_(Integer.toString(secs)).m_130940_(ChatFormatting.GOLD);
        for (ServerPlayer p : players) {
            if (p == null) continue;
            showTitle(p, number, Component.m_237119_(), 0, 12, 4);
            p.m_6330_(SoundEvents.f_11871_, SoundSource.PLAYERS, 0.7f, 1.0f);
        }
    }

    private static void showGo(ArenaMatch match, ServerPlayer... players) {
        // Resetting lastCount lets the next countdown show its first number even if it equals the
        // last one shown.
        match.lastCount = -1;
        Component go = Component.m_237115_("msg.aldabex.arena_go").m_130940_(ChatFormatting.RED);
        for (ServerPlayer p : players) {
            if (p == null) continue;
            showTitle(p, go, Component.m_237119_(), 0, 20, 6);
            p.m_6330_(SoundEvents.f_12275_, SoundSource.PLAYERS, 0.6f, 1.6f);
        }
    }

    // Each call replaces the title currently shown.
    private static void showTitle(ServerPlayer player, Component title, Component subtitle,
                                  int fadeIn, int stay, int fadeOut) {
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(fadeIn, stay, fadeOut));
        player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(subtitle));
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
    }

    private static void syncState(ServerPlayer player) {
        QmNetwork.toClient(player, SyncArenaPacket.of(player));
    }

    private static void announce(ServerPlayer player, Component message) {
        player.m_213846_(message.m_6881_().m_130940_(ChatFormatting.AQUA));
    }

    public static int activeCount() {
        return MATCHES.size();
    }

    /** True if {@code attacker} is a player and {@code victim} is an arena fighter. */
    public static boolean isProtectedFrom(LivingEntity victim, Entity attacker) {
        // Only player attackers are blocked; fighters can still damage each other.
        return attacker instanceof Player && isFighter(victim);
    }
}
