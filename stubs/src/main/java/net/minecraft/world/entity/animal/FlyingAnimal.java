// Stand-in for Minecraft 1.20.1 (not the game): an animal that flies.
package net.minecraft.world.entity.animal;

public interface FlyingAnimal {
}
