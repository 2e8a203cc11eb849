// Stand-in for Minecraft 1.20.1 (not the game): the default attributes of each living entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new LinkedHashMap<>();

    private DefaultAttributes() {}

    private static void ensureLoaded() { BuiltInRegistries.f_256780_.m_6566_(); }

    public static void put(EntityType<?> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }

    public static boolean m_22301_(EntityType<?> type) {
        ensureLoaded();
        return SUPPLIERS.containsKey(type);
    }

    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        ensureLoaded();
        return SUPPLIERS.get(type);
    }

    /** Forge's attribute modification: adds (or replaces) one default on a type. */
    public static void addModification(EntityType<?> type, Attribute attribute, double value) {
        ensureLoaded();
        AttributeSupplier current = SUPPLIERS.get(type);
        SUPPLIERS.put(type, current == null ? AttributeSupplier.builder().add(attribute, value).build()
                : current.with(attribute, value));
    }

    @SuppressWarnings("unchecked")
    public static List<EntityType<? extends LivingEntity>> typesWithAttributes() {
        ensureLoaded();
        List<EntityType<? extends LivingEntity>> list = new ArrayList<>();
        for (EntityType<?> t : SUPPLIERS.keySet()) list.add((EntityType<? extends LivingEntity>) t);
        return list;
    }
}
