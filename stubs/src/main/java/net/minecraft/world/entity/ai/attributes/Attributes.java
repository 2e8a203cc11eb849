// Stand-in for Minecraft 1.20.1 (not the game): the vanilla attributes.
package net.minecraft.world.entity.ai.attributes;

/**
 * Holds only ten of the game's attributes; attack speed, jump strength and zombie reinforcement
 * chance have no counterpart in this stub.
 */
public class Attributes {
    public static final Attribute f_22276_ = new Attribute("minecraft:generic.max_health", 20.0, 1.0, 1024.0);
    public static final Attribute FOLLOW_RANGE = new Attribute("minecraft:generic.follow_range", 32.0, 0.0, 2048.0);
    public static final Attribute f_22278_ = new Attribute("minecraft:generic.knockback_resistance", 0.0, 0.0, 1.0);
    public static final Attribute f_22279_ = new Attribute("minecraft:generic.movement_speed", 0.7, 0.0, 1024.0);
    public static final Attribute FLYING_SPEED = new Attribute("minecraft:generic.flying_speed", 0.4, 0.0, 1024.0);
    public static final Attribute f_22281_ = new Attribute("minecraft:generic.attack_damage", 2.0, 0.0, 2048.0);
    public static final Attribute ATTACK_KNOCKBACK = new Attribute("minecraft:generic.attack_knockback", 0.0, 0.0, 5.0);
    public static final Attribute f_22284_ = new Attribute("minecraft:generic.armor", 0.0, 0.0, 30.0);
    public static final Attribute f_22285_ = new Attribute("minecraft:generic.armor_toughness", 0.0, 0.0, 20.0);
    public static final Attribute f_22286_ = new Attribute("minecraft:generic.luck", 0.0, -1024.0, 1024.0);

    private Attributes() {}

    static void init() {}
}
