// Stand-in for Minecraft 1.20.1 (not the game): a mob with goal and target selectors, navigation, look control, sensing.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.NearestPlayerTargetGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RetaliateTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    private final LookControl lookControl;
    private final PathNavigation navigation;
    private final Sensing sensing;
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private boolean leftHanded;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.navigation = new PathNavigation(this);
        this.sensing = new Sensing(this);
        if (level != null && !level.m_5776_()) registerGoals();
    }

    /** The stock AI of the type: melee and retaliation for fighters, players hunted by hostile ones, idle looking. */
    protected void registerGoals() {
        // Minecraft's Mob.registerGoals adds no goals; this stub builds stock AI from the type's
        // behaviour.
        EntityType.Behaviour b = m_6095_().behaviour();
        if (this instanceof PathfinderMob self && b != EntityType.Behaviour.PASSIVE
                && m_21204_().m_22171_(Attributes.f_22281_)) {
            f_21345_.m_25352_(2, new MeleeAttackGoal(self, 1.0, false));
            f_21346_.m_25352_(1, new RetaliateTargetGoal(this));
            if (b == EntityType.Behaviour.HOSTILE) f_21346_.m_25352_(2, new NearestPlayerTargetGoal(this, 16.0));
        }
        f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
    }

    @Override
    public void tick() {
        super.tick();
        if (m_9236_() == null || m_9236_().m_5776_() || !m_6084_() || noAi) return;
        sensing.tick();
        f_21346_.tick();
        f_21345_.tick();
        // No move or jump control runs here, unlike Minecraft's server AI step.
        navigation.tick();
        lookControl.tick();
    }

    public LivingEntity m_5448_() { return target; }

    /** Posts LivingChangeTargetEvent; cancelled = target unchanged. */
    public void m_6710_(LivingEntity newTarget) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, newTarget);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        this.target = event.getNewTarget();
    }

    public void m_21530_() { persistenceRequired = true; }

    public boolean isPersistenceRequired() { return persistenceRequired; }

    public void setNoAi(boolean noAi) { this.noAi = noAi; }

    public boolean isNoAi() { return noAi; }

    public LookControl m_21563_() { return lookControl; }

    public PathNavigation m_21573_() { return navigation; }

    public Sensing m_21574_() { return sensing; }

    public int m_8132_() { return 40; }

    public int getMaxHeadYRot() { return 75; }

    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  SpawnGroupData data, CompoundTag tag) {
        // Only handedness is rolled here; Minecraft also adds a random follow-range bonus.
        leftHanded = random.m_188501_() < 0.05F;
        return data;
    }

    public void m_6863_(boolean baby) {
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Just attack damage is dealt here; Minecraft adds knockback, enchantment bonuses and fire
        // aspect.
        float damage = (float) getAttributeValue(Attributes.f_22281_);
        boolean hit = target.m_6469_(m_269291_().mobAttack(this), damage);
        if (hit) setLastHurtMob(target);
        return hit;
    }

    @Override
    public LivingEntity m_6688_() {
        return !m_20197_().isEmpty() && m_20197_().get(0) instanceof Mob rider ? rider : null;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128379_("LeftHanded", leftHanded);
        // Always saved false here; Minecraft saves the mob's actual loot pickup flag.
        tag.m_128379_("CanPickUpLoot", false);
        if (noAi) tag.m_128379_("NoAI", true);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        leftHanded = tag.m_128471_("LeftHanded");
        noAi = tag.m_128471_("NoAI");
    }
}
