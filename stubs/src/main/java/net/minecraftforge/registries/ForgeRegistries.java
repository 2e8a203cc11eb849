// Stand-in for Forge 47 (not the game): the Forge registries the mod uses.
package net.minecraftforge.registries;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(() -> BuiltInRegistries.f_257033_);

    private ForgeRegistries() {}
}
