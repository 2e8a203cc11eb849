// Stand-in for Minecraft 1.20.1 (not the game): a living entity: health, attributes, effects, the hurt and death flow.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class LivingEntity extends Entity {
    private static final UUID SLOWNESS_ID = UUID.fromString("7107de5e-7ce8-4030-940e-514c1f160890");

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Brain<?> brain;
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
    private float health;
    private boolean dead;
    private int deathTime;
    private int hurtTime;
    private int invulnerableTime;
    private float lastHurt;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    private Player lastHurtByPlayer;
    private int lastHurtByPlayerTime;
    private int swingTime;
    public float f_20883_;
    public float f_20885_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        this.brain = makeBrain();
        this.health = m_21233_();
    }

    protected Brain<?> makeBrain() { return Brain.empty(); }

    @Override
    public void tick() {
        super.tick();
        if (m_9236_() != null && m_9236_().m_5776_()) return;
        if (invulnerableTime > 0) invulnerableTime--;
        if (hurtTime > 0) hurtTime--;
        if (swingTime > 0) swingTime--;
        if (lastHurtByPlayerTime > 0 && --lastHurtByPlayerTime == 0) lastHurtByPlayer = null;
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) {
            lastHurtByMob = null;
        }
        if (health > m_21233_()) health = m_21233_();
        tickEffects();
        brain.tick();
        if (health <= 0 && !isGone() && !(this instanceof Player)) {
            if (++deathTime >= 20) remove();
        }
    }

    // health

    public float m_21223_() { return health; }

    /**
     * Falls back to 20 when the map lacks max health; Minecraft would throw there instead.
     */
    public float m_21233_() {
        AttributeInstance max = attributes.getInstance(Attributes.f_22276_);
        return max == null ? 20.0F : (float) max.m_22135_();
    }

    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(health, m_21233_())); }

    /**
     * No LivingHealEvent is posted here, unlike Forge, where a listener can change or cancel the
     * heal.
     */
    public void m_5634_(float amount) {
        if (health > 0) m_21153_(health + amount);
    }

    @Override
    public boolean m_6084_() { return !isGone() && health > 0; }

    public boolean isDeadOrDying() { return health <= 0; }

    // attributes

    public AttributeInstance m_21051_(Attribute attribute) { return attributes.getInstance(attribute); }

    public AttributeMap m_21204_() { return attributes; }

    public double m_21172_(Attribute attribute) {
        AttributeInstance inst = attributes.getInstance(attribute);
        if (inst == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return inst.getBaseValue();
    }

    /**
     * A missing attribute gives 0 in this stub, unlike Minecraft, which throws
     * IllegalArgumentException.
     */
    public double getAttributeValue(Attribute attribute) {
        AttributeInstance inst = attributes.getInstance(attribute);
        return inst == null ? 0.0 : inst.m_22135_();
    }

    public int m_21230_() { return (int) Math.floor(getAttributeValue(Attributes.f_22284_)); }

    // kind

    public RandomSource m_217043_() { return random; }

    public MobType m_6336_() { return m_6095_().mobType(); }

    public boolean m_6040_() { return m_6095_().breathesUnderwater() || m_6336_() == MobType.f_21641_; }

    public boolean m_6162_() { return false; }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        EntityDimensions d = super.m_6972_(pose);
        return m_6162_() ? d.scale(0.5F) : d;
    }

    public Brain<?> m_6274_() { return brain; }

    // combat memory

    public LivingEntity m_21188_() { return lastHurtByMob; }

    public int m_21213_() { return lastHurtByMobTimestamp; }

    public void setLastHurtByMob(LivingEntity attacker) {
        this.lastHurtByMob = attacker;
        this.lastHurtByMobTimestamp = f_19797_;
    }

    public LivingEntity m_21214_() { return lastHurtMob; }

    public int m_21215_() { return lastHurtMobTimestamp; }

    public void setLastHurtMob(Entity target) {
        if (target instanceof LivingEntity living) {
            this.lastHurtMob = living;
            this.lastHurtMobTimestamp = f_19797_;
        }
    }

    public Player getLastHurtByPlayer() { return lastHurtByPlayer; }

    /**
     * Only same level and 128-block range are checked; Minecraft also ray-casts for blocks in the
     * way.
     */
    public boolean m_142582_(Entity other) {
        return other.m_9236_() == m_9236_() && m_20280_(other) < 128.0 * 128.0;
    }

    public void m_6674_(InteractionHand hand) { swingTime = 6; }

    public boolean isSwinging() { return swingTime > 0; }

    public ItemStack m_21120_(InteractionHand hand) { return hands[hand == InteractionHand.OFF_HAND ? 1 : 0]; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands[hand == InteractionHand.OFF_HAND ? 1 : 0] = stack == null ? ItemStack.EMPTY : stack;
    }

    public boolean m_7327_(Entity target) {
        setLastHurtMob(target);
        return false;
    }

    // effects

    public boolean m_7292_(MobEffectInstance effect) {
        // A weaker or shorter effect is refused and a stronger one replaces the old, unlike
        // Minecraft, which updates the old instance in place; no MobEffectEvent.Added is posted.
        if (!canBeAffected(effect)) return false;
        MobEffectInstance old = effects.get(effect.m_19544_());
        if (old != null && (old.getAmplifier() > effect.getAmplifier()
                || old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration())) {
            return false;
        }
        effects.put(effect.m_19544_(), effect);
        // Slowness is the only effect that changes an attribute here; in Minecraft each effect
        // applies its own modifiers.
        if (effect.m_19544_() == MobEffects.f_19597_) applySlowness(effect.getAmplifier());
        return true;
    }

    /** Forge's check: MobEffectEvent.Applicable decides, DEFAULT falls back to the plain rule. */
    public boolean canBeAffected(MobEffectInstance effect) {
        MobEffectEvent.Applicable event = new MobEffectEvent.Applicable(this, effect);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResult() == Event.Result.DENY) return false;
        if (event.getResult() == Event.Result.ALLOW) return true;
        MobEffect e = effect.m_19544_();
        return !(m_6336_() == MobType.f_21641_ && (e == MobEffects.REGENERATION || e == MobEffects.f_19614_));
    }

    public boolean hasEffect(MobEffect effect) { return effects.containsKey(effect); }

    public MobEffectInstance getEffect(MobEffect effect) { return effects.get(effect); }

    public Collection<MobEffectInstance> getActiveEffects() { return new ArrayList<>(effects.values()); }

    public boolean removeEffect(MobEffect effect) {
        // No MobEffectEvent.Remove is posted, so listeners cannot cancel removal as they can in
        // Forge.
        if (effects.remove(effect) == null) return false;
        if (effect == MobEffects.f_19597_) applySlowness(-1);
        return true;
    }

    public void removeAllEffects() {
        for (MobEffect e : new ArrayList<>(effects.keySet())) removeEffect(e);
    }

    private void applySlowness(int amplifier) {
        AttributeInstance speed = attributes.getInstance(Attributes.f_22279_);
        if (speed == null) return;
        speed.m_22120_(SLOWNESS_ID);
        if (amplifier >= 0) {
            speed.m_22118_(new AttributeModifier(SLOWNESS_ID, "Slowness", -0.15 * (amplifier + 1),
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    private void tickEffects() {
        for (MobEffectInstance inst : new ArrayList<>(effects.values())) {
            MobEffect e = inst.m_19544_();
            int amp = inst.getAmplifier();
            // Only these three effects act per tick here; Minecraft runs each effect's own tick
            // logic.
            if (e == MobEffects.f_19614_ && every(25, amp) && health > 1.0F) {
                m_6469_(m_269291_().magic(), 1.0F);
            } else if (e == MobEffects.f_19615_ && every(40, amp)) {
                m_6469_(m_269291_().wither(), 1.0F);
            } else if (e == MobEffects.REGENERATION && every(50, amp)) {
                m_5634_(1.0F);
            }
            if (!inst.tickDown() && effects.get(e) == inst) removeEffect(e);
        }
    }

    private boolean every(int base, int amplifier) {
        int interval = base >> Math.min(amplifier, 30);
        return interval <= 0 || f_19797_ % interval == 0;
    }

    // hurt and death

    public boolean isInvulnerableTo(DamageSource source) {
        if (source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268745_)
                && (fireImmune() || hasEffect(MobEffects.FIRE_RESISTANCE))) return true;
        // Creative players ignore every source here; in Minecraft, sources tagged to bypass
        // invulnerability still hurt them.
        return this instanceof Player p && p.m_7500_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_() == null || m_9236_().m_5776_() || isGone() || health <= 0) return false;
        if (isInvulnerableTo(source)) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            float extra = amount - lastHurt;
            lastHurt = amount;
            amount = extra;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
        }
        Entity causer = source.m_7639_();
        if (causer instanceof LivingEntity attacker && attacker != this) {
            setLastHurtByMob(attacker);
            attacker.setLastHurtMob(this);
            if (attacker instanceof Player p) {
                lastHurtByPlayer = p;
                lastHurtByPlayerTime = 100;
            }
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        amount = hurt.getAmount();
        if (amount <= 0) return false;
        // Only armor lowers damage here; Minecraft also applies Resistance, protection
        // enchantments, absorption and shield blocking.
        if (!source.type().bypassesArmor()) amount = armorCut(amount);
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) return false;
        amount = damage.getAmount();
        hurtTime = 10;
        if (amount > 0) m_21153_(health - amount);
        if (health <= 0 && !isGone()) die(source);
        return true;
    }

    private float armorCut(float amount) {
        float armor = (float) getAttributeValue(Attributes.f_22284_);
        float toughness = (float) getAttributeValue(Attributes.f_22285_);
        if (armor <= 0) return amount;
        float f = 2.0F + toughness / 4.0F;
        float effective = Math.max(armor * 0.2F, Math.min(20.0F, armor - amount / f));
        return amount * (1.0F - effective / 25.0F);
    }

    /** Death: LivingDeathEvent (cancelled = lives), drops through LivingDropsEvent, then removal (players stay). */
    public void die(DamageSource source) {
        if (dead || isGone()) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        // Players end with dead reset to false here, while Minecraft marks them dead like other
        // entities.
        if (this instanceof Player) {
            dead = false;
            removeAllEffects();
            m_20095_();
            return;
        }
        dropAll(source);
        // Removal is immediate here, unlike Minecraft, which removes the body after the 20-tick
        // death animation.
        remove();
    }

    public boolean isDead() { return dead; }

    protected void dropAll(DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        // Drops come from the type's list; Minecraft rolls the loot table and also drops
        // experience and equipment.
        for (EntityType.Drop drop : m_6095_().drops()) {
            Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(drop.item()));
            if (item == null) continue;
            int count = drop.min() + (drop.max() > drop.min() ? random.m_188503_(drop.max() - drop.min() + 1) : 0);
            if (count > 0) {
                drops.add(new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 0.5, m_20189_(), new ItemStack(item, count)));
            }
        }
        // Looting level is always 0 in this stub; Forge passes the killer's looting level.
        LivingDropsEvent event = new LivingDropsEvent(this, source, drops, 0, lastHurtByPlayerTime > 0);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        for (ItemEntity item : event.getDrops()) m_9236_().m_7967_(item);
    }

    // save and load

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.m_128350_("Health", health);
        tag.putShort("HurtTime", (short) hurtTime);
        tag.m_128405_("HurtByTimestamp", lastHurtByMobTimestamp);
        tag.putShort("DeathTime", (short) deathTime);
        // Absorption is always saved as 0 here; Minecraft saves the real amount.
        tag.m_128350_("AbsorptionAmount", 0.0F);
        ListTag attrs = new ListTag();
        for (AttributeInstance inst : attributes.all()) {
            CompoundTag a = new CompoundTag();
            a.m_128359_("Name", inst.getAttribute().getName());
            // Only base values are saved; Minecraft also saves each attribute's modifiers.
            a.putDouble("Base", inst.getBaseValue());
            attrs.add(a);
        }
        tag.m_128365_("Attributes", attrs);
        if (!effects.isEmpty()) {
            ListTag list = new ListTag();
            for (MobEffectInstance inst : effects.values()) {
                ResourceLocation id = BuiltInRegistries.MOB_EFFECT.m_7981_(inst.m_19544_());
                if (id == null) continue;
                CompoundTag e = new CompoundTag();
                e.m_128359_("forge:id", id.toString());
                e.putByte("Amplifier", (byte) inst.getAmplifier());
                e.m_128405_("Duration", inst.getDuration());
                list.add(e);
            }
            tag.m_128365_("ActiveEffects", list);
        }
        CompoundTag brainTag = new CompoundTag();
        brainTag.m_128365_("memories", new CompoundTag());
        tag.m_128365_("Brain", brainTag);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ListTag attrs = tag.m_128437_("Attributes", 10);
        for (int i = 0; i < attrs.size(); i++) {
            CompoundTag a = attrs.m_128728_(i);
            Attribute attribute = Attribute.byName(a.m_128461_("Name"));
            AttributeInstance inst = attribute == null ? null : attributes.getInstance(attribute);
            if (inst != null) inst.m_22100_(a.getDouble("Base"));
        }
        ListTag list = tag.m_128437_("ActiveEffects", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.m_128728_(i);
            ResourceLocation id = ResourceLocation.m_135820_(e.m_128461_("forge:id"));
            MobEffect effect = id == null ? null : BuiltInRegistries.MOB_EFFECT.m_7745_(id);
            if (effect != null) effects.put(effect, new MobEffectInstance(effect, e.m_128451_("Duration"), e.getByte("Amplifier")));
        }
        if (effects.containsKey(MobEffects.f_19597_)) applySlowness(effects.get(MobEffects.f_19597_).getAmplifier());
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
        lastHurtByMobTimestamp = tag.m_128451_("HurtByTimestamp");
    }
}
