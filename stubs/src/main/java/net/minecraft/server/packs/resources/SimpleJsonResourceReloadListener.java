// Stand-in for Minecraft 1.20.1 (not the game): reads data/<ns>/<folder>/**/*.json into a map by id.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only parse errors are skipped here; the game also skips files failing with I/O or argument
 * errors.
 */
public abstract class SimpleJsonResourceReloadListener extends SimplePreparableReloadListener<Map<ResourceLocation, JsonElement>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);
    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    public String getDirectory() { return directory; }

    @Override
    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> result = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, ResourceManager.Resource> e : manager.listResources(directory, ".json").entrySet()) {
            try {
                JsonElement json = gson.fromJson(e.getValue().text(), JsonElement.class);
                if (json != null) result.put(e.getKey(), json);
            } catch (JsonParseException ex) {
                LOGGER.error("Couldn't parse data file {} from {}: {}", e.getKey(), e.getValue().source(), ex.getMessage());
            }
        }
        return result;
    }
}
