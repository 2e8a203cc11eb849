// Stand-in for Minecraft 1.20.1 (not the game): a plain map-backed registry, in registration order.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public MappedRegistry(String name) { this(ResourceKey.createRegistryKey(new ResourceLocation(name))); }

    @Override
    public synchronized <V extends T> V add(ResourceLocation id, V value) {
        // Adding an id that is already present replaces its value here. The game's registry
        // refuses a duplicate id, and refuses any addition once the registry is frozen.
        T old = byId.put(id, value);
        if (old != null) byValue.remove(old);
        byValue.put(value, id);
        return value;
    }

    @Override
    public synchronized T m_7745_(ResourceLocation id) { return id == null ? null : byId.get(id); }

    @Override
    public synchronized ResourceLocation m_7981_(T value) { return value == null ? null : byValue.get(value); }

    @Override
    public synchronized boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }

    @Override
    public Set<ResourceLocation> m_6566_() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override
    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public int size() { return byId.size(); }

    @Override
    public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }

    @Override
    public String toString() { return "Registry[" + key.location() + "]"; }
}
