// Stand-in for Forge 47 (not the game): a Forge view over a vanilla registry.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

import java.util.Iterator;
import java.util.function.Supplier;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Supplier<? extends Registry<V>> vanilla;

    /** Plain: wraps the vanilla registry (looked up lazily, so class loading order does not matter). */
    public ForgeRegistry(Supplier<? extends Registry<V>> vanilla) { this.vanilla = vanilla; }

    /** Plain: the vanilla registry behind this one. */
    public Registry<V> getVanilla() { return vanilla.get(); }

    @Override
    public void register(ResourceLocation key, V value) { vanilla.get().add(key, value); }

    @Override
    public V getValue(ResourceLocation key) { return vanilla.get().m_7745_(key); }

    @Override
    public ResourceLocation getKey(V value) { return vanilla.get().m_7981_(value); }

    @Override
    public boolean containsKey(ResourceLocation key) { return vanilla.get().m_7804_(key); }

    @Override
    public Iterator<V> iterator() { return vanilla.get().iterator(); }
}
