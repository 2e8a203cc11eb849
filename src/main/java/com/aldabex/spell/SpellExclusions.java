/*
 * Reads every JSON file under aldabex/spell_excluded on each resource reload and merges the ids in
 * their "spells" arrays into one immutable set that static lookups read. The reload callback
 * m_5787_ hands the files to apply. apply builds the set locally and then swaps the static field
 * in a single assignment, so isExcluded and count see either the old set or the new one. Until the
 * first reload, the set is empty.
 */
package com.aldabex.spell;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.aldabex.AldabexMonsters;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Data-driven list of spells that monsters never cast. Any data pack can add entries with a file:
 * <pre>data/&lt;namespace&gt;/aldabex/spell_excluded/&lt;anything&gt;.json
 * { "spells": [ "irons_spellbooks:fireball" ] }</pre>
 * Entries from all files are merged; ids that do not parse are skipped.
 */
public class SpellExclusions extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new Gson();
    /**
     * Replaced as a whole on each reload rather than changed in place.
     */
    private static Set<ResourceLocation> excluded = Set.of();

    public SpellExclusions() {
        super(GSON, "aldabex/spell_excluded");
    }

    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        Set<ResourceLocation> result = new HashSet<>();
        for (Map.Entry<ResourceLocation, JsonElement> e : files.entrySet()) {
            // Files whose top level is not an object add nothing.
            if (!e.getValue().isJsonObject()) {
                continue;
            }
            JsonObject json = e.getValue().getAsJsonObject();
            // Files without a "spells" array are skipped, not treated as errors.
            if (!json.has("spells") || !json.get("spells").isJsonArray()) {
                continue;
            }
            JsonArray array = json.getAsJsonArray("spells");
            for (int i = 0; i < array.size(); i++) {
                ResourceLocation id = ResourceLocation.m_135820_(array.get(i).getAsString());
                // A null id means the string did not parse, so that entry is dropped.
                if (id != null) {
                    result.add(id);
                }
            }
        }
        // The HashSet has already collapsed duplicates across files, so two files listing the same
        // spell count it once.
        excluded = Set.copyOf(result);
        AldabexMonsters.LOGGER.info("[Aldabex Monsters] {} spells excluded from monsters", excluded.size());
    }

    public static boolean isExcluded(ResourceLocation spell) {
        // A null spell returns false without touching the set.
        return spell != null && excluded.contains(spell);
    }

    public static int count() {
        return excluded.size();
    }

    // Reload entry point; delegates to apply.
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller filler) {
        apply(files, manager, filler);
    }
}
