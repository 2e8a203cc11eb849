// Stand-in for Minecraft 1.20.1 (not the game): a bee, a flying animal.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Bee extends Animal implements FlyingAnimal {
    public Bee(EntityType<? extends Bee> type, Level level) {
        super(type, level);
    }
}
