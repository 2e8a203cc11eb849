package com.aldabex.fusion;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.aldabex.data.MonsterInstance;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;

/** One fusion rule from a datapack. */
public class FusionRecipe {

    public final ResourceLocation id;
    /**
     * The two direct parents. Only required, and only matched, when the
     * recipe has no grandparents.
     */
    public final List<ResourceLocation> parents;
    /**
     * Exactly four grandparents (the parents' own parents), or empty.
     * When present they are matched instead of {@link #parents}.
     */
    public final List<ResourceLocation> grandparents;
    /** The species this fusion produces. */
    public final ResourceLocation result;
    public final int tier;
    /**
     * Several recipes can match the same pair. The highest priority wins,
     * ties go to the more specific recipe, and any remaining tie falls back
     * to id order so the result never depends on directory iteration order.
     */
    public final int priority;
    /** A per-stat multiplier carried by this recipe. Missing stats count as 1. */
    private final Map<MonsterInstance.Stat, Float> statScale;

    /** A hidden recipe is never revealed. */
    public final boolean hidden;

    public FusionRecipe(ResourceLocation id, List<ResourceLocation> parents,
                        List<ResourceLocation> grandparents, ResourceLocation result,
                        int tier, int priority, Map<MonsterInstance.Stat, Float> statScale,
                        boolean hidden) {
        this.id = id;
        this.parents = parents;
        this.grandparents = grandparents;
        this.result = result;
        this.tier = tier;
        this.priority = priority;
        this.statScale = statScale;
        this.hidden = hidden;
    }

    /**
     * Whether the player is allowed to see this recipe yet: only a non-hidden
     * recipe whose result has been defeated.
     */
    public boolean isRevealed(Set<ResourceLocation> defeatedBosses) {
        return !hidden && defeatedBosses.contains(result);
    }

    /** The grandparents when present, otherwise the two direct parents. */
    public List<ResourceLocation> ingredients() {
        return grandparents.isEmpty() ? parents : grandparents;
    }

    /** 1.0 for stats this recipe leaves alone. */
    public float scaleOf(MonsterInstance.Stat stat) {
        Float v = statScale.get(stat);
        return v == null ? 1f : v;
    }

    public boolean hasStatScale() {
        return !statScale.isEmpty();
    }

    /** Higher means more specific — used to break priority ties. */
    public int specificity() {
        // Two parents score 2 and four grandparents score 8, so a grandparent recipe beats a plain
        // one on equal priority.
        return parents.size() + grandparents.size() * 2;
    }

    /**
     * True when this recipe fits the pair. Order-insensitive: {@code matches(a, b)}
     * and {@code matches(b, a)} are always equal. Grandparent recipes are
     * compared against both partners' {@link MonsterInstance#getParentSpecies()}.
     */
    public boolean matches(MonsterInstance a, MonsterInstance b) {
        // A grandparent recipe ignores the partners' own species entirely.
        if (!grandparents.isEmpty()) {
            // The grandparents are the parent species recorded on both partners.
            List<ResourceLocation> actual = new ArrayList<>();
            actual.addAll(a.getParentSpecies());
            actual.addAll(b.getParentSpecies());
            // If either partner records other than two parent species, the total is not four and
            // the size check fails.
            return sameMultiset(grandparents, actual);
        }
        return sameMultiset(parents, List.of(a.getSpecies(), b.getSpecies()));
    }

    private static boolean sameMultiset(List<ResourceLocation> want, List<ResourceLocation> have) {
        // Removing one entry per wanted id counts duplicates: [zombie, zombie] matches only when
        // both partners are zombies.
        if (want.size() != have.size()) return false;
        List<ResourceLocation> rest = new ArrayList<>(have);
        for (ResourceLocation w : want) {
            if (!rest.remove(w)) return false; // each wanted id must use up one matching entry
        }
        return true;
    }

    /**
     * Parses one fusion-recipe JSON. Returns {@code null} for an invalid
     * shape (wrong parent count, missing result) so the caller can warn.
     */
    public static FusionRecipe parse(ResourceLocation id, JsonObject json) {
        // A result that does not parse as an id gives null and rejects the whole recipe.
        ResourceLocation result = json.has("result") ? ResourceLocation.m_135820_(json.get("result").getAsString()) : null;
        if (result == null) return null;
        List<ResourceLocation> grandparents = ids(json, "grandparents");
        // a grandparent quartet must be exactly four wide; anything else
        // is a malformed recipe.
        if (json.has("grandparents") && grandparents.size() != 4) return null;
        List<ResourceLocation> parents = ids(json, "parents");
        // when the recipe doesn't use grandparents, it
        // must have exactly two direct parents.
        if (grandparents.isEmpty() && parents.size() != 2) return null;
        int tier = json.has("tier") ? json.get("tier").getAsInt() : 0;
        int priority = json.has("priority") ? json.get("priority").getAsInt() : 0;
        // A missing "hidden" key defaults to false, so the recipe is shown once its result is
        // defeated.
        boolean hidden = json.has("hidden") && json.get("hidden").getAsBoolean();
        return new FusionRecipe(id, parents, grandparents, result, tier, priority, scales(json), hidden);
    }

    /** A flat compound of id, result, tier and ingredient ids for the client. */
    public CompoundTag toNetwork() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("Id", id.toString());
        t.m_128359_("Result", result.toString());
        t.m_128405_("Tier", tier);
        ListTag list = new ListTag();
        // Only the matched ingredients are sent, so a grandparent recipe's direct parents never
        // reach the client.
        for (ResourceLocation r : ingredients()) list.add(StringTag.m_129297_(r.toString()));
        t.m_128365_("Ingredients", list);
        return t;
    }

    private static Map<MonsterInstance.Stat, Float> scales(JsonObject json) {
        Map<MonsterInstance.Stat, Float> out = new EnumMap<>(MonsterInstance.Stat.class);
        if (!json.has("statScale") || !json.get("statScale").isJsonObject()) return out;
        JsonObject obj = json.getAsJsonObject("statScale");
        for (MonsterInstance.Stat stat : MonsterInstance.Stat.values()) {
            String key = stat.name().toLowerCase(Locale.ROOT);
            // Negative scales are clamped to 0, and unknown keys in the object are ignored.
            if (obj.has(key)) out.put(stat, Math.max(0f, obj.get(key).getAsFloat()));
        }
        return out;
    }

    private static List<ResourceLocation> ids(JsonObject json, String key) {
        List<ResourceLocation> out = new ArrayList<>();
        if (!json.has(key) || !json.get(key).isJsonArray()) return out;
        JsonArray array = json.getAsJsonArray(key);
        for (int i = 0; i < array.size(); i++) {
            ResourceLocation id = ResourceLocation.m_135820_(array.get(i).getAsString());
            // One bad id empties the whole list, so the count check in parse rejects the recipe
            // instead of keeping a shortened list.
            if (id == null) return new ArrayList<>();
            out.add(id);
        }
        return out;
    }
}
