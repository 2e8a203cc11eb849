// Stand-in for Minecraft 1.20.1 (not the game): a kind of particle, named by id.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public abstract class ParticleType<T extends ParticleOptions> {
    private final ResourceLocation id;

    protected ParticleType(ResourceLocation id) { this.id = id; }

    public ResourceLocation getId() { return id; }

    @Override
    public String toString() { return id.toString(); }
}
