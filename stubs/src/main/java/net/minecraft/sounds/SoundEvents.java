// Stand-in for Minecraft 1.20.1 (not the game): the sounds the mod names.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() { }

    public static final SoundEvent f_11668_ = of("block.anvil.land");
    public static final SoundEvent f_11871_ = of("entity.experience_orb.pickup");
    public static final SoundEvent f_11887_ = of("block.enchantment_table.use");
    public static final SoundEvent f_11912_ = of("entity.generic.eat");
    public static final SoundEvent f_12275_ = of("entity.player.levelup");
    public static final SoundEvent f_12321_ = of("entity.player.burp");

    /**
     * Builds a bare sound from its id; unlike the game, nothing is put in the sound registry.
     */
    private static SoundEvent of(String path) { return new SoundEvent(new ResourceLocation("minecraft", path)); }
}
