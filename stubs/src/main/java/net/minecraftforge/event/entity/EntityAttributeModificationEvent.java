// Stand-in for Forge 47 (not the game): mod-bus event to add attributes to entity types that already have defaults.
package net.minecraftforge.event.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.eventbus.api.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists at construction each registered entity type that has default attributes, and records each
 * added pair so that has reports it alongside the defaults.
 */
public class EntityAttributeModificationEvent extends Event {
    private final List<EntityType<? extends LivingEntity>> types = new ArrayList<>();
    private final Map<EntityType<?>, Set<Attribute>> added = new HashMap<>();

    @SuppressWarnings("unchecked")
    public EntityAttributeModificationEvent() {
        for (EntityType<?> type : BuiltInRegistries.f_256780_)
            if (DefaultAttributes.m_22301_(type)) types.add((EntityType<? extends LivingEntity>) type);
    }

    public List<EntityType<? extends LivingEntity>> getTypes() { return Collections.unmodifiableList(types); }

    public boolean has(EntityType<? extends LivingEntity> type, Attribute attribute) {
        if (added.getOrDefault(type, Set.of()).contains(attribute)) return true;
        return DefaultAttributes.m_22301_(type) && DefaultAttributes.m_22297_(type).m_22258_(attribute);
    }

    public void add(EntityType<? extends LivingEntity> type, Attribute attribute, double value) {
        DefaultAttributes.addModification(type, attribute, value);
        added.computeIfAbsent(type, t -> new HashSet<>()).add(attribute);
    }
}
