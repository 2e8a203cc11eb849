// Stand-in for Minecraft 1.20.1 (not the game): plain hostile mob that counts as a shooter (skeletons, witches);
// the stand-in has no projectiles, so it fights in melee.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class RangedMonster extends Monster implements RangedAttackMob {
    public RangedMonster(EntityType<? extends RangedMonster> type, Level level) {
        super(type, level);
    }
}
