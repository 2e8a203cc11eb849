package com.aldabex.summon;

import com.aldabex.AldabexMonsters;
import com.aldabex.arena.ArenaService;
import com.aldabex.compat.IronsSpells;
import com.aldabex.compat.ModCompat;
import com.aldabex.data.Behavior;
import com.aldabex.data.MonsterInstance;
import com.aldabex.data.MonsterStorage;
import com.aldabex.spell.SpellExclusions;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

/** On a summoned mob: a follow-the-owner goal, behaviour-driven fleeing and fighting, and target goals that
 *  keep a pet loyal — it never keeps a player or a pet of the same owner as its target, defends itself and
 *  assists its owner's combat. Pets of other owners stay valid targets. */
public class PetAi {

    private static final int STUCK_LIMIT = 3;

    private PetAi() {}

    /** Apply the full pet AI to a freshly-spawned (or re-synced) summon. */
    public static void apply(Mob mob, ServerPlayer owner) {
        try {
            GoalSelector goals = mob.f_21345_;
            GoalSelector targets = mob.f_21346_;

            // Goal selector — movement, attack, loyalty, idle.
            // PRIORITY 0: behaviour enforcer — drops any target the behaviour forbids.
            goals.m_25352_(0, new BehaviorEnforcerGoal(mob, owner.m_20148_()));
            if (mob instanceof PathfinderMob p) {
                goals.m_25352_(0, new FollowOwnerGoal(p, owner.m_20148_()));
                goals.m_25352_(1, new FleeGoal(p, owner.m_20148_())); // cowardly pets run from their attackers
                // Vanilla melee for pets that have an attack-damage attribute.
                if (p.m_21051_(Attributes.f_22281_) != null) {
                    goals.m_25352_(4, new PetMeleeAttackGoal(p));
                }
            }
            // Part-strike: hit multipart targets (dragons etc.) at their body part.
            goals.m_25352_(0, new PartStrikeGoal(mob, owner.m_20148_()));
            // Iron's Spells: pets cast their spells at foes in range (only when the mod is present).
            if (ModCompat.ironsSpells()) {
                goals.m_25352_(2, new SpellCastGoal(mob, owner.m_20148_()));
            }
            goals.m_25352_(6, new LookAtPlayerGoal(mob, Player.class, 8f));
            goals.m_25352_(7, new RandomLookAroundGoal(mob));

            // Target selector — who it fights back / assists.
            // PRIORITY 0: self-defence — fight whoever is actively hurting it.
            targets.m_25352_(0, new SelfDefenseGoal(mob, owner.m_20148_()));
            targets.m_25352_(1, new OwnerHurtByTargetGoal(mob, owner.m_20148_()));
            targets.m_25352_(2, new OwnerHurtTargetGoal(mob, owner.m_20148_()));
        } catch (Exception e) {
            AldabexMonsters.LOGGER.warn("Failed to override mob AI: {}", e.toString());
        }
    }

    /** Force aggro onto {@code target} — sets vanilla's target AND writes the brain memories that brain-driven
     *  mobs such as the Warden key off, and angers a Warden at the target. */
    public static void forceTarget(Mob mob, LivingEntity target) {
        if (mob == null || target == null || !target.m_6084_()) return;
        // The target is set only when it changes, so the change event does not fire again every
        // tick for the same target.
        if (mob.m_5448_() != target) mob.m_6710_(target); // fires LivingChangeTargetEvent
        Brain<?> brain = mob.m_6274_();
        // Both the entity and its UUID are written, so brain-driven mobs such as the Warden, which
        // key off these memories rather than the plain target, follow the forced target too.
        brain.m_21879_(MemoryModuleType.f_26372_, target);
        brain.m_21879_(MemoryModuleType.f_26334_, target.m_20148_());
        if (mob instanceof Warden w) {
            // Angers the Warden at the target by 20 in one step, on top of setting its target.
            w.m_219387_(target, 20, false);
        }
    }

    /** Drops the target and undoes what {@link #forceTarget} wrote: the target and anger memories, and a
     *  Warden's anger. Brain-driven mobs that re-read them would otherwise take the target straight back. */
    static void clearTarget(Mob mob) {
        LivingEntity target = mob.m_5448_();
        mob.m_6710_(null);
        mob.m_6274_().m_21936_(MemoryModuleType.f_26372_);
        mob.m_6274_().m_21936_(MemoryModuleType.f_26334_);
        if (mob instanceof Warden w && target != null) w.m_219428_(target);
    }

    // ── Behaviour ──────────────────────────────────────────────────────────────
    /** A summon's DNA behaviour, or GUARD if it can't be resolved. Inside an arena match it's forced to
     *  GUARD. */
    static Behavior behaviorOf(Mob mob) {
        MinecraftServer server = mob.m_9236_().m_7654_();
        UUID ownerId = SummonService.getOwnerOf(mob);
        UUID monsterId = SummonService.getMonsterIdOf(mob);
        // Any missing link resolves to GUARD rather than null, so callers can call behaviour
        // methods without a null check. On the client the server is null, which also gives GUARD.
        if (server == null || ownerId == null || monsterId == null) return Behavior.GUARD;
        // The arena rule comes before the storage lookup, so a stored behaviour is ignored for the
        // whole match.
        if (ArenaService.inMatch(ownerId)) return Behavior.GUARD;
        MonsterInstance m = MonsterStorage.get(server).find(ownerId, monsterId);
        return m == null ? Behavior.GUARD : m.getBehavior();
    }

    /** Highest priority: scrubs any target the behaviour forbids whenever it is checked, even when other goals
     *  or the mob's stock AI picked it up. A behaviour that may not take targets drops every target, a
     *  DEFENSIVE pet keeps only its attacker, and players and pets of the same owner are always dropped. */
    private static class BehaviorEnforcerGoal extends Goal {
        private final Mob mob;
        private final UUID ownerId;

        BehaviorEnforcerGoal(Mob mob, UUID ownerId) {
            this.mob = mob;
            this.ownerId = ownerId;
            m_7021_(EnumSet.noneOf(Goal.Flag.class));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = mob.m_5448_();
            if (target == null) return false;
            Behavior b = behaviorOf(mob);
            // The order matters: the behaviour rule comes first, so a pet that may not take
            // targets drops even a kin or non-player target before the later checks run.
            if (!b.canAcquireTarget()) { clearTarget(mob); return false; }                 // this behaviour never fights
            if (b == Behavior.DEFENSIVE && target != mob.m_21188_()) { clearTarget(mob); return false; } // only its attacker
            if (target instanceof Player) { clearTarget(mob); return false; }
            UUID other = SummonService.getOwnerOf(target);
            // The target is dropped only when it has an owner that matches this pet's owner; an
            // unowned mob or a pet of another owner stays a valid target.
            if (other != null && other.equals(ownerId)) clearTarget(mob); // kin pet of the same owner
            // The check does its work as a side effect and always reports false, so it never takes
            // a flag and runs every time the selector polls it, even while other goals hold MOVE
            // or LOOK.
            return false; // never runs — the check itself does the work
        }
    }

    /** Resolve the persistent instance behind a summoned mob (null on the client or if it can't be found). */
    static MonsterInstance instanceOf(Mob mob) {
        MinecraftServer server = mob.m_9236_().m_7654_();
        UUID ownerId = SummonService.getOwnerOf(mob);
        UUID monsterId = SummonService.getMonsterIdOf(mob);
        if (server == null || ownerId == null || monsterId == null) return null;
        return MonsterStorage.get(server).find(ownerId, monsterId);
    }

    // ── Part-strike ────────────────────────────────────────────────────────────

    /**
     * A plain melee hit can't reach the body of a multipart mob such as the Ender Dragon (its segments are
     * {@link net.minecraftforge.entity.PartEntity}s), so the pet strikes the in-reach segment nearest itself,
     * dealing its own attack damage. Only pets that assist their owner, or whose attacker the target is,
     * strike. No-op for non-multipart targets.
     */
    private static class PartStrikeGoal extends Goal {
        private static final int INTERVAL = 20;     // ~1 hit per second
        private static final double REACH_BONUS = 1.5D;
        private final Mob mob;
        private final UUID ownerId;
        private int cooldown;

        PartStrikeGoal(Mob mob, UUID ownerId) {
            this.mob = mob;
            this.ownerId = ownerId;
            m_7021_(EnumSet.noneOf(Goal.Flag.class)); // never lock another goal
        }

        @Override
        public boolean m_8036_() {
            // The cooldown only counts down on checks that reach this line, so the gap is measured
            // in selector checks and may run longer than INTERVAL ticks.
            if (cooldown > 0) { cooldown--; return false; }
            LivingEntity target = mob.m_5448_();
            if (target == null || !target.m_6084_() || !target.isMultipartEntity()) return false;
            // Only pets that assist the owner, or that were hurt by this target, strike it.
            if (!behaviorOf(mob).assistsOwner() && mob.m_21188_() != target) return false;

            PartEntity<?>[] parts = target.getParts();
            if (parts == null) return false;
            PartEntity<?> closest = null;
            double best = Double.MAX_VALUE;
            for (PartEntity<?> part : parts) {
                if (part == null) continue;
                // Reach: the pet's body plus the segment's, with a small bonus so it engages like melee.
                double reach = mob.m_20205_() + part.m_20205_() + REACH_BONUS;
                double d = part.m_20280_(mob);
                if (d <= reach * reach && d < best) { best = d; closest = part; }
            }
            if (closest == null) return false;

            Player owner = mob.m_9236_().m_46003_(ownerId);
            // An owner who is offline or in another level means no strike, because the damage
            // source needs the owner as the attacker.
            if (owner == null) return false;

            AttributeInstance attr = mob.m_21051_(Attributes.f_22281_);
            // A pet without an attack-damage attribute still strikes for 1; a value of zero or
            // below cancels the strike before the swing.
            float damage = attr == null ? 1f : (float) attr.m_22135_();
            if (damage <= 0f) return false;

            mob.m_6674_(InteractionHand.MAIN_HAND);
            mob.m_21563_().m_24946_(closest.m_20185_(), closest.m_20186_(), closest.m_20189_());

            // Route the blow to the PartEntity, attributed to the owner.
            closest.m_6469_(mob.m_269291_().m_269075_(owner), damage);

            // The cooldown is set only after an actual hit. A check that finds no segment in reach
            // returns early and tries again on the next check.
            cooldown = INTERVAL;
            return false; // a one-shot per check
        }
    }

    // ── Spell casting (Iron's Spells) ──────────────────────────────────────────

    /** A pet casts its spells at foes: each spell waits out its own cooldown; it only fires at a valid target
     *  it can see within range, pays the mana cost from the pet's pool and backs off while mana is short.
     *  Gated on Iron's Spells — without the mod this goal never registers, so summons stay melee-only. */
    private static class SpellCastGoal extends Goal {
        private static final double RANGE = 20D;
        private static final int GLOBAL_GAP = 10;   // ~0.5s between any two casts
        private static final int RETRY_GAP = 40;    // off cooldown but the cast failed → retry later
        private static final int MANA_WAIT = 20;    // per-spell back-off while mana-starved

        private final Mob mob;
        private final UUID ownerId;
        /**
         * Holds each spell's own next-try game time. The map lives as long as this goal, so
         * cooldowns do not survive a fresh apply.
         */
        private final Map<ResourceLocation, Long> readyAt = new HashMap<>(); // per-spell next-try gametime
        private long nextCast;

        SpellCastGoal(Mob mob, UUID ownerId) {
            this.mob = mob;
            this.ownerId = ownerId;
            m_7021_(EnumSet.noneOf(Goal.Flag.class)); // never lock the attack/follow goals
        }

        @Override
        public boolean m_8036_() {
            try { tryCast(); } catch (Exception e) { AldabexMonsters.LOGGER.warn("[Aldabex Monsters] spell AI error: {}", e.toString()); }
            return false; // never runs — the check itself does the work
        }

        private void tryCast() {
            long now = mob.m_9236_().m_46467_();
            // Every spell honours the global gap, so even two ready spells are cast at least
            // GLOBAL_GAP ticks apart.
            if (now < nextCast) return;
            if (!behaviorOf(mob).canAcquireTarget()) return; // a pet that may not take targets never casts
            LivingEntity target = mob.m_5448_();
            if (target == null || !target.m_6084_() || target == mob) return;
            if (target instanceof Player) return;
            UUID other = SummonService.getOwnerOf(target);
            if (other != null && other.equals(ownerId)) return;             // never cast at a pet of the same owner
            // The range is compared squared: 20 blocks gives a limit of 400.
            if (mob.m_20280_(target) > RANGE * RANGE) return;
            if (!mob.m_21574_().m_148306_(target)) return;

            MonsterInstance m = instanceOf(mob);
            if (m == null || m.getSpells().isEmpty()) return;
            int spellLevel = m.getSpellLevel();
            for (ResourceLocation id : m.getSpells()) {
                if (SpellExclusions.isExcluded(id)) continue;
                Long ready = readyAt.get(id);
                // A spell with no entry has never been tried and counts as ready.
                if (ready != null && now < ready) continue;              // still on its own cooldown
                int cost = IronsSpells.manaCost(id, spellLevel);
                // When mana is short, only this spell backs off; a cheaper spell later in the list
                // may still cast on the same check.
                if (m.getMana() < cost) { readyAt.put(id, now + MANA_WAIT); continue; } // not enough mana
                faceTarget(target);
                if (IronsSpells.cast(mob, id, spellLevel)) {
                    // Mana is spent only after a cast succeeds. The storage is then marked dirty
                    // so the lowered mana pool is saved.
                    m.spendMana(cost);
                    markDirty(mob);
                    readyAt.put(id, now + IronsSpells.cooldownTicks(id));
                    nextCast = now + GLOBAL_GAP;
                    return;                                              // one cast per check
                }
                // A declined cast delays only this spell by RETRY_GAP ticks, and the loop moves on
                // to the next spell.
                readyAt.put(id, now + RETRY_GAP);                        // off cooldown but declined to cast
            }
        }

        private void markDirty(Mob mob) {
            MinecraftServer server = mob.m_9236_().m_7654_();
            if (server != null) MonsterStorage.get(server).m_77762_();
        }

        /** Turn the caster toward its target so the cast lands on it. */
        private void faceTarget(LivingEntity target) {
            double dx = target.m_20185_() - mob.m_20185_(), dz = target.m_20189_() - mob.m_20189_();
            double dy = target.m_20188_() - mob.m_20188_();
            double flat = Math.sqrt(dx * dx + dz * dz);
            // The -90 lines up Minecraft's yaw, where 0 faces +Z, with atan2's zero along +X. For
            // a target due east (dx>0, dz=0) the result is -90.
            float yaw = (float) (Mth.m_14136_(dz, dx) * (180D / Math.PI)) - 90f;
            // The pitch is negated because in Minecraft a positive pitch looks down; a target
            // above the caster gives a negative pitch.
            float pitch = (float) -(Mth.m_14136_(dy, flat) * (180D / Math.PI));
            mob.m_146922_(yaw);
            // Body and head rotation are set along with the entity yaw, so the mob does not turn
            // back to its old facing before the cast aims.
            mob.f_20883_ = yaw;
            mob.f_20885_ = yaw;
            mob.m_146926_(pitch);
            mob.m_21563_().m_24960_(target, 30f, 30f);
        }
    }

    // ── Goals ──────────────────────────────────────────────────────────────────

    /** Stock melee attack at the pet's current target. */
    private static class PetMeleeAttackGoal extends MeleeAttackGoal {
        /**
         * Speed factor 1.2. The true flag keeps the pet chasing even when it cannot see the
         * target.
         */
        PetMeleeAttackGoal(PathfinderMob mob) { super(mob, 1.2D, true); }
    }

    /** Pets whose behaviour flees run away from whatever threatens them until they reach the chosen spot. */
    private static class FleeGoal extends Goal {
        private static final double DETECT_RANGE = 12D;
        private final PathfinderMob mob;
        private final UUID ownerId;
        private Vec3 destination;

        FleeGoal(PathfinderMob mob, UUID ownerId) {
            this.mob = mob;
            this.ownerId = ownerId;
            m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        /** The mob threatening this pet: its recent attacker in range, else any mob in range that targets it
         *  and isn't a pet of the same owner. */
        private LivingEntity threat() {
            LivingEntity attacker = mob.m_21188_();
            // The recent attacker wins if it is alive and within 12 blocks (squared limit 144);
            // only otherwise is the area scanned.
            if (attacker != null && attacker.m_6084_() && mob.m_20280_(attacker) < DETECT_RANGE * DETECT_RANGE) return attacker;
            List<Mob> near = mob.m_9236_().m_45976_(Mob.class, mob.m_20191_().m_82400_(DETECT_RANGE));
            for (Mob other : near) {
                if (other == mob) continue;
                UUID otherOwner = SummonService.getOwnerOf(other);
                if (otherOwner != null && otherOwner.equals(ownerId)) continue;          // a kin pet
                if (other.m_5448_() == mob) return other;                                // tracking this pet
            }
            return null;
        }

        @Override
        public boolean m_8036_() {
            if (!behaviorOf(mob).flees()) return false;
            LivingEntity threat = threat();
            if (threat == null) return false;
            // Picks a random spot up to 16 blocks away horizontally and 7 vertically, away from
            // the threat. A null result means no spot was found, and the goal does not start.
            Vec3 away = DefaultRandomPos.m_148407_(mob, 16, 7, threat.m_20182_());
            if (away == null) return false;
            destination = away;
            return true;
        }

        @Override
        public boolean m_8045_() {
            // It stops as soon as the path ends or the behaviour no longer flees, even if the
            // threat is still near.
            return behaviorOf(mob).flees() && !mob.m_21573_().m_26571_();
        }

        @Override
        public void m_8056_() {
            if (destination != null) mob.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, 1.5D);
        }

        @Override
        public void m_8041_() { destination = null; }
    }

    private static class FollowOwnerGoal extends Goal {
        private final PathfinderMob mob;
        private final UUID ownerId;
        private Player owner;
        private int recalc;
        private int stuck;

        FollowOwnerGoal(PathfinderMob mob, UUID ownerId) {
            this.mob = mob;
            this.ownerId = ownerId;
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        private Player findOwner() {
            return mob.m_9236_().m_46003_(ownerId);
        }

        @Override
        public boolean m_8036_() {
            // A ridden mob is steered by its rider, so following would fight the rider's input.
            if (mob.m_6688_() != null) return false;          // steered by a rider
            if (mob.m_5448_() != null && mob.m_5448_().m_6084_()) return false; // defer to the fight
            owner = findOwner();
            // Following starts beyond 10 blocks and, in the continue check, goes on until the pet
            // is within 4 blocks. The gap stops it from toggling at a single distance.
            return owner != null && mob.m_20280_(owner) > 10 * 10;
        }

        @Override
        public boolean m_8045_() {
            return owner != null && owner.m_6084_() && mob.m_20280_(owner) > 4 * 4
                    && (mob.m_5448_() == null || !mob.m_5448_().m_6084_());
        }

        @Override
        public void m_8041_() {
            owner = null;
            mob.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            if (owner == null) return;
            mob.m_21563_().m_24960_(owner, 10f, mob.m_8132_());
            // The path is recalculated only every 10 ticks; looking at the owner still happens
            // every tick.
            if (--recalc > 0) return;
            recalc = 10;
            if (mob.m_21573_().m_5624_(owner, 1.1D)) { stuck = 0; return; }
            // After STUCK_LIMIT failed path attempts in a row (about 30 ticks at 10-tick spacing),
            // the pet teleports; any successful path resets the count.
            if (++stuck >= STUCK_LIMIT) {
                stuck = 0;
                teleportNear(mob, owner);
            }
        }
    }

    /** Drop the mob at a random point a few blocks off the player's side. */
    static void teleportNear(Mob mob, Player owner) {
        double angle = mob.m_217043_().m_188500_() * Math.PI * 2;
        // The distance grows with the pet's width, so large mobs do not land inside the player.
        // For a 1-wide pet the radius is 4 blocks.
        double d = 3.0D + mob.m_20205_();
        // The player's Y is used as is, with no check for a solid landing spot.
        mob.m_6021_(owner.m_20185_() + Math.cos(angle) * d, owner.m_20186_(), owner.m_20189_() + Math.sin(angle) * d);
        // The old path is cleared so the pet does not walk back toward where it stood before the
        // teleport.
        mob.m_21573_().m_26573_();
    }

    // ── Target-selector goals (the loyalty core) ───────────────────────────────

    /** Fight whatever has lately hurt the pet — never a player or a pet of the same owner, and only when it
     *  has no live target already. This is what makes a pet bite back when struck. */
    private static class SelfDefenseGoal extends Goal {
        private final Mob mob;
        private final UUID ownerId;

        SelfDefenseGoal(Mob mob, UUID ownerId) {
            this.mob = mob;
            this.ownerId = ownerId;
            m_7021_(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            if (!behaviorOf(mob).canAcquireTarget()) return false; // a pet that may not take targets never fights back
            LivingEntity attacker = mob.m_21188_();
            if (attacker == null || !attacker.m_6084_() || attacker == mob) return false;
            if (attacker instanceof Player) return false;                 // never a player
            UUID other = SummonService.getOwnerOf(attacker);
            if (other != null && other.equals(ownerId)) return false;     // never the owner's pet
            LivingEntity current = mob.m_5448_();
            // An already live target is never replaced, so self-defence only fills an empty slot.
            if (current != null && current.m_6084_()) return false;       // already engaged
            PetAi.forceTarget(mob, attacker); // fires LivingChangeTargetEvent
            return false;
        }
    }

    /** Adopt a target the owner has been hurt by, if it's a valid third party. */
    private static class OwnerHurtByTargetGoal extends Goal {
        private final Mob mob;
        private final UUID ownerId;

        OwnerHurtByTargetGoal(Mob mob, UUID ownerId) {
            this.mob = mob;
            this.ownerId = ownerId;
            m_7021_(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            if (!behaviorOf(mob).assistsOwner()) return false; // only pets that assist their owner
            Player owner = mob.m_9236_().m_46003_(ownerId);
            if (owner == null) return false;
            LivingEntity attacker = owner.m_21188_();
            // Unlike self-defence, this replaces any current target.
            if (attacker == null || !attacker.m_6084_() || attacker == mob) return false;
            if (attacker instanceof Player) return false; // never target a player
            UUID other = SummonService.getOwnerOf(attacker);
            if (other != null && other.equals(ownerId)) return false;     // never the owner's pet
            PetAi.forceTarget(mob, attacker); // fires LivingChangeTargetEvent
            return false; // never runs — the check itself does the work
        }
    }

    /** Adopt a target the owner is currently hitting. */
    private static class OwnerHurtTargetGoal extends Goal {
        private final Mob mob;
        private final UUID ownerId;
        private int timestamp;

        OwnerHurtTargetGoal(Mob mob, UUID ownerId) {
            this.mob = mob;
            this.ownerId = ownerId;
            m_7021_(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            if (!behaviorOf(mob).assistsOwner()) return false;
            Player owner = mob.m_9236_().m_46003_(ownerId);
            if (owner == null) return false;
            LivingEntity victim = owner.m_21214_();
            // The victim is the last mob the owner hit; the pet adopts it once per hit, even over
            // its current target.
            if (victim == null || !victim.m_6084_() || victim == mob) return false;
            if (victim instanceof Player || owner.m_21215_() == timestamp) return false;
            timestamp = owner.m_21215_();
            PetAi.forceTarget(mob, victim); // fires LivingChangeTargetEvent
            return false;
        }
    }
}
