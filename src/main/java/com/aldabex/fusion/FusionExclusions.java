package com.aldabex.fusion;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.aldabex.AldabexMonsters;
import com.aldabex.species.BossList;
import com.aldabex.species.EntityFilter;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Picks up {@code data/<ns>/aldabex/fusion_excluded/*.json} so a modpack can
 * keep further species out of the fusion pool.
 *
 * <p>The datapacked set only adds exclusions on top of
 * {@link com.aldabex.species.BossList}.
 */
public class FusionExclusions extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new Gson();

    /**
     * Replaced as a whole on each reload rather than changed in place, so readers never see a
     * half-built set.
     */
    private static Set<ResourceLocation> extra = Set.of();

    public FusionExclusions() {
        super(GSON, "aldabex/fusion_excluded");
    }

    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                         ProfilerFiller profiler) {
        Set<ResourceLocation> loaded = new HashSet<>();
        for (Map.Entry<ResourceLocation, JsonElement> e : files.entrySet()) {
            // Files that are not objects, or lack a "species" array, are skipped without a
            // warning.
            if (!e.getValue().isJsonObject()) continue;
            JsonObject json = e.getValue().getAsJsonObject();
            if (!json.has("species") || !json.get("species").isJsonArray()) continue;
            JsonArray array = json.getAsJsonArray("species");
            for (int i = 0; i < array.size(); i++) {
                // A non-string element makes getAsString throw and ends this reload.
                ResourceLocation id = ResourceLocation.m_135820_(array.get(i).getAsString());
                if (id != null) loaded.add(id);
            }
        }
        // Exclusions from several files add together; duplicates collapse into one entry.
        extra = Set.copyOf(loaded);
        AldabexMonsters.LOGGER.info(
                "[Aldabex Monsters] fusion pool excludes {} bosses + {} from datapacks",
                BossList.size(), extra.size());
    }

    /**
     * Whether a species is kept out of the fusion pool. A null id or a species
     * rejected by the entity filter counts as excluded, as do bosses and
     * datapacked exclusions.
     */
    public static boolean isExcluded(ResourceLocation species) {
        if (species == null) return true;
        // The entity filter is checked before the boss list, so a filtered species is excluded
        // even when no datapack names it.
        if (!EntityFilter.isAllowed(species)) return true;
        return BossList.isBoss(species) || extra.contains(species);
    }

    /** Datapacked additions only; the boss list is not included. */
    public static int extraCount() {
        return extra.size();
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller filler) {
        apply(files, manager, filler);
    }
}
