// Stand-in for Minecraft 1.20.1 (not the game): a mob that walks to places (the plain mob of the stand-in).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class PathfinderMob extends Mob {
    public PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
