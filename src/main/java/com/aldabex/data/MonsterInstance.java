package com.aldabex.data;

import com.aldabex.species.SpeciesRegistry;
import com.aldabex.trait.TraitInfo;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/**
 * A single monster in a player's party.
 * <p>
 * <b>Growth:</b> every stat scales with level. The per-level growth rate is set by {@link #tier}:
 * Tier 1 grows by {@value #STAT_PER_LEVEL} per level, and each tier above 1 adds
 * {@value #STAT_PER_LEVEL_TIER} to that slope.
 * <p>
 * <b>Traits:</b> a monster has an <i>innate</i> trait plus up to
 * {@value #MAX_INHERITED_TRAITS} <i>inherited</i> traits. Each trait has a rank 0–{@value #MAX_TRAIT_RANK}.
 * <p>
 * <b>Spells:</b> base spell capacity is {@value #BASE_MAX_SPELLS}; up to
 * {@value #MAX_SPELL_SLOT_BONUS} extra slot can be added. The <i>spell level</i> grows with the
 * monster's level.
 * <p>
 * <b>Mana:</b> monsters have MP ({@link #getMaxMana}) scaled by level, tier and slot expansions.
 */
public class MonsterInstance {

    /** Monster stats. */
    public enum Stat { HP, ATK, DEF, SPD, MAG }

    /**
     * Lifecycle of a party monster. SUMMONED blocks canSummon; DOWNED blocks it until reviveAt
     * passes.
     */
    public enum State { IDLE, SUMMONED, DOWNED }

    /**
     * Upper bound enforced by addInheritedTrait; load reads the saved list without applying it.
     */
    public static final int MAX_INHERITED_TRAITS = 4;
    /** Spell slots before any expansion. */
    public static final int BASE_MAX_SPELLS = 1;
    /** Maximum number of spell-slot expansions. */
    public static final int MAX_SPELL_SLOT_BONUS = 1;
    /** Highest spell level. */
    public static final int MAX_SPELL_LEVEL = 5;
    /** Monster levels per spell level. */
    public static final int SPELL_LEVEL_STEP = 12;

    /** Base MP, before level/tier/expansion bonuses. */
    public static final int BASE_MAX_MANA = 40;
    /** Bonus MP per level. */
    public static final int MANA_PER_LEVEL = 3;
    /** Bonus MP per tier (higher tier = bigger mana pool). */
    public static final int MANA_PER_TIER = 15;
    /** Bonus MP per spell-slot expansion. */
    public static final int MANA_PER_VESSEL = 50;
    /**
     * Trait ranks are clamped to 0..MAX_TRAIT_RANK by setInnateTrait and addInheritedTrait, but
     * not by load.
     */
    public static final int MAX_TRAIT_RANK = 2;

    /** Base statistic growth per level at Tier 1 (multiplier slope). */
    public static final float STAT_PER_LEVEL = 0.05f;
    /** Extra growth-rate slope per tier above 1. */
    public static final float STAT_PER_LEVEL_TIER = 0.013f;
    /** Speed growth per level; much gentler than the other stats. */
    public static final float SPD_PER_LEVEL = 0.006f;
    /** Flat defense added per level at Tier 1 after the multiplier. */
    public static final float DEF_PER_LEVEL = 0.25f;
    /**
     * Extra flat DEF per level for each tier above 1; at T5 the flat term is 0.25 + 0.05 * 4 =
     * 0.45 per level.
     */
    public static final float DEF_PER_LEVEL_TIER = 0.05f;
    /**
     * Declared here but not referenced by any of this class's calculations.
     */
    public static final float MAX_BONUS_RATIO = 1.5f;

    /**
     * Growth calculations clamp tier to 1..MAX_TIER, so a stored tier outside that range still
     * grows like T1 or T5.
     */
    public static final int MAX_TIER = 5;
    /** Maturity needed before a monster can awaken. */
    public static final int AWAKENING_THRESHOLD = 100;

    // stats
    private final Map<Stat, Float> baseStats = new EnumMap<>(Stat.class);
    /**
     * Bonus stats are kept non-negative by setBonusStat; load writes them back without clamping.
     */
    private final Map<Stat, Float> bonusStats = new EnumMap<>(Stat.class);

    /**
     * Any negative value means no stored HP; healthRatio then reports 1.
     */
    private float health = -1f; // stored current HP; -1 = full

    private ResourceLocation innateTrait = null;
    private int innateRank = 0;
    /**
     * Linked map so inherited traits keep insertion order in getAllTraits, save and toString.
     */
    private final Map<ResourceLocation, Integer> inheritedTraits = new LinkedHashMap<>();
    private final List<ResourceLocation> spells = new ArrayList<>();
    private final List<ResourceLocation> parentSpecies = new ArrayList<>();
    private final List<ResourceLocation> grandparentSpecies = new ArrayList<>();
    private final List<UUID> parents = new ArrayList<>();

    private Personality personality = Personality.BALANCED;

    /**
     * Only create and load build instances, so every instance gets a uuid and species from one of
     * them.
     */
    private MonsterInstance() {
    }

    /**
     * Every stat starts at 0 in both maps, so stats stay zero until setBaseStat or setBonusStat is
     * called.
     */
    public static MonsterInstance create(ResourceLocation species, int tier) {
        MonsterInstance m = new MonsterInstance();
        m.uuid = UUID.randomUUID();
        m.species = species;
        m.tier = tier;
        for (Stat s : Stat.values()) {
            m.baseStats.put(s, 0f);
            m.bonusStats.put(s, 0f);
        }
        return m;
    }

    private UUID uuid;
    private ResourceLocation species;
    private String nickname = "";

    private int tier = 1;
    private int level = 1;
    private int exp = 0;
    private int generation = 0;

    // mana
    private int spellSlotBonus = 0; // spell-slot expansions applied
    /**
     * Negative means full. getMana resolves it against the current max, so a fresh monster follows
     * later level-ups.
     */
    private int mana = -1;          // current MP; -1 = full (resolved once max is known), clamped to max

    // breeding
    private int awakening = 0; // 0..AWAKENING_THRESHOLD

    private State state = State.IDLE;
    private long reviveAt = 0;     // DOWNED: time at which it recovers
    private long summonableAt = 0; // re-summon cooldown
    private Behavior behavior = Behavior.GUARD; // behavior while summoned

    private CompoundTag entityData = null; // last-seen entity state

    private boolean favorite = false;

    // ------------------------------------------------------------------ accessors

    public UUID getUuid() { return uuid; }
    public ResourceLocation getSpecies() { return species; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname == null ? "" : nickname; }

    /** The nickname if set, otherwise the species' entity name (or its id path if unknown). */
    public Component getDisplayComponent() {
        // Nickname is never null because setNickname maps null to "", so isEmpty can be called
        // directly.
        if (!nickname.isEmpty()) return Component.m_237113_(nickname);
        // An id with no registered entity type falls back to the raw id path.
        EntityType<?> type = SpeciesRegistry.typeOf(species);
        return type == null ? Component.m_237113_(species.m_135815_()) : type.m_20676_();
    }

    /** The nickname if set, otherwise the species id path. */
    public String getDisplayName() { return nickname.isEmpty() ? species.m_135815_() : nickname; }

    public int getTier() { return tier; }
    public void setTier(int tier) { this.tier = tier; }

    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }

    public int getExp() { return exp; }
    public void setExp(int exp) { this.exp = exp; }

    public int getGeneration() { return generation; }
    public void setGeneration(int generation) { this.generation = generation; }

    public State getState() { return state; }
    public void setState(State state) { this.state = state; }

    public long getReviveAt() { return reviveAt; }
    public void setReviveAt(long reviveAt) { this.reviveAt = reviveAt; }

    public float getBaseStat(Stat s) { return baseStats.getOrDefault(s, 0f); }
    public void setBaseStat(Stat s, float v) { baseStats.put(s, v); }
    public float getBonusStat(Stat s) { return bonusStats.getOrDefault(s, 0f); }
    /** Sets a bonus stat, clamped non-negative. */
    public void setBonusStat(Stat s, float v) { bonusStats.put(s, Math.max(0f, v)); }

    /** Per-level growth-rate slope: higher tier grows faster (T1 slowest, T5 fastest). */
    public float growthRate() {
        // Out-of-range tiers are clamped. Example: at tier 3 the slope is 0.05 + 0.013 * 2 =
        // 0.076.
        int t = Math.max(1, Math.min(MAX_TIER, tier));
        return STAT_PER_LEVEL + STAT_PER_LEVEL_TIER * (t - 1);
    }

    /** Level multiplier (unbounded). */
    public float getLevelMultiplier() {
        // Example: a tier-1 monster at level 21 gets 1 + 0.05 * 20 = 2.0. Level 1 always gives
        // 1.0.
        return 1f + growthRate() * (level - 1);
    }

    /** raw base + bonus, scaled by level: tier slope + personality. Linear, not compounding. */
    public float getEffectiveStat(Stat s) {
        // Base and bonus are summed before scaling, so bonus points grow with level the same way
        // base points do.
        float raw = getBaseStat(s) + getBonusStat(s);
        if (s == Stat.SPD) {
            // SPD ignores tier. Example: at level 51 it is multiplied by 1 + 0.006 * 50 = 1.3.
            raw *= 1f + SPD_PER_LEVEL * (level - 1);
        } else {
            // DEF also gets a tier-scaled flat bonus per level on top of the multiplied curve.
            raw *= getLevelMultiplier();
            if (s == Stat.DEF) {
                // Example: T1 level 11 DEF with raw 10 gives 10 * 1.5 + 0.25 * 10 = 17.5.
                int t = Math.max(1, Math.min(MAX_TIER, tier));
                raw += (DEF_PER_LEVEL + DEF_PER_LEVEL_TIER * (t - 1)) * (level - 1);
            }
        }
        // Personality is applied last, so it scales the flat DEF bonus as well.
        return raw * personality.multiplierFor(s);
    }

    public Personality getPersonality() { return personality; }
    public void setPersonality(Personality p) { this.personality = p == null ? Personality.BALANCED : p; }

    public ResourceLocation getInnateTrait() { return innateTrait; }
    public void setInnateTrait(ResourceLocation trait, int rank) {
        this.innateTrait = trait;
        // Rank is clamped; a null trait clears the innate slot but keeps the clamped rank.
        this.innateRank = Math.max(0, Math.min(MAX_TRAIT_RANK, rank));
    }
    public int getInnateRank() { return innateRank; }

    /** The ≤4 inherited traits. Mutate in place via {@link #addInheritedTrait}. */
    public Map<ResourceLocation, Integer> getInheritedTraits() { return inheritedTraits; }

    /** All traits (innate first), in order. */
    public Map<ResourceLocation, Integer> getAllTraits() {
        Map<ResourceLocation, Integer> all = new LinkedHashMap<>();
        // Innate is inserted first, so on a key clash the inherited rank overwrites it in the
        // result.
        if (innateTrait != null) all.put(innateTrait, innateRank);
        all.putAll(inheritedTraits);
        return all;
    }

    /** Rank of {@code trait} (innate or inherited), or -1 if the monster lacks it. */
    public int getTraitRank(ResourceLocation trait) {
        if (trait == null) return -1;
        // The innate slot is checked before the inherited map, so the innate rank wins if both
        // hold the trait.
        if (trait.equals(innateTrait)) return innateRank;
        Integer r = inheritedTraits.get(trait);
        return r == null ? -1 : r;
    }

    public boolean hasTrait(ResourceLocation trait) { return getTraitRank(trait) >= 0; }

    public List<ResourceLocation> getSpells() { return spells; }
    public int getMaxSpells() { return BASE_MAX_SPELLS + spellSlotBonus; }
    /** Spell level = 1 + level / SPELL_LEVEL_STEP, capped at {@link #MAX_SPELL_LEVEL}. */
    public int getSpellLevel() { return Math.min(MAX_SPELL_LEVEL, 1 + level / SPELL_LEVEL_STEP); }

    /** Adds a spell slot. Returns false if the cap is already reached. */
    public boolean expandSpellSlot() {
        if (spellSlotBonus >= MAX_SPELL_SLOT_BONUS) return false;
        spellSlotBonus += 1;
        return true;
    }

    /** Teaches {@code spell}. Returns false if null, full or already known. */
    public boolean learnSpell(ResourceLocation spell) {
        // Duplicate spells are rejected, so each entry takes exactly one slot.
        if (spell == null || spells.size() >= getMaxSpells() || spells.contains(spell)) return false;
        spells.add(spell);
        return true;
    }

    // ---- mana

    /** Max MP, scaled by level, tier and any spell-slot expansions. */
    public int getMaxMana() {
        // Example: level 10, tier 2, one expansion gives 40 + 30 + 30 + 50 = 150.
        return BASE_MAX_MANA + level * MANA_PER_LEVEL + tier * MANA_PER_TIER + spellSlotBonus * MANA_PER_VESSEL;
    }
    /** Current MP, clamped to the max (handles level-ups, a fresh monster starting full, and slot changes). */
    public int getMana() { return mana < 0 ? getMaxMana() : Math.min(mana, getMaxMana()); }
    /** Fraction of current MP over max — 0 means totally exhausted. */
    public float manaRatio() {
        int max = getMaxMana();
        return max <= 0 ? 0f : (float) getMana() / max;
    }
    /** Spends {@code cost} MP if available; returns whether the cast may proceed. */
    public boolean spendMana(int cost) {
        // Zero or negative costs always succeed and leave MP unchanged.
        if (cost <= 0) return true;
        if (getMana() < cost) return false;
        // Writing a concrete value ends the "full" marker, so later max increases no longer refill
        // it.
        mana = getMana() - cost;
        return true;
    }
    /** Restores MP (clamped). Returns whether it changed anything. */
    public boolean addMana(int amount) {
        int before = getMana();
        // Negative amounts count as 0, so this never drains MP.
        mana = Math.min(getMaxMana(), before + Math.max(0, amount));
        return mana != before;
    }
    /** Refills MP to full (also done by {@link #clearCooldown}). */
    public void refillMana() { this.mana = getMaxMana(); }

    /** Forgets {@code spell} (frees a slot). Returns whether it was known. */
    public boolean forgetSpell(ResourceLocation spell) {
        return spell != null && spells.remove(spell);
    }

    /** Species of the parents and grandparents. */
    public List<ResourceLocation> getParentSpecies() { return parentSpecies; }
    public List<ResourceLocation> getGrandparentSpecies() { return grandparentSpecies; }

    /** The parent monsters (empty until bred). */
    public List<UUID> getParents() { return parents; }

    /**
     * Adds an inherited trait, or raises its rank if already present (innate or inherited).
     * Returns whether anything changed.
     */
    public boolean addInheritedTrait(ResourceLocation trait, int rank) {
        if (trait == null) return false;
        rank = Math.max(0, Math.min(MAX_TRAIT_RANK, rank));
        // A trait already held as innate only raises the innate rank and never uses an inherited
        // slot.
        if (trait.equals(innateTrait)) {
            if (rank > innateRank) { innateRank = rank; return true; }
            return false;
        }
        if (inheritedTraits.containsKey(trait)) {
            if (rank > inheritedTraits.get(trait)) { inheritedTraits.put(trait, rank); return true; }
            return false;
        }
        // When the cap is reached, new traits are dropped, but existing ones can still be upgraded
        // above.
        if (inheritedTraits.size() >= MAX_INHERITED_TRAITS) return false;
        inheritedTraits.put(trait, rank);
        return true;
    }

    /** When the monster may be re-summoned. */
    public long getSummonableAt() { return summonableAt; }

    /** Last-seen entity state, or null if never seen. */
    public CompoundTag getEntityData() { return entityData; }
    public void setEntityData(CompoundTag entityData) { this.entityData = entityData; }

    public boolean isFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }

    /** Stored health, or -1 when none is stored. */
    public float getStoredHealth() { return health; }
    public void setStoredHealth(float health) { this.health = health; }
    public void clearStoredHealth() { this.health = -1f; }
    /** Stored health over the effective max HP; 1 when none is stored. */
    public float healthRatio() {
        float max = getEffectiveStat(Stat.HP);
        // A zero or negative max HP also reports full, which avoids dividing by zero.
        if (health < 0f || max <= 0f) return 1f;
        return Math.max(0f, Math.min(1f, health / max));
    }

    public Behavior getBehavior() { return behavior; }
    public void setBehavior(Behavior behavior) { this.behavior = behavior == null ? Behavior.GUARD : behavior; }

    public int getAwakening() { return awakening; }
    /** Sets the maturity, clamped to 0..{@link #AWAKENING_THRESHOLD}. */
    public void setAwakening(int v) { this.awakening = Math.max(0, Math.min(AWAKENING_THRESHOLD, v)); }
    /** Has maturity reached the awakening threshold? */
    public boolean canAwaken() { return awakening >= AWAKENING_THRESHOLD; }

    public void setCooldown(long millis) {
        // Uses wall-clock milliseconds, the same clock that canSummon and remainingCooldown read.
        summonableAt = System.currentTimeMillis() + millis;
    }

    /** Has a downed monster finished recovering? */
    public boolean isRecovered() {
        return state == State.DOWNED && System.currentTimeMillis() >= reviveAt;
    }

    /** Is this monster ready to be summoned now? */
    public boolean canSummon() {
        long now = System.currentTimeMillis();
        if (state == State.SUMMONED) return false;
        // A downed monster is blocked until reviveAt even if summonableAt has already passed.
        if (state == State.DOWNED && now < reviveAt) return false;
        return now >= summonableAt;
    }

    /** Flips a downed monster to idle once its recovery time elapses. Returns true on transition. */
    public boolean recoverIfReady() {
        if (isRecovered()) {
            state = State.IDLE;
            reviveAt = 0L;
            // Clearing stored HP makes the next summon start at full health.
            clearStoredHealth(); // defeated: the next summon comes back at full health
            return true;
        }
        return false;
    }

    public void clearCooldown() {
        // Only DOWNED is reset here; a SUMMONED monster keeps its state.
        if (state == State.DOWNED) state = State.IDLE;
        reviveAt = 0L;
        summonableAt = 0L;
        clearStoredHealth();
        refillMana(); // a rest restores mana too
    }

    /** Remaining cooldown in ms (0 if none). */
    public long remainingCooldown() {
        long now = System.currentTimeMillis();
        // Reports whichever of the two deadlines is later.
        return Math.max(0L, Math.max(summonableAt, reviveAt) - now);
    }

    // ------------------------------------------------------------------ persistence

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Uuid", uuid);
        tag.m_128359_("Species", species.toString());
        tag.m_128359_("Nickname", nickname);
        tag.m_128405_("Tier", tier);
        tag.m_128405_("Level", level);
        tag.m_128405_("Exp", exp);
        tag.m_128405_("Generation", generation);
        tag.m_128359_("State", state.name());
        tag.m_128356_("ReviveAt", reviveAt);
        tag.m_128359_("Personality", personality.name());
        tag.m_128405_("SpellSlotBonus", spellSlotBonus);
        // The resolved value is saved, so a "full" marker is written as a concrete number.
        tag.m_128405_("Mana", getMana());

        CompoundTag bs = new CompoundTag();
        CompoundTag bn = new CompoundTag();
        for (Stat s : Stat.values()) {
            bs.m_128350_(s.name(), getBaseStat(s));
            bn.m_128350_(s.name(), getBonusStat(s));
        }
        tag.m_128365_("BaseStats", bs);
        tag.m_128365_("BonusStats", bn);

        if (innateTrait != null) {
            tag.m_128359_("InnateTrait", innateTrait.toString());
            tag.m_128405_("InnateRank", innateRank);
        }
        ListTag it = new ListTag();
        for (Map.Entry<ResourceLocation, Integer> e : inheritedTraits.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.m_128359_("Id", e.getKey().toString());
            c.m_128405_("Rank", e.getValue());
            it.add(c);
        }
        tag.m_128365_("InheritedTraits", it);

        tag.m_128356_("SummonableAt", summonableAt);
        tag.m_128405_("Awakening", awakening);
        tag.m_128359_("Behavior", behavior.name());
        tag.m_128379_("Favorite", favorite);
        if (entityData != null) tag.m_128365_("EntityData", entityData);
        // Saved even when it is -1, and load restores it as-is, so "no stored health" survives the
        // round trip.
        tag.m_128350_("Health", health);
        tag.m_128365_("Spells", saveIds(spells));
        tag.m_128365_("ParentSpecies", saveIds(parentSpecies));
        tag.m_128365_("GrandparentSpecies", saveIds(grandparentSpecies));

        ListTag pl = new ListTag();
        for (UUID p : parents) {
            CompoundTag c = new CompoundTag();
            c.m_128362_("Id", p);
            pl.add(c);
        }
        tag.m_128365_("Parents", pl);
        return tag;
    }

    public static MonsterInstance load(CompoundTag tag) {
        MonsterInstance m = new MonsterInstance();
        // A tag without a uuid gets a new random one, so that monster's identity changes on every
        // load.
        m.uuid = tag.m_128403_("Uuid") ? tag.m_128342_("Uuid") : UUID.randomUUID();
        ResourceLocation sp = ResourceLocation.m_135820_(tag.m_128461_("Species"));
        // An unparsable species id falls back to a fixed default so that species is never null.
        m.species = sp != null ? sp : ResourceLocation.m_135820_("minecraft:pig");
        m.nickname = tag.m_128461_("Nickname");
        // Tier is not clamped here; the growth code clamps it when it is used.
        m.tier = tag.m_128451_("Tier");
        // Level is forced to at least 1, which keeps the growth terms (level - 1) non-negative.
        m.level = Math.max(1, tag.m_128451_("Level"));
        m.exp = tag.m_128451_("Exp");
        m.generation = tag.m_128451_("Generation");
        m.reviveAt = tag.m_128454_("ReviveAt");
        m.personality = Personality.byName(tag.m_128461_("Personality"));
        // spell-slot bonus + mana (saves without a stored mana start full)
        m.spellSlotBonus = tag.m_128451_("SpellSlotBonus");
        // Older saves without Mana load as full.
        m.mana = tag.m_128441_("Mana") ? tag.m_128451_("Mana") : -1; // clamped to max in getMana()
        try {
            // An unknown or missing state name falls back to IDLE.
            m.state = State.valueOf(tag.m_128461_("State"));
        } catch (IllegalArgumentException e) {
            m.state = State.IDLE;
        }

        CompoundTag bs = tag.m_128469_("BaseStats");
        CompoundTag bn = tag.m_128469_("BonusStats");
        for (Stat s : Stat.values()) {
            m.baseStats.put(s, bs.m_128457_(s.name()));
            m.bonusStats.put(s, bn.m_128457_(s.name()));
        }

        m.innateTrait = tag.m_128441_("InnateTrait") ? ResourceLocation.m_135820_(tag.m_128461_("InnateTrait")) : null;
        m.innateRank = tag.m_128451_("InnateRank");
        m.summonableAt = tag.m_128454_("SummonableAt");
        m.awakening = tag.m_128451_("Awakening");
        m.behavior = Behavior.byName(tag.m_128461_("Behavior"));
        m.favorite = tag.m_128471_("Favorite");
        m.entityData = tag.m_128441_("EntityData") ? tag.m_128469_("EntityData") : null;
        m.health = tag.m_128441_("Health") ? tag.m_128457_("Health") : -1f;

        ListTag it = tag.m_128437_("InheritedTraits", 10); // compound tags
        for (int i = 0; i < it.size(); i++) {
            CompoundTag c = it.m_128728_(i);
            ResourceLocation id = ResourceLocation.m_135820_(c.m_128461_("Id"));
            // Unparsable ids are skipped. Ranks and count are taken as stored, without the clamps
            // or cap that addInheritedTrait applies.
            if (id != null) m.inheritedTraits.put(id, c.m_128451_("Rank"));
        }

        // string tags
        loadIds(tag.m_128437_("Spells", 8), m.spells);
        loadIds(tag.m_128437_("ParentSpecies", 8), m.parentSpecies);
        loadIds(tag.m_128437_("GrandparentSpecies", 8), m.grandparentSpecies);

        ListTag pl = tag.m_128437_("Parents", 10);
        for (int i = 0; i < pl.size(); i++) {
            CompoundTag c = pl.m_128728_(i);
            if (c.m_128403_("Id")) m.parents.add(c.m_128342_("Id"));
        }
        return m;
    }

    private static ListTag saveIds(List<ResourceLocation> src) {
        ListTag list = new ListTag();
        for (ResourceLocation id : src) list.add(StringTag.m_129297_(id.toString()));
        return list;
    }

    private static void loadIds(ListTag list, List<ResourceLocation> dst) {
        // Clears the target first, so loading replaces the list instead of appending to it.
        dst.clear();
        for (int i = 0; i < list.size(); i++) {
            ResourceLocation id = ResourceLocation.m_135820_(list.m_128778_(i));
            if (id != null) dst.add(id);
        }
    }

    // ------------------------------------------------------------------ display

    /** Translated trait line in the form "<trait name>[+rank]". */
    public static Component formatTrait(ResourceLocation trait, int rank) {
        Component name = TraitInfo.name(trait);
        // The empty literal is used as the parent so the rank suffix is appended without mutating
        // the shared name component.
        return rank > 0 ? Component.m_237113_("").m_7220_(name).m_130946_("+" + rank) : name;
    }

    /** Untranslated "<trait path>[+rank]" id string for a trait. */
    public static String traitId(ResourceLocation trait, int rank) {
        return trait.m_135815_() + (rank > 0 ? "+" + rank : "");
    }

    /** Compact line: name (tier/level, traits, maturity, species id). */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getDisplayName()).append(" (T").append(tier).append(" Lv").append(level);
        Map<ResourceLocation, Integer> all = getAllTraits();
        if (!all.isEmpty()) {
            sb.append(" [");
            boolean first = true;
            for (Map.Entry<ResourceLocation, Integer> e : all.entrySet()) {
                if (!first) sb.append(", ");
                sb.append(traitId(e.getKey(), e.getValue()));
                first = false;
            }
            sb.append("]");
        }
        if (awakening > 0) sb.append(" maturity").append(awakening).append("/").append(AWAKENING_THRESHOLD);
        sb.append(" ").append(species).append(")");
        return sb.toString();
    }
}
