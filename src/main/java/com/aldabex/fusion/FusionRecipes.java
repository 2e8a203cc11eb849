package com.aldabex.fusion;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.aldabex.AldabexMonsters;
import com.aldabex.data.MonsterInstance;
import com.aldabex.species.BossList;
import com.aldabex.species.EntityFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Picks up {@code data/<ns>/aldabex/fusions/*.json} when datapacks are loaded.
 *
 * <p>Entries the running instance cannot use are skipped: a fusion whose
 * result or any ingredient is not a registered entity type, or is rejected by
 * the entity filter, is never loaded.
 */
public class FusionRecipes extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new Gson();

    private static List<FusionRecipe> recipes = List.of();

    public FusionRecipes() {
        super(GSON, "aldabex/fusions");
    }

    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                         ProfilerFiller profiler) {
        List<FusionRecipe> loaded = new ArrayList<>();
        int skipped = 0;
        for (Map.Entry<ResourceLocation, JsonElement> e : files.entrySet()) {
            if (!e.getValue().isJsonObject()) {
                skipped++;
                continue;
            }
            JsonObject json = e.getValue().getAsJsonObject();
            FusionRecipe recipe = FusionRecipe.parse(e.getKey(), json);
            if (recipe == null) {
                AldabexMonsters.LOGGER.warn("[Aldabex Monsters] broken fusion recipe: {}", e.getKey());
                skipped++;
                continue;
            }
            ResourceLocation missing = firstUnusable(recipe);
            // A missing species usually comes from an absent mod, so this logs at debug level, not
            // as a warning.
            if (missing != null) {
                // Not an error, so only logged at debug level.
                AldabexMonsters.LOGGER.debug(
                        "[Aldabex Monsters] fusion recipe {} skipped: {} is unavailable",
                        e.getKey(), missing);
                skipped++;
                continue;
            }
            loaded.add(recipe);
        }
        // Highest priority first, then most specific, then by id so directory
        // iteration order can never change which recipe wins.
        loaded.sort(Comparator.comparingInt((FusionRecipe r) -> r.priority).reversed()
                .thenComparing(Comparator.comparingInt(FusionRecipe::specificity).reversed())
                .thenComparing(r -> r.id.toString()));
        // Swapped in only after sorting, so find never walks a partial or unsorted list.
        recipes = Collections.unmodifiableList(loaded);
        AldabexMonsters.LOGGER.info("[Aldabex Monsters] loaded {} fusion recipes ({} skipped)",
                recipes.size(), skipped);
        warnCheapBossRecipes();
    }

    /**
     * Warns about recipes that reach tier 5 or above from fewer than four
     * ingredients. They are only logged, not refused.
     */
    private static void warnCheapBossRecipes() {
        for (FusionRecipe r : recipes) {
            // Together with the check below, only recipes of tier 5 or more and under four
            // ingredients warn; being a boss alone does not trigger it.
            if (r.tier < 5 && !BossList.isBoss(r.result)) continue;
            if (r.ingredients().size() >= 4) continue;
            if (r.tier < 5) continue;
            AldabexMonsters.LOGGER.warn(
                    "[Aldabex Monsters] fusion recipe {} reaches tier {} from only {} parents; "
                            + "a boss becomes obtainable without a heart",
                    r.id, r.tier, r.ingredients().size());
        }
    }

    /**
     * The result, or else the first ingredient, that is not a registered
     * entity type or is rejected by the entity filter; null when the recipe
     * is usable.
     */
    private static ResourceLocation firstUnusable(FusionRecipe recipe) {
        // The result is checked before the ingredients, so the logged species is the result when
        // both are unusable.
        if (!BuiltInRegistries.f_256780_.m_7804_(recipe.result) || !EntityFilter.isAllowed(recipe.result)) {
            return recipe.result;
        }
        for (ResourceLocation r : recipe.ingredients()) {
            if (!BuiltInRegistries.f_256780_.m_7804_(r) || !EntityFilter.isAllowed(r)) return r;
        }
        return null;
    }

    /** The first recipe in priority order that fits this pair, or null if none does. */
    public static FusionRecipe find(MonsterInstance a, MonsterInstance b) {
        for (FusionRecipe r : recipes) {
            if (r.matches(a, b)) return r;
        }
        return null;
    }

    /**
     * The first recipe in priority order that fits this pair, skipping recipes
     * whose result is a boss not yet in {@code defeatedBosses}. A null set
     * skips nothing.
     */
    public static FusionRecipe findFor(MonsterInstance a, MonsterInstance b,
                                       Set<ResourceLocation> defeatedBosses) {
        for (FusionRecipe r : recipes) {
            if (!r.matches(a, b)) continue;
            // Non-boss results are never held back; a boss result waits until that boss is in the
            // defeated set.
            if (defeatedBosses == null || !BossList.isBoss(r.result) || defeatedBosses.contains(r.result)) {
                return r;
            }
        }
        return null;
    }

    /** Every recipe the running instance can use, hidden ones included. */
    public static List<FusionRecipe> all() {
        return recipes;
    }

    /** Recipes the player is allowed to see: non-hidden recipes whose result
     *  has been defeated. */
    public static List<FusionRecipe> revealedFor(Set<ResourceLocation> defeatedBosses) {
        List<FusionRecipe> out = new ArrayList<>();
        for (FusionRecipe r : recipes) {
            // A non-boss result appears only if the defeated set contains it.
            if (r.isRevealed(defeatedBosses)) out.add(r);
        }
        return out;
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller filler) {
        apply(files, manager, filler);
    }
}
