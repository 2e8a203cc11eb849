// Stand-in for Forge 47 (not the game): queues entries and creates them when RegisterEvent is posted on the mod bus.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean attached;
    private boolean registered;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    /** A registry known only by its key: the entries are created but kept only in their RegistryObjects. */
    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        // The key is ignored, so entries reach no registry; Forge registers them into the registry
        // the key names.
        return new DeferredRegister<>(null, modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (registered) throw new IllegalStateException("Cannot register new entries after RegisterEvent: " + name);
        ResourceLocation id = new ResourceLocation(modid, name);
        for (RegistryObject<? extends T> existing : entries.keySet())
            if (existing.getId().equals(id)) throw new IllegalArgumentException("Duplicate registration " + id);
        RegistryObject<I> obj = new RegistryObject<>(id);
        entries.put(obj, sup);
        return obj;
    }

    public void register(IEventBus bus) {
        if (attached) throw new IllegalStateException("DeferredRegister for " + modid + " is already attached to a bus");
        attached = true;
        // Any RegisterEvent creates all entries; Forge creates them only on the event for this
        // register's registry.
        bus.register(new Object() {
            @SubscribeEvent
            public void onRegister(RegisterEvent event) { addEntries(); }
        });
    }

    /** Plain: the queued entries, in order. */
    public Collection<RegistryObject<T>> getEntries() {
        List<RegistryObject<T>> out = new ArrayList<>();
        for (RegistryObject<? extends T> o : entries.keySet()) {
            @SuppressWarnings("unchecked") RegistryObject<T> cast = (RegistryObject<T>) o;
            out.add(cast);
        }
        return Collections.unmodifiableList(out);
    }

    @SuppressWarnings("unchecked")
    private void addEntries() {
        if (registered) return;
        registered = true;
        for (Map.Entry<RegistryObject<? extends T>, Supplier<? extends T>> e : entries.entrySet()) {
            T value = e.getValue().get();
            if (value == null) throw new NullPointerException("Supplier for " + e.getKey().getId() + " returned null");
            if (registry != null) registry.register(e.getKey().getId(), value);
            ((RegistryObject<T>) e.getKey()).set(value);
        }
    }
}
