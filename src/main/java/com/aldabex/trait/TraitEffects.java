/*
 * Forge event subscribers that turn the traits of summoned monsters into combat effects. Each
 * handler maps an entity to its stored MonsterInstance through resolve, which needs both
 * SummonService ids and the server's MonsterStorage; any other entity yields null and is skipped.
 * onHurt chains attacker offense, victim defense, then the owner-level rally and guardian
 * adjustments on one event amount. Swift strike is split in two: scheduleFollowUp writes a due
 * tick and target id into the mob's persistent data, and tickFollowUp consumes them once world
 * time reaches that tick. Rank scaling goes through TraitValues.scaled, and once-only or
 * in-progress state lives in persistent NBT tags.
 */
package com.aldabex.trait;

import com.aldabex.compat.ModCompat;
import com.aldabex.data.MonsterInstance;
import com.aldabex.data.MonsterStorage;
import com.aldabex.species.SpeciesDefinition;
import com.aldabex.species.SpeciesRegistry;
import com.aldabex.summon.SummonService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Forge event hooks that apply monster traits in combat.
 */
public class TraitEffects {

    // Base trait values
    private static final float SHARP_CLAWS = 0.15F;
    private static final float THICK_HIDE = 0.12F;
    private static final float PIERCING = 0.3F;
    private static final float EXECUTIONER = 0.5F;
    private static final float GIANT_SLAYER = 0.25F;
    private static final float RANGED_FOCUS = 0.25F;
    private static final float DEEP_DWELLER = 0.25F;
    private static final float NOCTURNAL = 0.15F;
    private static final float SWARM = 0.1F;
    private static final float SPELL_FOCUS = 0.2F;
    private static final float MAGIC_WARD = 0.3F;
    private static final float THORNS = 0.2F;
    private static final float GUARDIAN = 0.15F;
    private static final float RALLY = 0.08F;
    private static final float HEAVY_BLOW_CHANCE = 0.1F;
    private static final float VENOM_CHANCE = 0.25F;
    private static final float FROSTBITE_CHANCE = 0.25F;
    private static final float BURNING_CHANCE = 0.3F;
    private static final float SCAVENGER_CHANCE = 0.05F;

    // Structural constants
    private static final float HEAVY_BLOW_MULTIPLIER = 1.8F;
    private static final float EXECUTE_THRESHOLD = 0.3F;
    private static final float GIANT_RATIO = 2.0F;
    private static final double SWARM_RANGE = 12.0;
    private static final float UNDYING_HEAL = 0.3F;
    private static final float UNDYING_CHANCE = 0.2F;
    private static final String TAG_UNDYING_USED = "QmUndyingUsed";
    private static final float SWIFT_STRIKE_CHANCE = 0.25F;
    private static final int FOLLOW_UP_DELAY = 5;
    private static final String TAG_FOLLOW_UP_AT = "QmFollowUpAt";
    private static final String TAG_FOLLOW_UP_TARGET = "QmFollowUpTarget";
    private static final String TAG_IN_FOLLOW_UP = "QmInFollowUp";

    @SubscribeEvent
    public void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        // All handlers that change state skip the client side, so effects run once, on the server.
        if (victim.m_9236_().m_5776_())
            return;
        Entity attacker = event.getSource().m_7639_();

        // Offense runs before defense, so when a monster hits a monster the defender's reduction
        // applies to the already boosted amount.
        MonsterInstance atk = resolve(attacker);
        if (atk != null && attacker instanceof LivingEntity la)
            applyOffense(event, atk, la);

        MonsterInstance def = resolve(victim);
        if (def != null)
            applyDefense(event, def);

        // Rally and guardian act on the player's own hits and hits taken, after any monster
        // adjustments above.
        if (attacker instanceof ServerPlayer p)
            applyRally(event, p);
        if (victim instanceof ServerPlayer p)
            applyGuardian(event, p);
    }

    // OFFENSE applied by the attacking monster.

    private void applyOffense(LivingHurtEvent event, MonsterInstance mi, LivingEntity self) {
        LivingEntity victim = event.getEntity();
        DamageSource src = event.getSource();
        float amount = event.getAmount();
        // Bonuses are summed and applied as one multiplier; for example SHARP_CLAWS rank 0 (0.15)
        // plus EXECUTIONER rank 1 (0.5 × 1.65 = 0.825) gives 0.975, turning 10 damage into 19.75.
        float bonus = 0;

        bonus += bonusOf(mi, Traits.SHARP_CLAWS, SHARP_CLAWS);

        // Executioner applies at or below 30% health; a victim with max 20 qualifies at 6 or less.
        if (victim.m_21223_() <= victim.m_21233_() * EXECUTE_THRESHOLD)
            bonus += bonusOf(mi, Traits.EXECUTIONER, EXECUTIONER);

        // Giant slayer needs the victim's max health to be at least twice the attacker's.
        if (victim.m_21233_() >= self.m_21233_() * GIANT_RATIO)
            bonus += bonusOf(mi, Traits.GIANT_SLAYER, GIANT_SLAYER);

        if (src.m_269533_(DamageTypeTags.f_268524_))
            bonus += bonusOf(mi, Traits.RANGED_FOCUS, RANGED_FOCUS);

        // Only counts while ModCompat.ironsSpells() is false, the same case in which TraitInfo
        // picks the .alt description.
        if (isMagic(src) && !ModCompat.ironsSpells())
            bonus += bonusOf(mi, Traits.SPELL_FOCUS, SPELL_FOCUS);

        if (isNight(self))
            bonus += bonusOf(mi, Traits.NOCTURNAL, NOCTURNAL);

        // Unregistered species resolve to tier 0 and never qualify.
        if (resolveTier(victim) >= 5)
            bonus += bonusOf(mi, Traits.DEEP_DWELLER, DEEP_DWELLER);

        if (hasNearbyAlly(self))
            bonus += bonusOf(mi, Traits.SWARM, SWARM);

        // Armor penetration scales with the victim's armor.
        int pierce = mi.getTraitRank(Traits.PIERCING);
        if (pierce >= 0) {
            // Each armor point adds 0.04 × ignore to the bonus; rank 2 gives ignore 0.3 × 2.15 =
            // 0.645, so armor 10 adds 0.258.
            float ignore = Math.min(0.9F, TraitValues.scaled(PIERCING, pierce));
            float armor = victim.m_21230_();
            if (armor > 0)
                bonus += armor * 0.04F * ignore;
        }

        amount *= (1.0F + bonus);

        int blow = mi.getTraitRank(Traits.HEAVY_BLOW);
        // The chance is capped at 0.5 and the 1.8× is applied after the summed bonus; rank 2 rolls
        // against 0.1 × 2.15 = 0.215.
        if (blow >= 0 && self.m_217043_().m_188501_() < Math.min(0.5F, TraitValues.scaled(HEAVY_BLOW_CHANCE, blow)))
            amount *= HEAVY_BLOW_MULTIPLIER;

        event.setAmount(amount);
        // On-hit effects and the follow-up are attempted on every monster hit, whatever the final
        // amount.
        applyOnHitEffects(mi, self, victim);
        scheduleFollowUp(mi, self, victim);
    }

    /**
     * The swift-strike follow-up is deferred by a few ticks; tickFollowUp
     * re-checks that the target is still alive and reachable.
     */
    private void scheduleFollowUp(MonsterInstance mi, LivingEntity self, LivingEntity victim) {
        int rank = mi.getTraitRank(Traits.SWIFT_STRIKE);
        // Only Mob attackers have the persistent data and attack call the follow-up uses.
        if (rank < 0 || !(self instanceof Mob mob))
            return;
        CompoundTag data = mob.getPersistentData();
        // Refuses while a follow-up attack is running, so the follow-up's own hit cannot schedule
        // another, and while one is already pending.
        if (data.m_128471_(TAG_IN_FOLLOW_UP) || data.m_128441_(TAG_FOLLOW_UP_AT))
            return;
        if (!roll(self, SWIFT_STRIKE_CHANCE, rank))
            return;
        // Due tick is current game time plus 5; the target is stored by its int entity id and
        // looked up again later.
        data.m_128356_(TAG_FOLLOW_UP_AT, mob.m_9236_().m_46467_() + FOLLOW_UP_DELAY);
        data.m_128405_(TAG_FOLLOW_UP_TARGET, victim.m_19879_());
    }

    /**
     * Runs the pending swift-strike follow-up once its tick arrives, verifying
     * the target is still alive and within reach.
     */
    public static void tickFollowUp(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        if (!data.m_128441_(TAG_FOLLOW_UP_AT))
            return;
        if (mob.m_9236_().m_46467_() < data.m_128454_(TAG_FOLLOW_UP_AT))
            return;
        int targetId = data.m_128451_(TAG_FOLLOW_UP_TARGET);
        // Both tags are cleared before any check, so a follow-up that fails a check is dropped,
        // not retried.
        data.m_128473_(TAG_FOLLOW_UP_AT);
        data.m_128473_(TAG_FOLLOW_UP_TARGET);
        if (!mob.m_6084_())
            return;
        Entity found = mob.m_9236_().m_6815_(targetId);
        if (!(found instanceof LivingEntity target) || !target.m_6084_())
            return;
        // Follow-ups never hit players or other summoned entities.
        if (target instanceof Player || SummonService.getOwnerOf(target) != null)
            return;
        // With both widths 0.6 this is 0.6 × 2 × 0.6 × 2 + 0.6 = 2.04, compared with the value
        // m_20280_ returns for the target.
        double reach = mob.m_20205_() * 2.0 * mob.m_20205_() * 2.0 + target.m_20205_();
        if (mob.m_20280_(target) > reach)
            return;
        if (mob.m_21051_(Attributes.f_22281_) == null)
            return;
        // The flag is reset in finally so an exception in the attack cannot leave the mob unable
        // to schedule further follow-ups.
        data.m_128379_(TAG_IN_FOLLOW_UP, true);
        try {
            mob.m_7327_(target);
            mob.m_6674_(InteractionHand.MAIN_HAND);
        } finally {
            data.m_128379_(TAG_IN_FOLLOW_UP, false);
        }
    }

    private void applyOnHitEffects(MonsterInstance mi, LivingEntity self, LivingEntity victim) {
        // Venom lasts 100 ticks with amplifier 1 at ranks 0–1 and 2 from rank 2; frostbite lasts
        // 80 or 120 ticks; burning sets 3, 5 or 7.
        int venom = mi.getTraitRank(Traits.VENOM);
        if (venom >= 0 && roll(self, VENOM_CHANCE, venom))
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, venom >= 2 ? 2 : 1));

        int frost = mi.getTraitRank(Traits.FROSTBITE);
        if (frost >= 0 && roll(self, FROSTBITE_CHANCE, frost))
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, frost >= 2 ? 120 : 80, frost >= 1 ? 1 : 0));

        int burn = mi.getTraitRank(Traits.BURNING_TOUCH);
        if (burn >= 0 && roll(self, BURNING_CHANCE, burn))
            victim.m_20254_(burn >= 2 ? 7 : burn >= 1 ? 5 : 3);
    }

    // DEFENSE applied by the monster being attacked.

    private void applyDefense(LivingHurtEvent event, MonsterInstance mi) {
        DamageSource src = event.getSource();
        // Reductions are summed and capped at 0.8, so at least 20% always gets through; THICK_HIDE
        // rank 2 (0.258) plus MAGIC_WARD rank 0 (0.3) cuts 10 damage to 4.42.
        float cut = 0;

        cut += bonusOf(mi, Traits.THICK_HIDE, THICK_HIDE);
        if (isMagic(src))
            cut += bonusOf(mi, Traits.MAGIC_WARD, MAGIC_WARD);
        if (src.m_269533_(DamageTypeTags.f_268745_)) {
            int fire = mi.getTraitRank(Traits.FIRE_IMMUNITY);
            if (fire >= 1)
                cut += 0.3F;
        }

        // Steadfast at rank 1+ also reduces incoming damage, on top of its
        // knockback resistance.
        int steadfast = mi.getTraitRank(Traits.STEADFAST);
        if (steadfast >= 1)
            cut += steadfast >= 2 ? 0.1F : 0.05F;

        LivingEntity self = event.getEntity();
        // NOCTURNAL gives the same scaled value as a reduction here as it gives as a bonus on
        // offense.
        if (isNight(self))
            cut += bonusOf(mi, Traits.NOCTURNAL, NOCTURNAL);
        // The 0.08 is flat, only from rank 2, and not scaled by rank.
        if (mi.getTraitRank(Traits.COLD_BLOOD) >= 2)
            cut += 0.08F;

        if (cut > 0)
            event.setAmount(event.getAmount() * (1.0F - Math.min(0.8F, cut)));
    }

    /**
     * RALLY: the summoner deals more damage while a monster is summoned.
     */
    private void applyRally(LivingHurtEvent event, ServerPlayer player) {
        // Applies to every hit the player deals while any monster is summoned, regardless of
        // distance; rank 0 adds 8%.
        MonsterInstance mi = summonedOf(player);
        if (mi == null)
            return;
        float bonus = bonusOf(mi, Traits.RALLY, RALLY);
        if (bonus > 0)
            event.setAmount(event.getAmount() * (1.0F + bonus));
    }

    /**
     * GUARDIAN diverts a share of the owner's incoming damage onto their
     * active monster.
     */
    private void applyGuardian(LivingHurtEvent event, ServerPlayer player) {
        MonsterInstance mi = summonedOf(player);
        if (mi == null)
            return;
        float share = bonusOf(mi, Traits.GUARDIAN, GUARDIAN);
        if (share <= 0)
            return;
        Mob mob = SummonService.getActiveEntity(player);
        if (mob == null || !mob.m_6084_())
            return;
        // With 20 incoming and GUARDIAN rank 1 (0.15 × 1.65 = 0.2475), the monster takes 4.95 and
        // the player 15.05.
        float taken = event.getAmount() * share;
        event.setAmount(event.getAmount() - taken);
        // A lethal share kills through normal damage so death events fire; a smaller one lowers
        // health.
        if (taken >= mob.m_21223_())
            mob.m_6469_(mob.m_269291_().m_269264_(), Float.MAX_VALUE);
        else
            mob.m_21153_(mob.m_21223_() - taken);
    }

    // THORNS reflects a share of the damage taken back to non-player attackers.

    @SubscribeEvent
    public void onDamage(LivingDamageEvent event) {
        // Reflects a share of the amount carried by this later damage event, not the raw hit; 10
        // damage at rank 1 returns 10 × 0.2 × 1.65 = 3.3.
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_())
            return;
        MonsterInstance mi = resolve(victim);
        if (mi == null)
            return;
        int rank = mi.getTraitRank(Traits.THORNS);
        if (rank < 0)
            return;
        // Non-living sources and players are never hit back.
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker) || attacker instanceof Player)
            return;
        float back = event.getAmount() * TraitValues.scaled(THORNS, rank);
        if (back > 0)
            attacker.m_6469_(victim.m_269291_().m_269374_(victim), back);
    }

    // Immunity traits cancel matching damage before it is applied.

    @SubscribeEvent
    public void onAttack(LivingAttackEvent event) {
        // Cancelling here stops the hit before onHurt, so immune damage never reaches the offense
        // or defense code; any rank, including 0, grants immunity.
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_())
            return;
        MonsterInstance mi = resolve(victim);
        if (mi == null)
            return;
        DamageSource src = event.getSource();
        if (mi.getTraitRank(Traits.FIRE_IMMUNITY) >= 0 && src.m_269533_(DamageTypeTags.f_268745_)) {
            event.setCanceled(true);
            return;
        }
        if (mi.getTraitRank(Traits.COLD_BLOOD) >= 0 && src.m_269533_(DamageTypeTags.f_268419_)) {
            event.setCanceled(true);
            return;
        }
        if (mi.getTraitRank(Traits.AQUATIC) >= 0 && src.m_276093_(DamageTypes.f_268722_))
            event.setCanceled(true);
    }

    // Immunity traits deny the matching effects before they land.

    @SubscribeEvent
    public void onEffect(MobEffectEvent.Applicable event) {
        // Denial via result prevents the effect from being applied at all.
        LivingEntity target = event.getEntity();
        if (target.m_9236_().m_5776_())
            return;
        MonsterInstance mi = resolve(target);
        if (mi == null)
            return;
        MobEffect effect = event.getEffectInstance().m_19544_();
        if (mi.getTraitRank(Traits.POISON_IMMUNITY) >= 0
                && (effect == MobEffects.f_19614_ || effect == MobEffects.f_19615_)) {
            event.setResult(Event.Result.DENY);
            // Rank 1 heals 1.0 and rank 2 or higher 2.0 each time a matching effect is denied.
            int poison = mi.getTraitRank(Traits.POISON_IMMUNITY);
            // Higher ranks also heal the monster a little.
            if (poison >= 1)
                target.m_5634_(poison >= 2 ? 2.0F : 1.0F);
            return;
        }
        // This is the same effect FROSTBITE applies, so a monster with COLD_BLOOD rank 1 or higher
        // ignores frostbite hits.
        if (mi.getTraitRank(Traits.COLD_BLOOD) >= 1 && effect == MobEffects.f_19597_)
            event.setResult(Event.Result.DENY);
    }

    // UNDYING fires at highest priority, cancelling the death so subscribers
    // that clean up the killed monster never run.

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_())
            return;
        MonsterInstance mi = resolve(victim);
        if (mi == null)
            return;
        int rank = mi.getTraitRank(Traits.UNDYING);
        // The used flag is never cleared here, so undying can trigger at most once per entity.
        if (rank < 0 || victim.getPersistentData().m_128471_(TAG_UNDYING_USED))
            return;
        if (!roll(victim, UNDYING_CHANCE, rank))
            return;
        // Health is set to 30% of max; a monster with max 40 comes back at 12.
        event.setCanceled(true);
        victim.m_21153_(victim.m_21233_() * UNDYING_HEAL);
        victim.getPersistentData().m_128379_(TAG_UNDYING_USED, true);
        victim.m_20095_();
    }

    @SubscribeEvent
    public void onFall(LivingFallEvent event) {
        // Any FLIGHT rank cancels the whole fall event, with no client-side check.
        MonsterInstance mi = resolve(event.getEntity());
        if (mi != null && mi.getTraitRank(Traits.FLIGHT) >= 0)
            event.setCanceled(true);
    }

    // SCAVENGER has a small chance to duplicate the victim's loot.

    @SubscribeEvent
    public void onDrops(LivingDropsEvent event) {
        // The killer is the damage source's entity, so a monster's kill is credited through the
        // same resolve lookup.
        Entity killer = event.getSource().m_7639_();
        MonsterInstance mi = resolve(killer);
        if (mi == null)
            return;
        int rank = mi.getTraitRank(Traits.SCAVENGER);
        // One roll decides for all drops together; rank 2 rolls against 0.05 × 2.15 = 0.1075.
        if (rank < 0 || !roll(event.getEntity(), SCAVENGER_CHANCE, rank))
            return;
        // Copies go into a separate list and are added after the loop, so the drop collection is
        // not changed while it is being iterated.
        List<ItemEntity> extra = new ArrayList<>();
        for (ItemEntity drop : event.getDrops()) {
            ItemStack copy = drop.m_32055_().m_41777_();
            // Empty stacks are not duplicated.
            if (copy.m_41619_())
                continue;
            extra.add(new ItemEntity(drop.m_9236_(), drop.m_20185_(), drop.m_20186_(), drop.m_20189_(), copy));
        }
        event.getDrops().addAll(extra);
    }

    // Helpers.

    /** Rank-scaled value of a trait, or 0 when the monster lacks it. */
    private static float bonusOf(MonsterInstance mi, ResourceLocation trait, float base) {
        int rank = mi.getTraitRank(trait);
        return rank < 0 ? 0.0F : TraitValues.scaled(base, rank);
    }

    /**
     * Chance is capped at 0.9, so a trait never triggers with certainty.
     */
    private static boolean roll(LivingEntity entity, float base, int rank) {
        return entity.m_217043_().m_188501_() < Math.min(0.9F, TraitValues.scaled(base, rank));
    }

    private static boolean isMagic(DamageSource src) {
        return src.m_276093_(DamageTypes.f_268515_) || src.m_276093_(DamageTypes.f_268530_);
    }

    private static boolean isNight(LivingEntity entity) {
        return !entity.m_9236_().m_46461_();
    }

    private static boolean hasNearbyAlly(LivingEntity self) {
        // The ally is the owning player: true only when the owner is found in the mob's level and
        // is within 12 blocks (squared distance under 144).
        UUID ownerId = SummonService.getOwnerOf(self);
        if (ownerId == null)
            return false;
        Player owner = self.m_9236_().m_46003_(ownerId);
        return owner != null && self.m_20280_(owner) < SWARM_RANGE * SWARM_RANGE;
    }

    private static int resolveTier(LivingEntity entity) {
        // The species is found by the entity type's registry key; 0 when no definition is
        // registered.
        SpeciesDefinition def = SpeciesRegistry.peek(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()));
        return def == null ? 0 : def.tier;
    }

    private static MonsterInstance summonedOf(ServerPlayer player) {
        // Looks up the player's summoned monster in the server-wide storage by player UUID.
        return MonsterStorage.get(player.f_8924_).getSummoned(player.m_20148_());
    }

    /** Looks up the stored monster behind a summoned entity, or null if it is not one. */
    private static MonsterInstance resolve(Entity entity) {
        if (entity == null)
            return null;
        UUID ownerId = SummonService.getOwnerOf(entity);
        UUID monsterId = SummonService.getMonsterIdOf(entity);
        // Needs both an owner id and a monster id; an entity with only one is treated as not
        // summoned.
        if (ownerId == null || monsterId == null)
            return null;
        MinecraftServer server = entity.m_20194_();
        if (server == null)
            return null;
        return MonsterStorage.get(server).find(ownerId, monsterId);
    }
}
