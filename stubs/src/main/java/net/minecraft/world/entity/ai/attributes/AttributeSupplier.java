// Stand-in for Minecraft 1.20.1 (not the game): a type's default attribute values.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    private AttributeSupplier(Map<Attribute, Double> values) { this.values = values; }

    public double m_22245_(Attribute attribute) {
        Double v = values.get(attribute);
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return v;
    }

    public boolean m_22258_(Attribute attribute) { return values.containsKey(attribute); }

    public Map<Attribute, Double> values() { return Collections.unmodifiableMap(values); }

    public AttributeSupplier with(Attribute attribute, double value) {
        Map<Attribute, Double> copy = new LinkedHashMap<>(values);
        copy.put(attribute, value);
        return new AttributeSupplier(copy);
    }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder add(Attribute attribute) { return add(attribute, attribute.getDefaultValue()); }

        public Builder add(Attribute attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        /**
         * The builder stays usable after build here; the game's builder throws
         * UnsupportedOperationException on any add after build.
         */
        public AttributeSupplier build() { return new AttributeSupplier(new LinkedHashMap<>(values)); }
    }
}
