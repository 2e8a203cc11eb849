package com.aldabex.species;

import com.aldabex.QmConfig;
import com.aldabex.trait.Traits;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Species stat registry.
 *
 * <ul>
 *   <li>Tiering ranks every living mob against the others by a combat score (HP/ATK/DEF),
 *       bucketed into tiers by percentile bounds taken from {@link QmConfig}.</li>
 *   <li>SPD/speed does NOT enter tiering.</li>
 *   <li>Non-combat mobs (ATK=0) get a token ATK of 1 and a TIER 1 assignment.</li>
 *   <li>Bosses via {@link BossList} are tier 5 and non-capturable.</li>
 * </ul>
 */
public class SpeciesRegistry {

    /** Override table — always wins over generation. Key: entity type id. */
    private static final Map<ResourceLocation, SpeciesDefinition> OVERRIDES = new HashMap<>();

    /** Generated definitions cached per entity type id. */
    private static final Map<ResourceLocation, SpeciesDefinition> CACHE = new HashMap<>();

    /** Fallback tier thresholds (combat score tier boundaries). */
    private static final int[] TIER_SCORE = {60, 150, 400, 900};

    /** ATK assigned to non-combat mobs. */
    private static final float NON_COMBAT_ATK = 1.0f;

    /** Per-tier capture base rate (T1-T3 capturable, T4 rare, T5 never). */
    private static final float[] TIER_CAPTURE_RATE = {0.05f, 0.03f, 0.015f, 0.005f, 0.0f};

    private SpeciesRegistry() {}

    /**
     * Resolves a living entity to its {@link SpeciesDefinition}.
     * Builds the full species table on first use; then: override table → cache → generated.
     */
    public static SpeciesDefinition resolve(LivingEntity entity) {
        // This runs the full build before the first lookup so generate() sees calibrated bounds,
        // not the fallback. The build sets allBuilt only after it finishes, so a re-entrant call
        // returns during the build and generate() can then run against whatever bounds are set at
        // that moment.
        if (!allBuilt) allSpecies();
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());

        SpeciesDefinition def = OVERRIDES.get(id);
        if (def != null) return def;

        def = CACHE.get(id);
        if (def != null) return def;

        def = ALL.get(id);
        // This is reached only for ids missing from ALL's source roster, such as types filtered
        // out or unprobeable during the build. The result is cached, so its tier stays fixed until
        // clearCache() even if bounds are recalibrated later.
        if (def == null) def = generate(id, entity);
        CACHE.put(id, def);
        return def;
    }

    /** The entity type registered under {@code id}, or null. The registry itself answers an unknown id
     *  with its default entry, never null. */
    public static EntityType<?> typeOf(ResourceLocation id) {
        return BuiltInRegistries.f_256780_.m_7804_(id) ? BuiltInRegistries.f_256780_.m_7745_(id) : null;
    }

    /** Combat score: HP + ATK (×8 weight) + DEF (×2 weight). SPD is not part of tiering. */
    static double scoreOf(float hp, float atk, float def) {
        // Worked example: 20 HP, 3 ATK, 2 DEF gives 20 + 24 + 4 = 48.
        return hp + atk * 8.0 + def * 2.0;
    }

    /** Bucket a combat score into a tier (1-4) using the active percentile tier bounds. */
    static int tierOf(double score) {
        // The fallback takes only the first three TIER_SCORE values, so the fourth (900) never
        // bounds a tier. Scores at or above the last bound fall through to tier 4, and tier 5 is
        // reached only through the boss branches.
        double[] bounds = tierBounds != null ? tierBounds
                : new double[]{TIER_SCORE[0], TIER_SCORE[1], TIER_SCORE[2]};
        for (int i = 0; i < bounds.length; i++) {
            if (score < bounds[i]) return i + 1;
        }
        return 4;
    }

    /**
     * Active tier score boundaries {A, B, C}: score &lt;A → T1, &lt;B → T2, &lt;C → T3, else T4.
     * Derived from {@code QmConfig.TIER_SHARE_*} as percentiles of the combat score across all
     * registered, scored, non-boss species. {@code null} until calibrated (=> fixed fallback).
     * Calibrated by {@link #allSpecies()}.
     */
    private static double[] tierBounds = null;

    /** Minimum innate-trait candidate pool size; percentile tiering needs twice as many scored species. */
    private static final int MIN_CANDIDATES = 4;

    /**
     * Read-only resolve for log/introspection paths.
     * Returns the CURRENTLY-CACHED {@link SpeciesDefinition} or {@code null} — never
     * generates, never mutates the registry, and never triggers the ALL-species build.
     * Override table is still consulted.
     */
    public static SpeciesDefinition peek(ResourceLocation id) {
        SpeciesDefinition def = OVERRIDES.get(id);
        if (def != null) return def;
        def = CACHE.get(id);
        if (def != null) return def;
        // If the one-shot build already ran, ALL is the richest read-only source.
        return allBuilt ? ALL.get(id) : null;
    }

    private static SpeciesDefinition generate(ResourceLocation id, LivingEntity entity) {
        float hp  = (float) base(entity, Attributes.f_22276_, 20);
        float atk = (float) base(entity, Attributes.f_22281_, 0);
        float def = (float) base(entity, Attributes.f_22284_, 0);
        // Movement speed is scaled by 400, so the common base of 0.25 becomes 100. The 128
        // threshold for SWIFT_STRIKE is on this scale.
        float spd = (float) (base(entity, Attributes.f_22279_, 0.25) * 400.0);

        ResourceLocation innate = pickInnateTrait(entity, hp, atk, def, spd);

        if (BossList.isBoss(id)) {
            // Bosses: tier 5, non-capturable. Stats kept as read.
            return new SpeciesDefinition(id, 5, false, 0f, hp, atk, def, spd, innate, true);
        }

        // ATK at or below zero marks a non-combat mob. It gets tier 1 and its stored ATK is
        // replaced by the token value. This case also uses the eleven-argument constructor.
        if (atk <= 0) {
            // Non-combat: token ATK and TIER 1.
            return new SpeciesDefinition(id, 1, TIER_CAPTURE_RATE[0] > 0,
                    TIER_CAPTURE_RATE[0], hp, NON_COMBAT_ATK, def, spd, innate, true, false);
        }

        int tier = tierOf(scoreOf(hp, atk, def));
        // tierOf returns 1 to 4, so the index stays within the first four rates. Index 4, with
        // rate 0, belongs to bosses.
        float rate = TIER_CAPTURE_RATE[tier - 1];
        boolean capturable = rate > 0f;
        return new SpeciesDefinition(id, tier, capturable, rate, hp, atk, def, spd, innate, true);
    }

    /** Picks a deterministic innate trait from the entity's family, category and stat bands. */
    private static ResourceLocation pickInnateTrait(LivingEntity e, float hp, float atk, float def, float spd) {
        // Insertion order is kept so the hash index below picks the same trait on every run for
        // the same pool. Duplicate adds, such as SWARM or RALLY from two branches, take one slot.
        java.util.LinkedHashSet<ResourceLocation> pool = new java.util.LinkedHashSet<>();

        net.minecraft.world.entity.MobType type = e.m_6336_();
        net.minecraft.world.entity.MobCategory category = e.m_6095_().m_20674_();

        if (e.m_6095_().m_20672_()) {
            pool.add(Traits.FIRE_IMMUNITY);
            pool.add(Traits.BURNING_TOUCH);
        }
        if (type == net.minecraft.world.entity.MobType.f_21641_) {
            pool.add(Traits.UNDYING);
            pool.add(Traits.POISON_IMMUNITY);
            pool.add(Traits.NOCTURNAL);
        }
        if (type == net.minecraft.world.entity.MobType.f_21642_) {
            pool.add(Traits.VENOM);
            pool.add(Traits.SWARM);
        }
        if (type == net.minecraft.world.entity.MobType.f_21643_) {
            pool.add(Traits.MAGIC_WARD);
            pool.add(Traits.RALLY);
        }
        if (e instanceof net.minecraft.world.entity.monster.SpellcasterIllager) {
            pool.add(Traits.SPELL_FOCUS);
        }
        if (e instanceof net.minecraft.world.entity.animal.WaterAnimal || e.m_6040_()) {
            pool.add(Traits.AQUATIC);
        }
        if (e instanceof net.minecraft.world.entity.animal.FlyingAnimal || e.m_20068_()) {
            pool.add(Traits.FLIGHT);
        }
        if (!e.m_142079_()) {
            pool.add(Traits.COLD_BLOOD);
            pool.add(Traits.FROSTBITE);
        }
        if (e instanceof net.minecraft.world.entity.monster.RangedAttackMob) {
            pool.add(Traits.RANGED_FOCUS);
        }

        if (def >= 8f) {
            pool.add(Traits.THICK_HIDE);
            pool.add(Traits.THORNS);
        }
        if (atk >= 10f) {
            pool.add(Traits.HEAVY_BLOW);
            pool.add(Traits.EXECUTIONER);
            pool.add(Traits.PIERCING);
        }
        if (spd >= 128f) pool.add(Traits.SWIFT_STRIKE);
        if (hp >= 100f) {
            pool.add(Traits.STEADFAST);
            pool.add(Traits.REGENERATION);
            pool.add(Traits.DEEP_DWELLER);
        }
        if (hp <= 12f) pool.add(Traits.SWARM);
        if (e.m_20206_() >= 2.5f) pool.add(Traits.GIANT_SLAYER);

        if (category == net.minecraft.world.entity.MobCategory.CREATURE
                || category == net.minecraft.world.entity.MobCategory.AMBIENT
                || category == net.minecraft.world.entity.MobCategory.WATER_AMBIENT) {
            pool.add(Traits.GUARDIAN);
            pool.add(Traits.HEALER);
            pool.add(Traits.LUCKY);
            pool.add(Traits.SCAVENGER);
            pool.add(Traits.RALLY);
        }
        if (category == net.minecraft.world.entity.MobCategory.MONSTER) {
            pool.add(Traits.SHARP_CLAWS);
        }

        // Ensure at least MIN_CANDIDATES distinct traits exist by backfilling from the fallback pool
        // (family-specific set is kept as-is; dupes collapse via the LinkedHashSet).
        if (pool.size() < MIN_CANDIDATES) pool.addAll(FALLBACK_POOL);

        ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.f_256780_
                .m_7981_(e.m_6095_());
        // Uses the type id, not the instance, so every entity of a type gets the same trait.
        // floorMod keeps the index non-negative for negative hash codes.
        int h = (id == null) ? 0 : id.toString().hashCode();
        // Final pick: deterministic by the entity id's hash across the full candidate pool.
        java.util.List<net.minecraft.resources.ResourceLocation> candidates =
                new java.util.ArrayList<>(pool);
        return candidates.get(Math.floorMod(h, candidates.size()));
    }

    /** Backfill traits used when the candidate pool is too small. */
    private static final List<ResourceLocation> FALLBACK_POOL = List.of(
            Traits.SHARP_CLAWS, Traits.HEAVY_BLOW, Traits.SWIFT_STRIKE, Traits.PIERCING,
            Traits.EXECUTIONER, Traits.GIANT_SLAYER, Traits.THICK_HIDE, Traits.THORNS,
            Traits.STEADFAST, Traits.MAGIC_WARD, Traits.REGENERATION, Traits.RALLY,
            Traits.LUCKY, Traits.SCAVENGER, Traits.SWARM, Traits.NOCTURNAL);

    private static double base(LivingEntity entity, net.minecraft.world.entity.ai.attributes.Attribute attr, double fallback) {
        if (entity.m_21204_().m_22171_(attr)) return entity.m_21172_(attr);
        return fallback;
    }

    // ── Introspection ──────────────────────────────────────────────────────────

    public static int cachedCount() { return CACHE.size(); }

    public static List<SpeciesDefinition> cached() {
        List<SpeciesDefinition> list = new java.util.ArrayList<>(CACHE.values());
        list.sort((a, b) -> {
            if (a.tier != b.tier) return Integer.compare(a.tier, b.tier);
            return a.species.toString().compareTo(b.species.toString());
        });
        return list;
    }

    /**
     * Clears cached definitions and forces the next resolve or allSpecies() call to rebuild and
     * recalibrate. OVERRIDES and tierBounds are left untouched until that rebuild.
     */
    public static void clearCache() { CACHE.clear(); ALL.clear(); allBuilt = false; }

    /** Fully-built ALL species definitions (keyed by id). Built once by {@link #allSpecies()} until {@link #clearCache()}. */
    private static final Map<ResourceLocation, SpeciesDefinition> ALL = new HashMap<>();

    private static boolean allBuilt = false;

    /**
     * Returns every generated species (non-misc living entities with default attributes).
     * Built once on the first call, then served from {@code ALL}.
     */
    public static synchronized List<SpeciesDefinition> allSpecies() {
        // Before buildAll(), ALL holds only what was left after clearCache(), so a rebuild starts
        // from an empty map.
        if (!allBuilt) { buildAll(); allBuilt = true; }
        return new java.util.ArrayList<>(ALL.values());
    }

    /** Re-entry guard: a nested build during a running build returns immediately. */
    private static boolean building = false;

    private static void buildAll() {
        // allSpecies() is synchronized, but a call from the same thread re-enters the lock. This
        // flag stops the nested build, and the outer build still finishes and sets allBuilt.
        if (building) return;
        building = true;
        try {
            net.minecraft.server.level.ServerLevel level = probeLevel();
            // Pass 1 — gather RAW profiles for every allowed monster/creature (no tiering yet).
            // Two-pass is required: a mob's tier is RELATIVE to ALL others.
            List<Probe> probes = new java.util.ArrayList<>();
            for (net.minecraft.world.entity.EntityType<?> type : BuiltInRegistries.f_256780_) {
                // MISC-category types are skipped.
                if (type.m_20674_() == net.minecraft.world.entity.MobCategory.MISC) continue;
                ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(type);
                if (id == null || !EntityFilter.isAllowed(id)) continue;
                Probe p = probe(id, type, level);
                if (p != null) probes.add(p);
            }
            // Pass 2 — derive tier score-boundaries from the RELATIVE score distribution
            // (TIER_SHARE config), then assign canonical tier/capture/trait to every profile.
            calibrate(probes);
            // define runs only after calibrate, so every probe in one build uses the same bounds.
            for (Probe p : probes) ALL.put(p.id, define(p));
            report(probes.size());
        } finally {
            // Reset in finally so a failed build does not block later attempts. allBuilt stays
            // false, so the next call rebuilds.
            building = false;
        }
    }

    /** Raw per-species combat profile gathered before global tier calibration. */
    private record Probe(ResourceLocation id, float hp, float atk, float def, float spd,
                         ResourceLocation innate, boolean boss) {}

    private static net.minecraft.server.level.ServerLevel probeLevel() {
        net.minecraft.server.MinecraftServer server =
                net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.m_129880_(net.minecraft.world.level.Level.f_46428_);
    }

    /**
     * Probes a species into a RAW {@link Probe}: attributes read WITHOUT consulting the calibrated
     * tier bounds (tier/capture assigned later in pass 2). Tries creating an entity first (accurate
     * attrs + entity-based traits); falls back to DefaultAttributes and an attribute-only trait when
     * no level is available or creation fails.
     */
    private static Probe probe(ResourceLocation id, net.minecraft.world.entity.EntityType<?> type, net.minecraft.server.level.ServerLevel level) {
        net.minecraft.world.entity.EntityType<? extends LivingEntity> living;
        net.minecraft.world.entity.ai.attributes.AttributeSupplier sup;
        try {
            @SuppressWarnings("unchecked")
            net.minecraft.world.entity.EntityType<? extends LivingEntity> cast =
                    (net.minecraft.world.entity.EntityType<? extends LivingEntity>) type;
            // Types without default attributes are not living mobs with stats and are skipped. The
            // unchecked cast is also caught here.
            if (!net.minecraft.world.entity.ai.attributes.DefaultAttributes.m_22301_(cast)) return null;
            living = cast;
            sup = net.minecraft.world.entity.ai.attributes.DefaultAttributes.m_22297_(cast);
        } catch (Exception e) {
            return null;
        }

        if (level != null) {
            LivingEntity entity = null;
            try {
                // Creating a real entity gives the MobType, category, size and class checks that
                // pickInnateTrait needs. The entity is discarded in finally either way.
                entity = living.m_20615_(level);
                if (entity != null) {
                    float hp  = (float) base(entity, Attributes.f_22276_, 20);
                    float atk = (float) base(entity, Attributes.f_22281_, 0);
                    float def = (float) base(entity, Attributes.f_22284_, 0);
                    float spd = (float) (base(entity, Attributes.f_22279_, 0.25) * 400.0);
                    return new Probe(id, hp, atk, def, spd,
                            pickInnateTrait(entity, hp, atk, def, spd), BossList.isBoss(id));
                }
            } catch (Throwable t) {
                // Creation failed — fall through to the attribute supplier.
            } finally {
                if (entity != null) { try { entity.m_146870_(); } catch (Throwable t) { /* best-effort */ } }
            }
        }

        // This path reads base values straight from the supplier. Speed defaults to 100, which
        // matches 0.25 × 400, and HP is read without a presence check.
        float hp  = (float) sup.m_22245_(Attributes.f_22276_);
        float atk = sup.m_22258_(Attributes.f_22281_) ? (float) sup.m_22245_(Attributes.f_22281_) : 0;
        float def = sup.m_22258_(Attributes.f_22284_) ? (float) sup.m_22245_(Attributes.f_22284_) : 0;
        float spd = sup.m_22258_(Attributes.f_22279_) ? (float) (sup.m_22245_(Attributes.f_22279_) * 400.0) : 100;
        // No live entity to inspect MobType/category/size — pick from fire immunity and
        // stat bands via traitFromAttributes.
        return new Probe(id, hp, atk, def, spd,
                traitFromAttributes(id, type, hp, atk, def, spd), BossList.isBoss(id));
    }

    /**
     * Recomputes {@link #tierBounds} as percentiles of the CURRENT combat score distribution;
     * with too few scored species the bounds are cleared and the fixed fallback applies.
     */
    private static void calibrate(List<Probe> probes) {
        // Only non-boss species with attack damage are scored.
        List<Double> scores = new java.util.ArrayList<>();
        for (Probe p : probes) {
            // Bosses and non-combat mobs are kept out of the distribution, so they do not move the
            // percentile bounds for combat species.
            if (!p.boss() && p.atk() > 0) {
                scores.add(scoreOf(p.hp(), p.atk(), p.def()));
            }
        }
        // With fewer than 8 scored species, percentiles say little. tierBounds is cleared, so
        // tierOf uses the fixed TIER_SCORE values.
        if (scores.size() < MIN_CANDIDATES * 2) {
            tierBounds = null;
            return;
        }

        java.util.Collections.sort(scores);
        double[] shares = {
            QmConfig.TIER_SHARE_1.get(),
            QmConfig.TIER_SHARE_2.get(),
            QmConfig.TIER_SHARE_3.get()
        };
        double[] bounds = new double[shares.length];
        for (int i = 0; i < shares.length; i++) {
            // Nearest-rank percentile over the sorted scores. With 10 scores and a share of 0.3,
            // the index is round(0.3 × 9) = 3, so the bound is the fourth-lowest score. The clamp
            // keeps a share outside 0..1 from indexing past either end.
            int index = (int) Math.round(shares[i] * (scores.size() - 1));
            bounds[i] = scores.get(Math.max(0, Math.min(scores.size() - 1, index)));
        }

        // Percentiles can tie; keep the bounds strictly increasing.
        for (int i = 1; i < bounds.length; i++) {
            // If two shares land on the same score, the later bound becomes 0.001 above the
            // earlier one. Otherwise tierOf could never return the tier between them.
            if (bounds[i] <= bounds[i - 1]) {
                bounds[i] = bounds[i - 1] + 0.001;
            }
        }
        tierBounds = bounds;
    }

    /** Final species definition for a probe using the boundaries calibrated for the current roster. */
    private static SpeciesDefinition define(Probe p) {
        if (p.boss()) {
            return new SpeciesDefinition(p.id(), 5, false, 0f, p.hp(), p.atk(), p.def(), p.spd(), p.innate(), true);
        }
        if (p.atk() <= 0) {
            return new SpeciesDefinition(p.id(), 1, TIER_CAPTURE_RATE[0] > 0,
                    TIER_CAPTURE_RATE[0], p.hp(), NON_COMBAT_ATK, p.def(), p.spd(), p.innate(), true, false);
        }
        int tier = tierOf(scoreOf(p.hp(), p.atk(), p.def()));
        float rate = TIER_CAPTURE_RATE[tier - 1];
        return new SpeciesDefinition(p.id(), tier, rate > 0f, rate, p.hp(), p.atk(), p.def(), p.spd(), p.innate(), true);
    }

    /** Logs the calibrated tier distribution (runs once per build). */
    private static void report(int total) {
        int[] counts = new int[6];
        // Tiers are clamped to 1..5 so an unexpected value is counted at the nearest end rather
        // than indexing outside the array. Slot 0 is unused.
        for (SpeciesDefinition d : ALL.values()) counts[Math.max(1, Math.min(5, d.tier))]++;
        com.aldabex.AldabexMonsters.LOGGER.info(
                "[Aldabex Monsters] classified {} species: T1={} T2={} T3={} T4={} T5={}",
                total, counts[1], counts[2], counts[3], counts[4], counts[5]);
    }

    /**
     * Attribute-driven trait for mobs we couldn't probe with a live entity. Uses fire immunity
     * and stat bands, backfilling from {@link #FALLBACK_POOL} when fewer than
     * {@link #MIN_CANDIDATES} apply.
     */
    private static ResourceLocation traitFromAttributes(ResourceLocation id,
            net.minecraft.world.entity.EntityType<?> type, float hp, float atk, float def, float spd) {
        java.util.LinkedHashSet<ResourceLocation> pool = new java.util.LinkedHashSet<>();
        if (type.m_20672_()) { pool.add(Traits.FIRE_IMMUNITY); pool.add(Traits.BURNING_TOUCH); }
        if (def >= 8f)  { pool.add(Traits.THICK_HIDE); pool.add(Traits.THORNS); }
        if (atk >= 10f) { pool.add(Traits.HEAVY_BLOW); pool.add(Traits.EXECUTIONER); pool.add(Traits.PIERCING); }
        if (spd >= 128f) pool.add(Traits.SWIFT_STRIKE);
        if (hp >= 100f) { pool.add(Traits.STEADFAST); pool.add(Traits.REGENERATION); }
        if (pool.size() < MIN_CANDIDATES) pool.addAll(FALLBACK_POOL);
        java.util.List<net.minecraft.resources.ResourceLocation> candidates = new java.util.ArrayList<>(pool);
        // Same deterministic id-hash pick as pickInnateTrait, so a type whose entity cannot be
        // created still gets a stable trait.
        return candidates.get(Math.floorMod(id.toString().hashCode(), candidates.size()));
    }
}
