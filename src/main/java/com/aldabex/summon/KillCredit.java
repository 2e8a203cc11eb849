package com.aldabex.summon;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/**
 * Finds the player to credit for a kill: the killer itself if it is a player, otherwise the owner
 * of a summoned killer.
 */
public final class KillCredit {

    private KillCredit() {
    }

    /**
     * @return the player to credit, or null if there is none.
     */
    public static ServerPlayer of(DamageSource source) {
        Entity killer = source.m_7639_();
        // Damage with no causing entity credits nobody.
        if (killer == null) {
            return null;
        }
        if (killer instanceof ServerPlayer player) {
            return player;
        }
        // Uses SummonService directly, unlike GriefGuard, which resolves owners through
        // TargetGuard.
        UUID ownerId = SummonService.getOwnerOf(killer);
        // The server reference is null on the client side, where no player can be looked up.
        if (ownerId == null || killer.m_20194_() == null) {
            return null;
        }
        // Null when the owner is not online.
        return killer.m_20194_().m_6846_().m_11259_(ownerId);
    }
}
