package com.aldabex.summon;

import com.aldabex.AldabexMonsters;
import com.aldabex.compat.EntityQuirks;
import com.aldabex.data.MonsterInstance;
import com.aldabex.data.MonsterStorage;
import com.aldabex.network.QmNetwork;
import com.aldabex.network.SyncSummonPacket;
import com.aldabex.species.SpeciesRegistry;
import com.aldabex.trait.TraitAttributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;

/**
 * Manages the lifecycle of each player's single summoned monster.
 *
 *  - Summon spawns the monster near the player, restoring its saved entity data when present.
 *  - The entity is marked with its owner and monster id in persistent data and follows the player.
 *  - Recall snapshots the entity's appearance + HP back to the stored monster,
 *    despawns it, and starts the cooldown.
 */
public class SummonService {

    /** owner -> UUID of their currently live summoned entity. */
    private static final Map<UUID, UUID> ACTIVE = new HashMap<>();

    /** NBT key marking an entity as summoned by a specific owner. */
    public static final String TAG_OWNER = "QmOwner";
    /** NBT key storing the owned (stored) monster id on the spawned entity. */
    public static final String TAG_MONSTER = "QmMonster";

    /** Default recall cooldown. */
    public static final long RECALL_COOLDOWN_MS = 30_000; // 0.5 min

    private SummonService() {}

    /** Summon the given (owned, chosen) monster for the player. Returns a failure message, or null on success. */
    public static Component summon(ServerPlayer player, MonsterInstance m) {
        // Storage is per server; the player's own uuid keys every lookup, so a player holds at
        // most one summoned monster at a time.
        MonsterStorage storage = MonsterStorage.get(player.f_8924_);

        MonsterInstance current = storage.getSummoned(player.m_20148_());
        if (current != null) {
            return Component.m_237110_("msg.aldabex.already_summoned", current.getDisplayComponent());
        }
        // Recovery runs before the check so an expired cooldown or finished downed wait lets the
        // summon go through now instead of on the next try.
        m.recoverIfReady();
        if (!m.canSummon()) {
            String key = m.getState() == MonsterInstance.State.DOWNED
                    ? "msg.aldabex.downed_wait" : "msg.aldabex.cooldown_wait";
            return Component.m_237110_(key, duration(m.remainingCooldown()));
        }

        // An unknown species id yields null here; that case is checked and answered with a message
        // instead of spawning.
        EntityType<?> type = SpeciesRegistry.typeOf(m.getSpecies());
        if (type == null) {
            return Component.m_237110_("msg.aldabex.no_species", m.getSpecies().toString());
        }
        ServerLevel level = player.m_284548_();
        Entity e = type.m_20615_(level);
        if (!(e instanceof Mob mob)) {
            return Component.m_237110_("msg.aldabex.not_summonable", m.getSpecies().toString());
        }

        // Prefer a free spot beside the player so it doesn't spawn inside them.
        Vec3 pos = spawnSpotNear(level, player, mob);
        // The position must be set before finalizing the spawn, because the difficulty lookup
        // below reads the mob's block position.
        mob.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, player.m_146908_(), 0);

        // A monster with no saved entity data has never been summoned; its first spawn fixes its
        // look for every later summon.
        boolean firstSpawn = m.getEntityData() == null;
        if (firstSpawn) {
            // First summon: finalize the spawn, strip spawn-time extras (vehicle, passengers,
            // baby state), then capture the clean entity as this monster's appearance.
            mob.m_6518_(level, level.m_6436_(mob.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
            stripSpawnExtras(mob);
            m.setEntityData(captureAppearance(mob));
            // Saved at once so the captured appearance survives even if adding to the world fails
            // below.
            storage.m_77762_();
        } else {
            // Later summons: restore the saved appearance.
            restoreAppearance(mob, m.getEntityData(), pos, player.m_146908_());
        }
        // Runs after the appearance is loaded so restored data cannot undo it.
        EntityQuirks.preventZombification(mob);
        applyStats(mob, m);
        mark(mob, player, m);
        // Clears any target carried in from spawn or restored data, so the summon starts out calm.
        mob.m_6710_(null);
        mob.m_21530_();
        PetAi.apply(mob, player);           // hook companion behaviours onto the mob's AI

        // The entity is tracked before it is added to the world, and the entry is removed again if
        // adding fails, so the map never keeps a dead id.
        ACTIVE.put(player.m_20148_(), mob.m_20148_());
        if (!level.m_7967_(mob)) {
            ACTIVE.remove(player.m_20148_());
            return Component.m_237115_("msg.aldabex.summon_failed");
        }
        // State and last summon change only after the entity really exists in the world.
        m.setState(MonsterInstance.State.SUMMONED);
        storage.setLastSummoned(player.m_20148_(), m.getUuid());
        storage.m_77762_();
        syncHud(player);
        AldabexMonsters.LOGGER.debug("summon: {} -> {}", player.m_36316_().getName(), m);
        return null;
    }

    /** Fresh-spawn a fighter for an arena battle and return it WITHOUT touching any storage or player
     *  state (no ACTIVE map, no {@link #mark} owner tag, no last-summon change, no pet AI).
     *  It restores the saved appearance when present, else does a clean first spawn, applies the
     *  monster's stats + traits, and spawns it at {@code pos}/{@code yRot}. Returns null if the
     *  species can't spawn or couldn't be added to the world. {@code foeOwner} (nullable) is
     *  stored on the fighter under {@code QmArenaFoe}. */
    public static Mob spawnFighter(ServerLevel level, MonsterInstance m, Vec3 pos, float yRot, UUID foeOwner) {
        // Mirrors summon() but leaves every piece of player and storage state alone; a null return
        // covers an unknown species, a non-mob type and a failed add.
        EntityType<?> type = SpeciesRegistry.typeOf(m.getSpecies());
        if (type == null) return null;
        Entity e = type.m_20615_(level);
        if (!(e instanceof Mob mob)) return null;
        mob.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yRot, 0);
        if (m.getEntityData() != null) {
            restoreAppearance(mob, m.getEntityData(), pos, yRot);
        } else {
            mob.m_6518_(level, level.m_6436_(mob.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
            stripSpawnExtras(mob);
        }
        applyStats(mob, m);
        mob.m_6593_(nameTag(m));
        mob.m_20340_(true);
        mob.m_21530_();
        // Record the opposing owner on the fighter.
        if (foeOwner != null) mob.getPersistentData().m_128362_("QmArenaFoe", foeOwner);
        if (!level.m_7967_(mob)) return null;
        return mob;
    }

    /** Recall the player's current summon: snapshot appearance/HP, despawn, start cooldown. */
    public static Component recall(ServerPlayer player) {
        // If no entity is found (for example the player changed level), the last stored health and
        // appearance are kept, but the cooldown still starts.
        MonsterStorage storage = MonsterStorage.get(player.f_8924_);
        MonsterInstance m = storage.getSummoned(player.m_20148_());
        if (m == null) {
            return Component.m_237115_("msg.aldabex.nothing_summoned");
        }
        Mob mob = getActiveEntity(player);
        if (mob != null) {
            m.setStoredHealth(mob.m_21223_());
            remember(m, mob);
        }
        // The tracked entity is searched across all levels, so it is removed even when it is not
        // in the player's current level.
        removeEntity(player);
        m.setState(MonsterInstance.State.IDLE);
        m.setCooldown(RECALL_COOLDOWN_MS);
        storage.m_77762_();
        syncHud(player);
        return null;
    }

    /** A clear spot beside the player, spaced by the mob's width; falls back to the player's position. */
    private static Vec3 spawnSpotNear(ServerLevel level, ServerPlayer player, Mob mob) {
        Vec3 base = player.m_20182_();
        float width = mob.m_6972_(Pose.STANDING).f_20377_;
        // The gap is at least 1.2 blocks; a mob 3 wide gets 0.4 + 1.5 + 0.4 = 2.3.
        double gap = Math.max(1.2, 0.4 + width * 0.5 + 0.4);
        double yaw = Math.toRadians(player.m_146908_());
        // forward and right vectors of the player's facing
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        // Right is forward turned a quarter turn: forward (0, 1) gives right (-1, 0).
        double rx = -fz;
        double rz = fx;
        // {forward, right} offsets, tried in order
        double[][] offsets = {{0.0, 1.0}, {0.0, -1.0}, {-0.7, 0.7}, {-0.7, -0.7}, {-1.0, 0.0}, {1.0, 0.0}};
        // First pass also requires solid footing, second accepts any clear spot.
        for (int pass = 0; pass < 2; pass++) {
            for (double[] o : offsets) {
                double x = base.f_82479_ + (fx * o[0] + rx * o[1]) * gap;
                double z = base.f_82481_ + (fz * o[0] + rz * o[1]) * gap;
                Vec3 spot = new Vec3(x, base.f_82480_, z);
                if (isClear(level, mob, spot) && (pass != 0 || hasFooting(level, spot))) {
                    return spot;
                }
            }
        }
        return base;
    }

    /** True if the mob's standing box at {@code spot} would not collide with anything. */
    private static boolean isClear(ServerLevel level, Mob mob, Vec3 spot) {
        return level.m_45756_(mob, mob.m_6972_(Pose.STANDING).m_20384_(spot.f_82479_, spot.f_82480_, spot.f_82481_));
    }

    /**
     * True if the block half a block below the spot is not air, i.e. the mob would not stand in mid-air.
     */
    private static boolean hasFooting(ServerLevel level, Vec3 spot) {
        // Half a block down lands in the block under the feet when standing on a full block.
        BlockPos below = BlockPos.m_274561_(spot.f_82479_, spot.f_82480_ - 0.5, spot.f_82481_);
        return !level.m_8055_(below).m_60795_();
    }

    /**
     * Snapshot a mob's saved data for storage. The position/identity and other volatile keys are
     * stripped so it can be replayed back in via {@link #restoreAppearance}.
     */
    private static CompoundTag captureAppearance(Mob mob) {
        CompoundTag tag = new CompoundTag();
        mob.m_20240_(tag);
        // Removing position, identity and transient state keeps a replay from teleporting, hurting
        // or renaming the new entity.
        for (String key : VOLATILE_KEYS) tag.m_128473_(key);
        // Species-specific cleanup lives in EntityQuirks.
        EntityQuirks.settle(tag);
        return tag;
    }

    /**
     * Load a saved appearance into an already-created mob at {@code pos},{@code yaw}, with fresh
     * {@code Pos}/{@code Motion}/{@code Rotation} lists and no motion, then strip spawn extras.
     */
    private static void restoreAppearance(Mob mob, CompoundTag stored, Vec3 pos, float yaw) {
        // A copy is edited so the stored tag stays untouched for later summons.
        CompoundTag tag = stored.m_6426_();
        tag.m_128473_("UUID"); // keep the fresh entity's own uuid
        ListTag position = new ListTag();
        position.add(DoubleTag.m_128500_(pos.f_82479_));
        position.add(DoubleTag.m_128500_(pos.f_82480_));
        position.add(DoubleTag.m_128500_(pos.f_82481_));
        tag.m_128365_("Pos", position);
        ListTag motion = new ListTag();
        motion.add(DoubleTag.m_128500_(0.0));
        motion.add(DoubleTag.m_128500_(0.0));
        motion.add(DoubleTag.m_128500_(0.0));
        tag.m_128365_("Motion", motion);
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.m_128566_(yaw));
        rotation.add(FloatTag.m_128566_(0f));
        tag.m_128365_("Rotation", rotation);
        // Bad saved data only logs a warning; the mob still spawns with whatever loaded.
        try { mob.m_20258_(tag); } catch (RuntimeException e) {
            AldabexMonsters.LOGGER.warn("failed to restore appearance: {}", e.toString());
        }
        // Re-apply the position in case load() moved the mob.
        mob.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, 0);
        stripSpawnExtras(mob);
    }

    /** Saved by the entity but NOT part of its appearance - stripped so the
     *  stored data carries only what the monster looks like. */
    private static final String[] VOLATILE_KEYS = {
            "UUID", "Pos", "Motion", "Rotation", "FallDistance", "Fire", "Air", "OnGround",
            "PortalCooldown", "Passengers", "Leash", "leash", "CustomName", "CustomNameVisible",
            "Health", "HurtTime", "DeathTime", "HurtByTimestamp", "AbsorptionAmount", "ActiveEffects", "effects",
            "Brain", "ForgeData", "ForgeCaps"
    };

    /** Despawn the player's tracked summon without touching cooldown/status. */
    public static void removeEntity(ServerPlayer player) {
        // Removed from the map first, so the summon stops counting as tracked even if no entity is
        // found in any level.
        UUID id = ACTIVE.remove(player.m_20148_());
        if (id == null) return;
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            Entity e = level.m_8791_(id);
            if (e != null) {
                e.m_146870_();
                return;
            }
        }
    }

    /** True if this entity is the tracked summon for the given player. */
    public static boolean isTracked(ServerPlayer player, Entity e) {
        UUID id = ACTIVE.get(player.m_20148_());
        return id != null && id.equals(e.m_20148_());
    }

    /** Clean up the summons of all online players. */
    public static void cleanupAll(MinecraftServer server) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            cleanup(player);
        }
    }

    /** True if this entity carries the summon marker. */
    public static boolean isSummoned(Entity e) {
        return getOwnerOf(e) != null;
    }

    /** Live summoned entity for a player, if it exists in the player's current level. */
    public static Mob getActiveEntity(ServerPlayer player) {
        UUID id = ACTIVE.get(player.m_20148_());
        if (id == null) return null;
        Entity e = player.m_284548_().m_8791_(id);
        return (e instanceof Mob m) ? m : null;
    }

    /** Quick-toggle: recall if a monster is out, otherwise summon the last-summoned one. */
    public static Component quickToggle(ServerPlayer player) {
        MonsterStorage storage = MonsterStorage.get(player.f_8924_);
        if (storage.getSummoned(player.m_20148_()) != null) {
            return recall(player);
        }
        UUID last = storage.getLastSummoned(player.m_20148_());
        MonsterInstance m = last == null ? null : storage.find(player.m_20148_(), last);
        if (m == null) {
            return Component.m_237115_("msg.aldabex.no_last_summon");
        }
        return summon(player, m);
    }

    /** Format a millisecond duration in whole seconds (rounded up), as minutes + seconds from 60 s on. */
    public static Component duration(long millis) {
        // Rounds up so a partial second is never shown as zero: 1001 ms gives 2 s, and 61000 ms
        // gives 1 min 1 s.
        long sec = (millis + 999) / 1000;
        if (sec >= 60) return Component.m_237110_("gui.aldabex.duration.minutes", sec / 60, sec % 60);
        return Component.m_237110_("gui.aldabex.duration.seconds", sec);
    }

    /** Send the player their HUD payload for the active summon, or an empty one. */
    public static void syncHud(ServerPlayer player) {
        MonsterInstance m = MonsterStorage.get(player.f_8924_).getSummoned(player.m_20148_());
        Mob mob = getActiveEntity(player);
        if (m == null || mob == null) {
            QmNetwork.toClient(player, SyncSummonPacket.none());
        } else {
            QmNetwork.toClient(player, SyncSummonPacket.of(mob, m));
        }
    }

    /** The owner UUID stored on an entity, or null if it isn't a summon. */
    public static UUID getOwnerOf(Entity e) {
        CompoundTag data = e.getPersistentData();
        // An entity without the owner key is not a summon, and null is returned.
        return data.m_128403_(TAG_OWNER) ? data.m_128342_(TAG_OWNER) : null;
    }

    /** The monster instance id stored on an entity, or null. */
    public static UUID getMonsterIdOf(Entity e) {
        CompoundTag data = e.getPersistentData();
        return data.m_128403_(TAG_MONSTER) ? data.m_128342_(TAG_MONSTER) : null;
    }

    private static void mark(Mob mob, ServerPlayer player, MonsterInstance m) {
        // Owner and monster id in the entity's persistent data.
        CompoundTag data = mob.getPersistentData();
        // These persistent keys are what getOwnerOf and TargetGuard read to spot a summon and its
        // owner.
        data.m_128362_(TAG_OWNER, player.m_20148_());
        data.m_128362_(TAG_MONSTER, m.getUuid());

        // Always visibly a summon.
        mob.m_6593_(nameTag(m));
        mob.m_20340_(true);
    }

    /**
     * Strips spawn-time extras: dismounts and discards any vehicle and passengers, and makes
     * baby zombies and baby ageable mobs adult.
     */
    private static void stripSpawnExtras(Mob mob) {
        // Only the mob's own riding link and passengers are touched; each passenger is dismounted,
        // then discarded.
        if (mob.m_20159_()) {
            Entity vehicle = mob.m_20202_();
            mob.m_8127_();
            if (vehicle != null) vehicle.m_146870_();            // drop the vehicle
        }
        // Iterates over a copy because dismounting changes the passenger list during the loop.
        for (Entity passenger : new ArrayList<>(mob.m_20197_())) {
            passenger.m_8127_();
            passenger.m_146870_();                               // and anything that was seated on us
        }
        if (mob instanceof Zombie zombie) {
            // Zombies have their own baby flag and are not ageable mobs, hence the separate
            // branch.
            zombie.m_6863_(false);                               // no baby zombies
        } else if (mob instanceof AgeableMob ageable && ageable.m_6162_()) {
            ageable.m_146762_(0);                                // grow babies up
        }
    }

    /**
     * Maps the monster's effective stats onto the mob:
     *  - HP sets MAX_HEALTH.
     *  - ATK sets ATTACK_DAMAGE.
     *  - DEF is split: up to 30 pts become ARMOR, half of anything beyond becomes ARMOR TOUGHNESS (capped).
     *  - SPD / 400 sets MOVEMENT_SPEED (capped).
     */
    private static final float MAX_ARMOR = 30f;       // beyond this, overflow becomes toughness
    /**
     * Worked example: DEF 50 gives armor 30 and toughness min(20, 10) = 10; toughness reaches its
     * cap at DEF 70.
     */
    private static final float MAX_TOUGHNESS = 20f;   // toughness cap
    /**
     * SPD 168 or more reaches the cap, since 168 / 400 = 0.42.
     */
    private static final float MAX_MOVEMENT_SPEED = 0.42f;

    /**
     * Health is set last so the clamp uses the max health after traits have run.
     */
    private static void applyStats(Mob mob, MonsterInstance m) {
        set(mob, Attributes.f_22276_, m.getEffectiveStat(MonsterInstance.Stat.HP));

        // ATK -> attack damage.
        set(mob, Attributes.f_22281_, m.getEffectiveStat(MonsterInstance.Stat.ATK));

        // DEF -> armor, with overflow into toughness for very high DEF.
        applyDefense(mob, m.getEffectiveStat(MonsterInstance.Stat.DEF));

        // SPD -> movement speed.
        applySpeed(mob, m.getEffectiveStat(MonsterInstance.Stat.SPD));

        // Attributes granted by the monster's traits.
        TraitAttributes.apply(mob, m);

        // Restore the stored health clamped to [1, max], or full health when none is stored.
        float stored = m.getStoredHealth();
        // A negative stored health means none was stored, and the mob is set to full health;
        // otherwise it gets at least 1 so it never spawns dead.
        mob.m_21153_(stored < 0 ? mob.m_21233_()
                : Math.max(1f, Math.min(stored, mob.m_21233_())));
    }

    private static void set(LivingEntity e, Attribute attr, float value) {
        AttributeInstance inst = e.m_21051_(attr);
        // Zero or negative values leave the attribute at its base, and so does an attribute the
        // mob lacks.
        if (inst != null && value > 0) inst.m_22100_(value);
    }

    /**
     * Re-apply the stat-derived attributes to a summoned mob; any rise in max health is added to
     * its current health. Trait attributes are not re-applied.
     */
    public static void refresh(Mob mob, MonsterInstance m) {
        float before = mob.m_21233_();
        applyStatsKeepHealth(mob, m);
        float after = mob.m_21233_();
        // Only a rise is added; when max health drops, current health is left for the game to
        // clamp.
        if (after > before) mob.m_5634_(after - before);   // grant the added max health
        mob.m_6593_(nameTag(m));
    }

    /** The summon nameplate: the monster's name followed by " (LvN)". */
    private static Component nameTag(MonsterInstance m) {
        return Component.m_237119_().m_7220_(m.getDisplayComponent()).m_130946_(" (Lv" + m.getLevel() + ")");
    }

    /** Same as {@link #applyStats} but without traits and without touching health. */
    private static void applyStatsKeepHealth(Mob mob, MonsterInstance m) {
        set(mob, Attributes.f_22276_, m.getEffectiveStat(MonsterInstance.Stat.HP));
        set(mob, Attributes.f_22281_, m.getEffectiveStat(MonsterInstance.Stat.ATK));
        applyDefense(mob, m.getEffectiveStat(MonsterInstance.Stat.DEF));
        applySpeed(mob, m.getEffectiveStat(MonsterInstance.Stat.SPD));
    }

    /** DEF -> armor up to {@link #MAX_ARMOR}; half the overflow -> armor toughness (capped). */
    private static void applyDefense(Mob mob, float def) {
        float armor = Math.min(MAX_ARMOR, def);
        set(mob, Attributes.f_22284_, armor);
        float over = def - armor;
        // Toughness is set only when there is overflow; with DEF 30 or less, toughness keeps its
        // current value.
        if (over > 0) set(mob, Attributes.f_22285_, Math.min(MAX_TOUGHNESS, over * 0.5f));
    }

    /** SPD / 400 -> movement speed, capped at {@link #MAX_MOVEMENT_SPEED}. */
    private static void applySpeed(Mob mob, float spd) {
        set(mob, Attributes.f_22279_, Math.min(MAX_MOVEMENT_SPEED, spd / 400f));
    }

    /** Save the summon's health and appearance, despawn it and set the monster idle, without a cooldown. */
    public static void cleanup(ServerPlayer player) {
        // Unlike recall, no cooldown is set, so the monster can be summoned again at once.
        MonsterStorage storage = MonsterStorage.get(player.f_8924_);
        MonsterInstance m = storage.getSummoned(player.m_20148_());
        Mob mob = getActiveEntity(player);
        if (m != null && mob != null) {
            m.setStoredHealth(mob.m_21223_());
            remember(m, mob);
        }
        removeEntity(player);
        if (m != null) {
            m.setState(MonsterInstance.State.IDLE);
            storage.m_77762_();
        }
    }

    /** Capture the entity's appearance into the instance WITHOUT despawning. */
    public static void remember(MonsterInstance m, Mob mob) {
        // Null input does nothing, so callers need not check.
        if (m == null || mob == null) return;
        m.setEntityData(captureAppearance(mob));
    }
}
