// Stand-in for Minecraft 1.20.1 (not the game): a registry of values by id (iterable over its values).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Set;

public interface Registry<T> extends Iterable<T> {
    /** The value of that id, or null when unknown. */
    T m_7745_(ResourceLocation id);

    /** The id of that value, or null when not registered. */
    ResourceLocation m_7981_(T value);

    boolean m_7804_(ResourceLocation id);

    Set<ResourceLocation> m_6566_();

    /** Host-side: registers (or replaces) the value under that id and returns it. */
    <V extends T> V add(ResourceLocation id, V value);

    /** Host-side: this registry's own key. */
    ResourceKey<? extends Registry<T>> key();

    /** Host-side: number of entries. */
    int size();
}
