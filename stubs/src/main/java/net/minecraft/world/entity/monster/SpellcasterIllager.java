// Stand-in for Minecraft 1.20.1 (not the game): an illager that casts spells (the evoker).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SpellcasterIllager extends Monster {
    public SpellcasterIllager(EntityType<? extends SpellcasterIllager> type, Level level) {
        super(type, level);
    }
}
