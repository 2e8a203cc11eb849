// Stand-in for Minecraft 1.20.1 (not the game): the base of every entity: id, UUID, position, level, passengers, save/load.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.m_216327_();
    private double x, y, z;
    private Vec3 motion = new Vec3(0, 0, 0);
    private float yRot, xRot;
    public int f_19797_;
    private Component customName;
    private boolean customNameVisible;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private boolean removed;
    private CompoundTag persistentData;
    private boolean noGravity;
    private int remainingFireTicks;
    private float fallDistance;
    private boolean onGround;
    private int airSupply = 300;
    private int portalCooldown;
    private float maxUpStep = 0.6F;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** One game tick. */
    public void tick() {
        f_19797_++;
        if (portalCooldown > 0) portalCooldown--;
        if (remainingFireTicks > 0) {
            if (fireImmune()) {
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            } else {
                if (remainingFireTicks % 20 == 0) m_6469_(m_269291_().onFire(), 1.0F);
                remainingFireTicks--;
            }
        }
    }

    // identity and level

    public int m_19879_() { return id; }

    public void setId(int id) { this.id = id; }

    public UUID m_20148_() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public Level m_9236_() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }

    public EntityType<?> m_6095_() { return type; }

    public boolean fireImmune() { return type.m_20672_(); }

    public RandomSource getRandomSource() { return random; }

    // life

    public boolean m_6084_() { return !removed; }

    public boolean isGone() { return removed; }

    public void m_146870_() { remove(); }

    /** Takes the entity out of the world (dismounting it and its riders). */
    public void remove() {
        if (removed) return;
        removed = true;
        m_8127_();
        for (Entity p : new ArrayList<>(passengers)) p.m_8127_();
        if (level != null) level.removeEntity(this);
    }

    // position and shape

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    public double m_20188_() { return y + m_20206_() * 0.85; }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        // Moves riders at once and seats them at the vehicle's full height, where the game moves
        // them during its tick and by default seats them at three quarters of the height.
        for (Entity p : passengers) p.setPos(x, y + m_20206_(), z);
    }

    public Vec3 getDeltaMovement() { return motion; }

    public void setDeltaMovement(Vec3 motion) { this.motion = motion; }

    public float m_146908_() { return yRot; }

    public void m_146922_(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void m_146926_(float xRot) { this.xRot = xRot; }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void m_6021_(double x, double y, double z) {
        // Unlike the game's teleport, which keeps the vehicle, this first dismounts the entity;
        // its passengers still follow through setPos.
        m_8127_();
        setPos(x, y, z);
    }

    public double m_20280_(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    public EntityDimensions m_6972_(Pose pose) { return type.getDimensions(); }

    public float m_20205_() { return m_6972_(Pose.STANDING).f_20377_; }

    public float m_20206_() { return m_6972_(Pose.STANDING).height; }

    public AABB m_20191_() { return m_6972_(Pose.STANDING).m_20384_(x, y, z); }

    public float m_274421_() { return maxUpStep; }

    public void m_274367_(float height) { this.maxUpStep = height; }

    public boolean m_20068_() { return noGravity; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public boolean onGround() { return onGround; }

    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    // names

    public void m_6593_(Component name) { this.customName = name; }

    public Component getCustomName() { return customName; }

    public boolean hasCustomName() { return customName != null; }

    public void m_20340_(boolean visible) { this.customNameVisible = visible; }

    public boolean isCustomNameVisible() { return customNameVisible; }

    public Component m_5446_() { return customName != null ? customName.m_6881_() : type.m_20676_(); }

    public void m_213846_(Component message) {
    }

    // riding

    public boolean m_20159_() { return vehicle != null; }

    public Entity m_20202_() { return vehicle; }

    public boolean startRiding(Entity vehicle) {
        // Only self and null are refused here; the game also refuses the current vehicle, a
        // vehicle riding this entity, and a vehicle that won't take a passenger.
        if (vehicle == this || vehicle == null) return false;
        m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        setPos(vehicle.x, vehicle.y + vehicle.m_20206_(), vehicle.z);
        return true;
    }

    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public List<Entity> m_20197_() { return java.util.Collections.unmodifiableList(passengers); }

    public LivingEntity m_6688_() { return null; }

    // fire and freezing

    public boolean m_142079_() { return type.canFreeze(); }

    public void m_20254_(int seconds) {
        int ticks = seconds * 20;
        // No fire-protection reduction for living entities, which the game applies before this
        // comparison.
        if (remainingFireTicks < ticks) remainingFireTicks = ticks;
    }

    public void m_20095_() { remainingFireTicks = 0; }

    public boolean m_6060_() { return !fireImmune() && remainingFireTicks > 0; }

    public int getRemainingFireTicks() { return remainingFireTicks; }

    // damage

    public DamageSources m_269291_() { return level.m_269111_(); }

    public boolean m_6469_(DamageSource source, float amount) { return false; }

    // Forge extras

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public boolean isMultipartEntity() { return false; }

    public PartEntity<?>[] getParts() { return null; }

    // save and load

    public CompoundTag m_20240_(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(DoubleTag.m_128500_(x));
        pos.add(DoubleTag.m_128500_(y));
        pos.add(DoubleTag.m_128500_(z));
        tag.m_128365_("Pos", pos);
        ListTag mot = new ListTag();
        mot.add(DoubleTag.m_128500_(motion.f_82479_));
        mot.add(DoubleTag.m_128500_(motion.f_82480_));
        mot.add(DoubleTag.m_128500_(motion.f_82481_));
        tag.m_128365_("Motion", mot);
        ListTag rot = new ListTag();
        rot.add(FloatTag.m_128566_(yRot));
        rot.add(FloatTag.m_128566_(xRot));
        tag.m_128365_("Rotation", rot);
        tag.m_128350_("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putShort("Air", (short) airSupply);
        tag.m_128379_("OnGround", onGround);
        // Always false, since this stub has no invulnerability, while the game saves its real
        // flag.
        tag.m_128379_("Invulnerable", false);
        tag.m_128405_("PortalCooldown", portalCooldown);
        tag.m_128362_("UUID", m_20148_());
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (customNameVisible) tag.m_128379_("CustomNameVisible", true);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        // Always empty here, where Forge fills it with the entity's attached capabilities.
        tag.m_128365_("ForgeCaps", new CompoundTag());
        addAdditionalSaveData(tag);
        if (!passengers.isEmpty()) {
            ListTag list = new ListTag();
            for (Entity p : passengers) {
                ResourceLocation pid = BuiltInRegistries.f_256780_.m_7981_(p.m_6095_());
                if (pid == null) continue;
                CompoundTag pt = new CompoundTag();
                pt.m_128359_("id", pid.toString());
                list.add(p.m_20240_(pt));
            }
            tag.m_128365_("Passengers", list);
        }
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6);
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        ListTag mot = tag.m_128437_("Motion", 6);
        // Motion is kept as stored; the game zeroes any component larger than 10 in magnitude.
        if (mot.size() == 3) motion = new Vec3(mot.getDouble(0), mot.getDouble(1), mot.getDouble(2));
        ListTag rot = tag.m_128437_("Rotation", 5);
        if (rot.size() == 2) {
            yRot = rot.getFloat(0);
            xRot = rot.getFloat(1);
        }
        fallDistance = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        if (tag.m_128441_("Air")) airSupply = tag.getShort("Air");
        onGround = tag.m_128471_("OnGround");
        portalCooldown = tag.m_128451_("PortalCooldown");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        customNameVisible = tag.m_128471_("CustomNameVisible");
        noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public String toString() {
        ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(type);
        return getClass().getSimpleName() + "['" + m_5446_().getString() + "'/" + id + ", " + key
                + String.format(" at %.1f, %.1f, %.1f]", x, y, z);
    }
}
