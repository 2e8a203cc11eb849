// Stand-in for Minecraft 1.20.1 (not the game): an entity type: factory, category, size and the plain traits of its mobs.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public interface Factory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    /** How a type's stock AI treats others: hunts players, fights back, or never fights. */
    public enum Behaviour { HOSTILE, NEUTRAL, PASSIVE }

    /** A plain drop: an item id and a count range. */
    public record Drop(String item, int min, int max) {}

    public static final EntityType<Player> PLAYER_TYPE =
            new EntityType<Player>(null, MobCategory.MISC, 0.6F, 1.8F).behaviour(Behaviour.PASSIVE);
    public static final EntityType<ItemEntity> ITEM_TYPE = new EntityType<>(ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);

    private final Factory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private boolean fireImmune;
    private MobType mobType = MobType.UNDEFINED;
    private boolean breathesUnderwater;
    private boolean canFreeze = true;
    private Behaviour behaviour = Behaviour.PASSIVE;
    private final List<Drop> drops = new ArrayList<>();

    public EntityType(Factory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.category = category;
        this.dimensions = new EntityDimensions(width, height);
    }

    public EntityType<T> fireImmune() {
        this.fireImmune = true;
        return this;
    }

    /**
     * Stub-only trait; Minecraft mobs report their mob type through getMobType overrides.
     */
    public EntityType<T> mobType(MobType type) {
        this.mobType = type;
        return this;
    }

    public EntityType<T> waterBreathing() {
        this.breathesUnderwater = true;
        return this;
    }

    public EntityType<T> noFreeze() {
        this.canFreeze = false;
        return this;
    }

    /**
     * Stub-only trait; Minecraft mobs set up their AI in their own registerGoals, not on the type.
     */
    public EntityType<T> behaviour(Behaviour behaviour) {
        this.behaviour = behaviour;
        return this;
    }

    /**
     * Drops live on the type here; Minecraft rolls a mob's drops from its loot table.
     */
    public EntityType<T> drop(String item, int min, int max) {
        drops.add(new Drop(item, min, max));
        return this;
    }

    public T m_20615_(Level level) { return factory == null ? null : factory.create(this, level); }

    public MobCategory m_20674_() { return category; }

    public boolean m_20672_() { return fireImmune; }

    public EntityDimensions getDimensions() { return dimensions; }

    public MobType mobType() { return mobType; }

    public boolean breathesUnderwater() { return breathesUnderwater; }

    public boolean canFreeze() { return canFreeze; }

    public Behaviour behaviour() { return behaviour; }

    public List<Drop> drops() { return Collections.unmodifiableList(drops); }

    public ResourceLocation getId() { return BuiltInRegistries.f_256780_.m_7981_(this); }

    public String getDescriptionId() {
        ResourceLocation id = getId();
        return id == null ? "entity.unregistered" : "entity." + id.m_135827_() + "." + id.m_135815_();
    }

    public Component m_20676_() { return Component.m_237115_(getDescriptionId()); }

    public String m_147048_() {
        ResourceLocation id = getId();
        return id == null ? "unregistered" : id.m_135815_();
    }

    @Override
    public String toString() { return getDescriptionId(); }
}
