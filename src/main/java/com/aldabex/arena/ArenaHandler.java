/*
 * Routes Forge server events into ArenaService. Attack, target-change, griefing, block-break and
 * drop events are filtered through ArenaService.isFoe or isProtectedFrom, and are cancelled or
 * denied when those checks hit. The END phase of each server tick drives ArenaService.tick. A
 * logout forfeits the leaving player's match, and server stopping clears every arena.
 */
package com.aldabex.arena;

import com.aldabex.QmConfig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDestroyBlockEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Arena event hooks: attack protection, foe griefing and drops, logout forfeit and shutdown cleanup. */
public class ArenaHandler {

    /** Cancels attacks the arena protects the target from. */
    @SubscribeEvent
    public void onAttack(LivingAttackEvent event) {
        // The level check ends the handler early, so protection is only decided on the side that
        // passes it.
        if (event.getEntity().m_9236_().m_5776_()) return;
        // The damage source's entity is what is checked against the target. Cancelling the attack
        // event stops the hit before any damage is applied.
        if (ArenaService.isProtectedFrom(event.getEntity(), event.getSource().m_7639_())) {
            event.setCanceled(true);
        }
    }

    /** Arena foes never switch their target to a player. */
    @SubscribeEvent
    public void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity target = event.getNewTarget();
        // A null new target means the foe is dropping its target, and that always goes through.
        // Only switches to a Player are cancelled, so foes can still change to non-player targets.
        if (target != null && ArenaService.isFoe(event.getEntity())) {
            if (target instanceof Player) event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onMobGriefing(EntityMobGriefingEvent event) {
        // The config value is read on every event, so toggling PREVENT_GRIEFING takes effect for
        // the next event.
        if (QmConfig.PREVENT_GRIEFING.get() && ArenaService.isFoe(event.getEntity())) {
            // DENY forbids griefing for this entity whatever the world's general mob-griefing
            // setting says.
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public void onDestroyBlock(LivingDestroyBlockEvent event) {
        if (QmConfig.PREVENT_GRIEFING.get() && ArenaService.isFoe(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /** Arena foes drop nothing. */
    @SubscribeEvent
    public void onDrops(LivingDropsEvent event) {
        if (ArenaService.isFoe(event.getEntity())) {
            // The list is emptied as well as the event being cancelled, so listeners that still
            // see the event find no drops.
            event.getDrops().clear();
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Every server tick fires START and END, so filtering to END runs the arena tick once per
        // server tick.
        if (event.phase == TickEvent.Phase.END) ArenaService.tick(event.getServer());
    }

    /** Logging out forfeits the player's match. */
    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) ArenaService.forfeit(sp);
    }

    /**
     * HIGHEST priority runs the arena cleanup ahead of normal-priority stopping listeners.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onServerStopping(ServerStoppingEvent event) {
        ArenaService.clearAll(event.getServer());
    }
}
