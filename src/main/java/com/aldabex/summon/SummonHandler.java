package com.aldabex.summon;

import com.aldabex.arena.ArenaService;
import com.aldabex.compat.EntityQuirks;
import com.aldabex.data.MonsterInstance;
import com.aldabex.data.MonsterStorage;
import com.aldabex.trait.TraitAttributes;
import com.aldabex.trait.TraitEffects;
import com.aldabex.trait.TraitValues;
import com.aldabex.trait.Traits;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingConversionEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** World rules for tracked summons: periodic healing, leash, owner
 *  protection and targeting. */
public class SummonHandler {
    private static final double LEASH_DISTANCE = 18.0;
    /** Each tier adds this long to the downed time before revive. */
    private static final long DOWNED_MS_PER_TIER = 60_000;
    /** Share of max health the summoned monster regains per pulse (every 20
     *  ticks) while it has no live target and hasn't been hurt recently. */
    private static final float REGEN_SUMMONED = 0.01f;
    /** Share of max HP an idle monster regains per pulse while resting. */
    private static final float REGEN_RESTING = 0.04f;
    /** Share of max mana the summoned monster regains per pulse. */
    private static final float REGEN_MANA = 0.02f;
    /** Ticks since the summon was last hurt by a mob before it may regenerate. */
    private static final int COMBAT_GRACE_TICKS = 100;

    /**
     * Counts server ticks for the 20-tick and 400-tick pulses; it is not reset and keeps counting
     * across players.
     */
    private int tick = 0;

    @SubscribeEvent
    public void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Entity attacker = event.getSource().m_7639_();
        if (attacker == null) return;
        UUID owner = SummonService.getOwnerOf(attacker);
        if (owner == null) return;
        // Only damage traced back to the player's own summon is cancelled; summons of other
        // players are dealt with in onAttack.
        if (owner.equals(player.m_20148_())) {
            // A player's own monster can't damage them.
            event.setCanceled(true);
        }
    }

    /**
     * Players can't hit summoned monsters, another owner's summon may only hit
     * a summon while the two owners are duelling, and a player can't be
     * attacked by their own summon.
     */
    @SubscribeEvent
    public void onAttack(LivingAttackEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        UUID victimOwner = SummonService.getOwnerOf(victim);
        if (victimOwner != null) {
            // No player may ever damage a summoned monster directly.
            if (event.getSource().m_7639_() instanceof Player) {
                // This covers projectiles too, because the check is on the source's causing entity
                // rather than on the direct entity.
                event.setCanceled(true);
                return;
            }
            // A summon-caused hit is only allowed between duelling owners.
            UUID attackerOwner = TargetGuard.resolveOwner(event.getSource().m_7639_());
            // A hit with no resolvable owner, such as from a wild mob, is allowed through.
            if (attackerOwner != null && !ArenaService.areDueling(attackerOwner, victimOwner)) {
                event.setCanceled(true);
            }
            return;
        }
        if (victim instanceof Player victimPlayer) {
            UUID behind = TargetGuard.resolveOwner(event.getSource().m_7639_());
            if (behind == null) return;
            // A player's own summon can't attack them.
            if (behind.equals(victimPlayer.m_20148_())) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public void onDrops(LivingDropsEvent event) {
        if (SummonService.getOwnerOf(event.getEntity()) != null) {
            // Drops are both cleared and cancelled, so a summon yields no items.
            event.getDrops().clear();
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        UUID ownerId = SummonService.getOwnerOf(event.getEntity());
        // A mob that resolves to an owner but has no summon record is refused, which keeps stray
        // copies of summons out of the world.
        if (ownerId == null) {
            // A mob that resolves to an owner but isn't a known summon is refused.
            if (event.getEntity() instanceof Mob
                    && TargetGuard.resolveOwner(event.getEntity()) != null) {
                event.setCanceled(true);
            }
            return;
        }
        MinecraftServer server = event.getEntity().m_20194_();
        if (server == null) return;
        // An offline owner resolves to null, and such a summon is refused as well.
        ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
        // Only the summon its online owner currently tracks may join.
        if (owner != null && SummonService.isTracked(owner, event.getEntity())) return;
        // Any summon that isn't the one the owner currently tracks is cancelled, which stops
        // duplicates from joining.
        event.setCanceled(true);
    }

    /**
     * When the owner strikes a part of a multipart entity, an assisting summon
     * is steered to the living parent entity.
     */
    @SubscribeEvent
    public void onPlayerAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only hits on a part entity are handled here; whole entities are left to the summon's
        // normal assist behaviour.
        if (!(event.getTarget() instanceof PartEntity<?> part)) return;
        Entity struck = part.getParent();
        if (!(struck instanceof LivingEntity target) || !target.m_6084_()) return;
        Mob summon = SummonService.getActiveEntity(player);
        if (summon == null || !PetAi.behaviorOf(summon).assistsOwner()) return;
        // The target is set only when it differs, which avoids resetting target state that is
        // already correct.
        if (summon.m_5448_() != target) summon.m_6710_(target);
    }

    /** Summoned mobs never convert into other mobs. */
    @SubscribeEvent
    public void onConvert(LivingConversionEvent.Pre event) {
        if (SummonService.getOwnerOf(event.getEntity()) != null) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Clear every living summon before the server shuts down.
        SummonService.cleanupAll(event.getServer());
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        LivingEntity e = event.getEntity();
        // A dying summon downs its record.
        if (e.m_9236_().m_5776_()) return;
        UUID ownerId = SummonService.getOwnerOf(e);
        UUID monsterId = SummonService.getMonsterIdOf(e);
        if (ownerId == null || monsterId == null) return;
        MinecraftServer server = e.m_20194_();
        if (server == null) return;
        MonsterStorage storage = MonsterStorage.get(server);
        MonsterInstance m = storage.find(ownerId, monsterId);
        if (m == null) return;
        // Remember the entity's state before downing the record.
        if (e instanceof Mob mob) {
            // The state must be captured before the record is downed, because the entity is
            // removed afterwards.
            SummonService.remember(m, mob);
            storage.m_77762_();
        }
        ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
        if (owner != null) {
            markDowned(owner, storage, m);
        } else {
            // Owner offline: down the record without messaging anyone.
            m.setState(MonsterInstance.State.DOWNED);
            // This mirrors markDowned's timer but skips removing the entity and messaging, since
            // there is no online owner to address.
            m.setReviveAt(System.currentTimeMillis() + DOWNED_MS_PER_TIER * m.getTier());
            storage.m_77762_();
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Every server tick: keep each summon's targeting in line and run
        // trait follow-ups.
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            keepFriendly(player);
            Mob summon = SummonService.getActiveEntity(player);
            if (summon != null) {
                TraitEffects.tickFollowUp(summon);
            }
        }
        tick++;
        // The work below runs once every 20 ticks, so the per-pulse shares are applied once per
        // such pulse; for example 100 max HP with 0.04 restores 4 HP per pulse while resting.
        if (tick % 20 != 0) return;
        MonsterStorage storage = MonsterStorage.get(event.getServer());
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            for (MonsterInstance m : storage.getAll(player.m_20148_())) {
                // Monsters that aren't summoned get their mana refilled.
                if (m.getState() != MonsterInstance.State.SUMMONED
                        && m.getMana() < m.getMaxMana()) {
                    m.refillMana();
                    storage.m_77762_();
                }
                // Idle monsters with stored health regain some of it; once
                // full, the stored value is cleared.
                if (m.getState() == MonsterInstance.State.IDLE && m.getStoredHealth() >= 0f) {
                    float max = m.getEffectiveStat(MonsterInstance.Stat.HP);
                    float next = m.getStoredHealth() + max * REGEN_RESTING;
                    // Reaching or passing max clears the stored value instead of capping it, so a
                    // cleared record stands for full health.
                    if (next >= max) m.clearStoredHealth();
                    else m.setStoredHealth(next);
                    storage.m_77762_();
                }
                if (m.recoverIfReady()) {
                    m.clearStoredHealth();   // recovered to full, so stored health no longer applies
                    storage.m_77762_();
                    player.m_213846_(Component.m_237110_(
                            "msg.aldabex.recovered", m.getDisplayComponent())
                        .m_130940_(ChatFormatting.AQUA));
                }
            }
            // Refresh the owner's trait attribute bonuses against the current
            // summoned monster.
            TraitAttributes.syncOwner(player, storage.getSummoned(player.m_20148_()));
            Mob entity = SummonService.getActiveEntity(player);
            if (entity == null) {
                // The record still says SUMMONED but its entity is gone: down it.
                MonsterInstance ghost = storage.getSummoned(player.m_20148_());
                if (ghost != null) markDowned(player, storage, ghost);
                continue;
            }
            // The summon ended up in another level than its owner: remove it.
            if (entity.m_9236_() != player.m_9236_()) {
                entity.m_146870_();
                SummonService.cleanup(player);
                continue;
            }
            // Beyond 18 blocks the summon is teleported back next to its owner.
            if (entity.m_20270_(player) > LEASH_DISTANCE) {
                PetAi.teleportNear(entity, player);
            }
            // A summon never targets its own owner.
            if (entity.m_5448_() instanceof Player t
                    && t.m_20148_().equals(player.m_20148_())) {
                entity.m_6710_(null);
            }
            EntityQuirks.keepAwake(entity);
            MonsterInstance instance = storage.getSummoned(player.m_20148_());
            if (instance != null) {
                applyPeriodicTraits(player, entity, instance);   // regeneration / fire / owner heal
                regenerate(entity);
                // At least 1 mana is gained per pulse even when 2% of max mana rounds to zero, for
                // example max mana 20 gives 0.4, which rounds to 0 and is raised to 1.
                instance.addMana(Math.max(1, Math.round(instance.getMaxMana() * REGEN_MANA)));
                // Mirror the live HP into the record.
                instance.setStoredHealth(entity.m_21223_());
                // Periodically remember the full entity state.
                if (tick % 400 == 0) {
                    SummonService.remember(instance, entity);
                }
                storage.m_77762_();
            }
            // Push current summon state to the owner's HUD.
            SummonService.syncHud(player);
        }
    }

    /**
     * Moves an owner's record to DOWNED with a revive timer that grows with the
     * tier, removes the live entity and tells the owner how long it takes.
     */
    private void markDowned(ServerPlayer owner, MonsterStorage storage, MonsterInstance m) {
        m.setState(MonsterInstance.State.DOWNED);
        m.setReviveAt(System.currentTimeMillis() + DOWNED_MS_PER_TIER * m.getTier());
        storage.m_77762_();
        SummonService.removeEntity(owner);
        // With 60,000 ms per tier this is exactly the tier number, for example tier 3 gives 3
        // minutes.
        long minutes = (DOWNED_MS_PER_TIER * m.getTier()) / 60_000L;
        owner.m_213846_(Component.m_237110_(
                "msg.aldabex.downed", m.getDisplayComponent(), minutes)
            .m_130940_(ChatFormatting.RED));
        SummonService.syncHud(owner);
    }

    /**
     * Runs every tick: keeps the summon on a hostile target, and drops the
     * target (including brain memories) when it is the owner or one of the
     * owner's summons.
     */
    private void keepFriendly(ServerPlayer player) {
        Mob summon = SummonService.getActiveEntity(player);
        if (summon == null) return;
        // Point all Wither heads at the current target.
        focusWither(summon);
        keepWardenAbove(summon);
        // Runs every tick so a target set by vanilla AI is corrected before the summon can act on
        // it for long.
        LivingEntity target = summon.m_5448_();
        if (target == null) return;
        if (!isAlly(player, target)) {
            PetAi.forceTarget(summon, target);
        } else {
            // Vanilla target, brain attack, anger and roar memories and a Warden's anger are all
            // cleared; otherwise brain-driven mobs would keep attacking the ally.
            PetAi.clearTarget(summon);
            summon.m_6274_().m_21936_(MemoryModuleType.f_217782_);
        }
    }

    /** Refreshes a short-lived brain memory on a Warden summon. */
    private static void keepWardenAbove(Mob summon) {
        if (!(summon instanceof Warden)) return;
        // The memory expires after 100 ticks, so it has to be refreshed every tick to stay set.
        summon.m_6274_().m_21882_(
            MemoryModuleType.f_217770_,
            Unit.INSTANCE, 100L);
    }

    /** Points every Wither head at the Wither's live target, or clears them
     *  when it has none. No-op for other summons. */
    public static void focusWither(Mob summon) {
        if (!(summon instanceof WitherBoss wither)) return;
        LivingEntity target = wither.m_5448_();
        // Entity id 0 means no target for a Wither head, so a dead or absent target clears all
        // three heads; only heads whose id differs are rewritten.
        int targetId = target != null && target.m_6084_() ? target.m_19879_() : 0;
        for (int i = 0; i < 3; i++) {
            if (wither.m_31512_(i) != targetId) {
                wither.m_31454_(i, targetId);
            }
        }
    }

    private boolean isAlly(ServerPlayer owner, LivingEntity target) {
        // The owner counts as an ally, and so does any entity owned by the same player, including
        // other summons.
        if (target.m_20148_().equals(owner.m_20148_())) return true;
        UUID o = SummonService.getOwnerOf(target);
        return o != null && o.equals(owner.m_20148_());
    }

    /** While the owner's active summon is a Warden, this effect can't be
     *  applied to the owner. */
    @SubscribeEvent
    public void onEffect(MobEffectEvent.Applicable event) {
        if (event.getEffectInstance().m_19544_()
                != MobEffects.f_216964_) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Mob summon = SummonService.getActiveEntity(player);
        if (summon instanceof Warden) {
            event.setResult(Event.Result.DENY);
        }
    }

    /** Per-pulse trait effects: regeneration, fire immunity and healing the owner. */
    private void applyPeriodicTraits(ServerPlayer owner, Mob entity, MonsterInstance instance) {
        // Regeneration — steady heal scaled by rank.
        int regeneration = instance.getTraitRank(Traits.REGENERATION);
        // A rank below zero means the trait is absent; rank 0 already counts as having it.
        if (regeneration >= 0 && entity.m_21223_() < entity.m_21233_()) {
            float percentMax = TraitValues.scaled(0.01f, regeneration);
            // The scaled share is divided by three, so a 0.01 share on a 60 HP summon heals 0.2 HP
            // per pulse.
            entity.m_5634_(entity.m_21233_() * percentMax / 3f);
        }
        // Fire immunity at rank 2 or higher puts out fire.
        if (instance.getTraitRank(Traits.FIRE_IMMUNITY) >= 2 && entity.m_6060_()) {
            entity.m_20095_();
        }
        // Healer — periodically restores the owner's health (rank-tiered).
        int healer = instance.getTraitRank(Traits.HEALER);
        if (healer >= 0 && owner.m_21223_() < owner.m_21233_()) {
            int interval = healer >= 2 ? 5 : healer >= 1 ? 7 : 10;
            // Owner healing fires only on pulses whose whole-second tick count is a multiple of
            // the interval: every 10 seconds at rank 0, every 7 at rank 1, every 5 at rank 2 or
            // above.
            if ((entity.f_19797_ / 20) % interval == 0) owner.m_5634_(1f);
        }
    }

    /** Slowly restores a summon's health while it has no live target and
     *  hasn't been hurt by a mob recently. */
    private void regenerate(Mob entity) {
        if (entity.m_21223_() >= entity.m_21233_()) return;
        if (entity.m_5448_() != null && entity.m_5448_().m_6084_()) return;
        // Ticks since the last mob hurt must reach 100 (about five seconds at 20 ticks per second)
        // before passive regeneration resumes.
        if (entity.f_19797_ - entity.m_21213_() < COMBAT_GRACE_TICKS) return;
        entity.m_5634_(entity.m_21233_() * REGEN_SUMMONED);
    }

    /** Removes the summon when its owner logs out. */
    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        SummonService.cleanup(player);
    }
}
