// Stand-in for Minecraft 1.20.1 (not the game): the attribute instances of one entity.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        if (supplier != null) {
            for (Map.Entry<Attribute, Double> e : supplier.values().entrySet()) {
                instances.put(e.getKey(), new AttributeInstance(e.getKey(), e.getValue()));
            }
        }
    }

    public boolean m_22171_(Attribute attribute) { return instances.containsKey(attribute); }

    public AttributeInstance getInstance(Attribute attribute) { return instances.get(attribute); }

    public Collection<AttributeInstance> all() { return instances.values(); }
}
