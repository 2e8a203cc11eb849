/*
 * Decides whether an entity id passes filtering by combining datapack lists, loaded by this reload
 * listener, with config lists from QmConfig, read lazily on the first query. An exclusion from
 * either source always wins. If both allow lists are empty, every id that is not excluded passes;
 * otherwise an id passes only if it appears in some allow list. Each datapack reload and each
 * invalidate() clears the SpeciesRegistry cache so that it is rebuilt against the new sets.
 */
package com.aldabex.species;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.aldabex.QmConfig;
import com.aldabex.AldabexMonsters;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class EntityFilter extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new Gson();

    /**
     * Datapack sets start empty and are replaced as a whole on each reload, never edited in place.
     */
    private static Set<String> packExcluded = Set.of();
    private static Set<String> packAllowed = Set.of();

    /**
     * Null means the config has not been read successfully yet; loadConfig keeps retrying until a
     * read succeeds.
     */
    private static Set<String> configExcluded = null;
    private static Set<String> configAllowed = null;

    public EntityFilter() {
        // Each JSON file under this resource directory becomes one value in the map that apply
        // receives.
        super(GSON, "aldabex/entity_filter");
    }

    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        Set<String> excluded = new HashSet<>();
        Set<String> allowed = new HashSet<>();
        // Lists from all files are merged into one set each, and top-level values that are not
        // JSON objects are ignored. An id can end up both excluded and allowed; isAllowed then
        // rejects it.
        for (JsonElement e : files.values()) {
            if (!e.isJsonObject()) continue;
            JsonObject json = e.getAsJsonObject();
            collect(json, "excluded", excluded);
            collect(json, "allowed", allowed);
        }
        // The new immutable sets are assigned only after every file has been read.
        packExcluded = Set.copyOf(excluded);
        packAllowed = Set.copyOf(allowed);
        SpeciesRegistry.clearCache(); // the next lookup rebuilds the species table with these sets
        if (!packExcluded.isEmpty() || !packAllowed.isEmpty()) {
            AldabexMonsters.LOGGER.info("[Aldabex Monsters] entity filter from datapacks: {} excluded, {} allowed",
                    packExcluded.size(), packAllowed.size());
        }
    }

    private static void collect(JsonObject json, String key, Set<String> into) {
        // A missing key, or a key whose value is not an array, contributes nothing.
        if (!json.has(key) || !json.get(key).isJsonArray()) return;
        JsonArray array = json.getAsJsonArray(key);
        for (int i = 0; i < array.size(); i++) {
            // Entries are trimmed and lowercased to match the lowercased keys built in isAllowed,
            // and blank entries are dropped.
            String s = array.get(i).getAsString().trim().toLowerCase(Locale.ROOT);
            if (!s.isEmpty()) into.add(s);
        }
    }

    public static boolean isAllowed(ResourceLocation id) {
        if (id == null) return false;
        loadConfig();

        Set<String> cfgExcluded = configExcluded == null ? Set.of() : configExcluded;
        Set<String> cfgAllowed = configAllowed == null ? Set.of() : configAllowed;

        // Both keys are lowercased. For example, an entry "cataclysm:*" matches any id whose
        // lowercased m_135827_ value is "cataclysm", even when the exact id is listed as allowed,
        // because exclusions are checked first.
        String key = id.toString().toLowerCase(Locale.ROOT);
        String wild = id.m_135827_().toLowerCase(Locale.ROOT) + ":*";

        if (matches(cfgExcluded, key, wild) || matches(packExcluded, key, wild)) return false;

        // With no allow entries from either source, the filter is open by default.
        if (cfgAllowed.isEmpty() && packAllowed.isEmpty()) return true;

        return matches(cfgAllowed, key, wild) || matches(packAllowed, key, wild);
    }

    private static boolean matches(Set<String> set, String key, String wild) {
        return set.contains(key) || set.contains(wild);
    }

    private static void loadConfig() {
        // Once a read succeeds, even one that yields empty sets, the fields are non-null and the
        // config is not read again until invalidate().
        if (configExcluded != null) return;
        try {
            Set<String> excluded = normalize(QmConfig.ENTITY_EXCLUDED.get());
            Set<String> allowed = normalize(QmConfig.ENTITY_ALLOWED.get());
            configExcluded = excluded;
            configAllowed = allowed;
            if (!excluded.isEmpty() || !allowed.isEmpty()) {
                AldabexMonsters.LOGGER.info("[Aldabex Monsters] entity filter from config: {} excluded, {} allowed",
                        excluded.size(), allowed.size());
            }
        } catch (IllegalStateException e) {
            // Config not loaded yet; retry on the next call.
            configExcluded = null;
            configAllowed = null;
        }
    }

    /**
     * Null entries become empty strings and are dropped. The returned set is immutable.
     */
    private static Set<String> normalize(java.util.List<? extends String> list) {
        Set<String> out = new HashSet<>();
        for (String s : list) {
            String t = s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
            if (!t.isEmpty()) out.add(t);
        }
        return Set.copyOf(out);
    }

    /**
     * Only the config sets are reset. The datapack sets stay until the next reload.
     */
    public static void invalidate() {
        configExcluded = null;
        configAllowed = null;
        SpeciesRegistry.clearCache();
    }

    public static int excludedCount() {
        loadConfig();
        // The two sources are summed, so an entry present in both the config and a datapack is
        // counted twice.
        return (configExcluded == null ? 0 : configExcluded.size()) + packExcluded.size();
    }

    public static int allowedCount() {
        loadConfig();
        return (configAllowed == null ? 0 : configAllowed.size()) + packAllowed.size();
    }

    /**
     * Passes the parent listener's m_5787_ arguments straight to apply, so both entry points run
     * the same merge.
     */
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller filler) {
        apply(files, manager, filler);
    }
}
