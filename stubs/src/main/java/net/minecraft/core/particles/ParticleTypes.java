// Stand-in for Minecraft 1.20.1 (not the game): the particle types the mod names.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    private ParticleTypes() { }

    public static final SimpleParticleType f_123750_ = new SimpleParticleType(new ResourceLocation("minecraft", "heart"));
}
