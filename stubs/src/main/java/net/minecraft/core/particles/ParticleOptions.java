// Stand-in for Minecraft 1.20.1 (not the game): what a particle spawn needs (its type).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
