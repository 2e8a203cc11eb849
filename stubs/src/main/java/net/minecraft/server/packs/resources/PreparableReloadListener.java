// Stand-in for Minecraft 1.20.1 (not the game): something reloaded with the data packs.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /**
     * Synchronous here; Minecraft's reload is asynchronous and returns a CompletableFuture.
     */
    void reload(ResourceManager manager);
}
