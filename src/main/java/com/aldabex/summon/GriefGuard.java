package com.aldabex.summon;

import com.aldabex.QmConfig;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.living.LivingDestroyBlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * When enabled in the config, stops summoned mobs from griefing: mob griefing checks are denied,
 * block breaking is cancelled and their explosions destroy no blocks.
 */
public class GriefGuard {

    @SubscribeEvent
    public void onMobGriefing(EntityMobGriefingEvent event) {
        if (!enabled()) {
            return;
        }
        if (isSummoned(event.getEntity())) {
            // Denying overrides the mob griefing game rule for this entity only.
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public void onDestroyBlock(LivingDestroyBlockEvent event) {
        if (!enabled()) {
            return;
        }
        if (isSummoned(event.getEntity())) {
            // Cancelling stops the block from being broken by this entity.
            event.setCanceled(true);
        }
    }

    /**
     * Keeps explosions caused by a summoned entity from breaking blocks; entity damage still applies.
     */
    @SubscribeEvent
    public void onExplosion(ExplosionEvent.Detonate event) {
        if (!enabled()) {
            return;
        }
        // The exploder may be null, for example for explosions without a source entity; isSummoned
        // treats that as not summoned.
        Entity exploder = event.getExplosion().getExploder();
        if (!isSummoned(exploder)) {
            return;
        }
        // Clearing the block list keeps the blast and its entity damage but breaks nothing.
        event.getAffectedBlocks().clear();
    }

    private static boolean enabled() {
        // Read on every event, so a config change takes effect without a restart.
        return QmConfig.PREVENT_GRIEFING.get();
    }

    private static boolean isSummoned(Entity e) {
        // Server side only; an entity counts as summoned when an owner can be resolved for it.
        return e != null
                && !e.m_9236_().m_5776_()
                && TargetGuard.resolveOwner(e) != null;
    }
}
