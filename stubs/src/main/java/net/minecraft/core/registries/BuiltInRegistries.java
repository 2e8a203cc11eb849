// Stand-in for Minecraft 1.20.1 (not the game): the built-in registries (entity types, items, effects).
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.VanillaEntities;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> f_256780_ = new MappedRegistry<>(Registries.ENTITY_TYPE);
    public static final Registry<Item> f_257033_ = new MappedRegistry<>(Registries.ITEM);
    public static final Registry<MobEffect> MOB_EFFECT = new MappedRegistry<>(Registries.MOB_EFFECT);

    static {
        VanillaEntities.registerEffects(MOB_EFFECT);
        VanillaEntities.registerItems(f_257033_);
        VanillaEntities.registerTypes(f_256780_);
    }

    private BuiltInRegistries() {}
}
