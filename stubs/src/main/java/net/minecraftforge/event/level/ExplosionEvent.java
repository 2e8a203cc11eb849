// Stand-in for Forge 47 (not the game): events about an explosion.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

import java.util.ArrayList;
import java.util.List;

public class ExplosionEvent extends Event {
    private final Level level;
    private final Explosion explosion;

    public ExplosionEvent(Level level, Explosion explosion) {
        this.level = level;
        this.explosion = explosion;
    }

    public Level getLevel() { return level; }

    public Explosion getExplosion() { return explosion; }

    /** After the affected blocks and entities are known; both lists may be changed by listeners. */
    public static class Detonate extends ExplosionEvent {
        private final List<Entity> entities;
        private final List<BlockPos> blocks;

        public Detonate(Level level, Explosion explosion, List<Entity> affected) {
            // The block list starts empty, unlike Forge, which returns the explosion's own list.
            this(level, explosion, affected, new ArrayList<>());
        }

        /** Plain: with the blocks the explosion would destroy (a mutable list). */
        public Detonate(Level level, Explosion explosion, List<Entity> affected, List<BlockPos> blocks) {
            super(level, explosion);
            this.entities = affected;
            this.blocks = blocks;
        }

        public List<BlockPos> getAffectedBlocks() { return blocks; }

        public List<Entity> getAffectedEntities() { return entities; }
    }
}
