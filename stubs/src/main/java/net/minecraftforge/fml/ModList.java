// Stand-in for Forge 47 (not the game): the ids of the loaded mods.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new LinkedHashSet<>();

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    public synchronized boolean isLoaded(String modId) { return loaded.contains(modId); }

    /** Plain: records a loaded mod id. */
    public synchronized void addLoaded(String modId) { loaded.add(modId); }

    /** Plain: the loaded mod ids, in load order. */
    public synchronized List<String> getLoaded() { return new ArrayList<>(loaded); }
}
