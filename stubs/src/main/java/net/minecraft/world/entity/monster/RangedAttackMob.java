// Stand-in for Minecraft 1.20.1 (not the game): a mob that can shoot.
package net.minecraft.world.entity.monster;

public interface RangedAttackMob {
}
