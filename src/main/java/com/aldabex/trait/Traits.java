/*
 * Defines a fixed set of trait ids as public ResourceLocation constants, each built from a bare
 * path in the aldabex namespace by one shared helper. The constants are initialized in textual
 * order when the class loads, then gathered into one immutable list that all() hands out.
 */
package com.aldabex.trait;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Static references to every trait id in the {@code aldabex} namespace.
 */
public class Traits {
    /**
     * The private constructor keeps the class from being instantiated, since everything it offers
     * is static.
     */
    private Traits() {}

    /**
     * Callers pass only the path, and every id is built in the aldabex namespace. A path that
     * already holds a namespace would end up with two.
     */
    private static ResourceLocation id(String path) {
        // The namespace prefix is joined onto the path, so id("venom") passes "aldabex:venom" to
        // m_135820_.
        return ResourceLocation.m_135820_("aldabex:" + path);
    }

    /**
     * Each constant is computed once, during class initialization, and the same instance is shared
     * by every caller.
     */
    public static final ResourceLocation SHARP_CLAWS    = id("sharp_claws");
    public static final ResourceLocation HEAVY_BLOW     = id("heavy_blow");
    public static final ResourceLocation SWIFT_STRIKE   = id("swift_strike");
    public static final ResourceLocation PIERCING       = id("piercing");
    public static final ResourceLocation VENOM          = id("venom");
    public static final ResourceLocation FROSTBITE      = id("frostbite");
    public static final ResourceLocation BURNING_TOUCH  = id("burning_touch");
    public static final ResourceLocation EXECUTIONER    = id("executioner");
    public static final ResourceLocation GIANT_SLAYER   = id("giant_slayer");
    public static final ResourceLocation RANGED_FOCUS   = id("ranged_focus");

    public static final ResourceLocation FIRE_IMMUNITY  = id("fire_immunity");
    public static final ResourceLocation COLD_BLOOD     = id("cold_blood");
    public static final ResourceLocation THICK_HIDE     = id("thick_hide");
    public static final ResourceLocation UNDYING        = id("undying");
    public static final ResourceLocation POISON_IMMUNITY = id("poison_immunity");
    public static final ResourceLocation MAGIC_WARD     = id("magic_ward");
    public static final ResourceLocation STEADFAST      = id("steadfast");
    public static final ResourceLocation THORNS         = id("thorns");
    public static final ResourceLocation REGENERATION   = id("regeneration");

    public static final ResourceLocation GUARDIAN       = id("guardian");
    public static final ResourceLocation HEALER         = id("healer");
    public static final ResourceLocation RALLY          = id("rally");
    public static final ResourceLocation LUCKY          = id("lucky");
    public static final ResourceLocation SCAVENGER      = id("scavenger");

    public static final ResourceLocation NOCTURNAL      = id("nocturnal");
    public static final ResourceLocation AQUATIC        = id("aquatic");
    public static final ResourceLocation FLIGHT         = id("flight");
    public static final ResourceLocation SWARM          = id("swarm");
    public static final ResourceLocation SPELL_FOCUS    = id("spell_focus");
    public static final ResourceLocation DEEP_DWELLER   = id("deep_dweller");

    /** Every trait id, in declaration order. */
    private static final List<ResourceLocation> ALL = List.of(
            SHARP_CLAWS, HEAVY_BLOW, SWIFT_STRIKE, PIERCING, VENOM, FROSTBITE, BURNING_TOUCH,
            EXECUTIONER, GIANT_SLAYER, RANGED_FOCUS,
            FIRE_IMMUNITY, COLD_BLOOD, THICK_HIDE, UNDYING, POISON_IMMUNITY, MAGIC_WARD,
            STEADFAST, THORNS, REGENERATION,
            GUARDIAN, HEALER, RALLY, LUCKY, SCAVENGER,
            NOCTURNAL, AQUATIC, FLIGHT, SWARM, SPELL_FOCUS, DEEP_DWELLER
    );

    /**
     * The same list is returned on every call, and because List.of builds an unmodifiable list,
     * add or remove throws UnsupportedOperationException.
     */
    public static List<ResourceLocation> all() { return ALL; }
}
