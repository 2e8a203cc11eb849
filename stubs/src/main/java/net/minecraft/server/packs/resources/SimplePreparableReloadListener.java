// Stand-in for Minecraft 1.20.1 (not the game): a reload listener that prepares a value, then applies it.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void m_5787_(T prepared, ResourceManager manager, ProfilerFiller profiler);

    @Override
    public void reload(ResourceManager manager) {
        ProfilerFiller profiler = ProfilerFiller.INACTIVE;
        // Both steps run synchronously here; the game prepares on a background executor and
        // applies on the main thread.
        m_5787_(prepare(manager, profiler), manager, profiler);
    }
}
