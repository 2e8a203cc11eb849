// Stand-in for Minecraft 1.20.1 (not the game): an entity attribute with a default and a range.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class Attribute {
    private static final Map<String, Attribute> BY_NAME = new LinkedHashMap<>();

    private final String name;
    private final double defaultValue;
    private final double min;
    private final double max;

    /**
     * The game rejects a minimum above the maximum, or a default out of range, with
     * IllegalArgumentException; this stub checks neither.
     */
    public Attribute(String name, double defaultValue, double min, double max) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
        BY_NAME.put(name, this);
    }

    public String getName() { return name; }

    public double getDefaultValue() { return defaultValue; }

    public double clamp(double value) { return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value)); }

    public static Attribute byName(String name) {
        Attributes.init();
        return BY_NAME.get(name);
    }

    @Override
    public String toString() { return name; }
}
