package com.aldabex.summon;

import com.aldabex.arena.ArenaService;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Restricts what owned summons may target: never a player, and another player's summon only
 * while the two owners are dueling (see {@link ArenaService#areDueling}). Ownership is followed
 * back through projectiles, traceable and ownable entities, so whatever a summon fires or
 * controls is held to the same rule.
 */
public class TargetGuard {

    @SubscribeEvent
    public void onChangeTarget(LivingChangeTargetEvent event) {
        // Targeting is handled only on the server; client-side events are ignored.
        if (event.getEntity().m_9236_().m_5776_()) return; // server-side
        LivingEntity target = event.getNewTarget();
        if (target == null) return;                       // clearing a target is always allowed

        // The owner is resolved through shooters and owners, so arrows or pets of a summon are
        // held to the same rules.
        UUID ownerId = aldabexOwnerOf(event.getEntity());
        if (ownerId == null) return;                      // not one of our summons -> not our business

        // Summons never target players, and another player's summon only during a duel
        // between the two owners.
        if (target instanceof Player) {
            // Player targets are refused outright, with no exception for duels.
            event.setCanceled(true);
            return;
        }
        UUID targetOwner = aldabexOwnerOf(target);
        // Unowned mobs can always be targeted; another player's summon only while the two owners
        // duel.
        if (targetOwner != null && !ArenaService.areDueling(ownerId, targetOwner)) {
            event.setCanceled(true);
        }
    }

    /** The owner id carried by this entity or, up to four entities back, by whatever shot,
     *  summoned or owns it. */
    private static UUID aldabexOwnerOf(Entity e) {
        int hops = 0;
        // At most four entities are checked, which also ends a cycle of owners pointing back at
        // each other.
        for (Entity cur = e; cur != null && hops < 4; hops++, cur = summonerOf(cur)) {
            UUID id = SummonService.getOwnerOf(cur);
            if (id != null) return id;
        }
        return null;
    }

    /** The entity that put this one in the world, by the right mechanism per type: projectiles
     *  track their shooter, traceables and ownables their owner. */
    private static Entity summonerOf(Entity e) {
        if (e instanceof Projectile p) return p.m_19749_();
        if (e instanceof TraceableEntity t) return t.m_19749_();
        if (e instanceof OwnableEntity o) return o.m_269323_();
        return null;
    }

    /** The owning player's id for a summon or anything it launched or owns, or null if it isn't ours. */
    public static UUID resolveOwner(Entity e) {
        return aldabexOwnerOf(e);
    }
}
