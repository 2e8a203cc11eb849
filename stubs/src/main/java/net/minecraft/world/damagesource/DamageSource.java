// Stand-in for Minecraft 1.20.1 (not the game): one instance of damage: its type, direct and causing entity.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSource {
    private final DamageType type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(DamageType type, Entity entity) { this(type, entity, entity); }

    public DamageSource(DamageType type) { this(type, null, null); }

    public Entity m_7639_() { return causingEntity; }

    public Entity getDirectEntity() { return directEntity; }

    public DamageType type() { return type; }

    public String getMsgId() { return type.msgId(); }

    /**
     * Tag membership is the fixed set each type got in DamageTypes, where the game reads it from
     * the loaded tag data.
     */
    public boolean m_269533_(TagKey<DamageType> tag) { return type.hasTag(tag); }

    public boolean m_276093_(ResourceKey<DamageType> key) { return type.key() == key || type.key().equals(key); }

    public boolean isCreativePlayer() { return causingEntity instanceof Player p && p.m_7500_(); }

    @Override
    public String toString() { return "DamageSource(" + type + ", " + causingEntity + ")"; }
}
