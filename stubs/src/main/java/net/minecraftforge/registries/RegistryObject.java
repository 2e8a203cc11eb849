// Stand-in for Forge 47 (not the game): a handle to an entry that a DeferredRegister creates at registration.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

import java.util.function.Supplier;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) { this.id = id; }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + id);
        return value;
    }

    public ResourceLocation getId() { return id; }

    public boolean isPresent() { return value != null; }

    void set(T value) { this.value = value; }

    @Override
    public String toString() { return "RegistryObject{" + id + "}"; }
}
