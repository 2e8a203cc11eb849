package com.aldabex.data;

import net.minecraft.network.chat.Component;

/** How a standing monster chooses its own targets. */
public enum Behavior {

    /** Picks its own targets and assists its owner. The default. */
    GUARD("guard"),

    /** Picks its own targets, but does not assist its owner. */
    DEFENSIVE("defensive"),

    /** Flees and picks no targets. */
    FLEE("flee"),

    /** Picks no targets. */
    PASSIVE("passive");

    private final String key;

    Behavior(String key) { this.key = key; }

    /**
     * Translation keys are built from the lowercase key, not from name(), so renaming a constant
     * does not change the text.
     */
    public Component label() {
        return Component.m_237115_("behavior.aldabex." + key);
    }

    public Component description() {
        return Component.m_237115_("behavior.aldabex." + key + ".desc");
    }

    public Component shortLabel() {
        return Component.m_237115_("behavior.aldabex." + key + ".short");
    }

    /** Does this behaviour let the monster pick an enemy for itself? */
    public boolean canAcquireTarget() {
        return this == GUARD || this == DEFENSIVE;
    }

    /** Does it assist its owner? */
    public boolean assistsOwner() {
        return this == GUARD;
    }

    /** Does it flee? */
    public boolean flees() {
        return this == FLEE;
    }

    /**
     * Cycles in declaration order and wraps from PASSIVE back to GUARD, so reordering the
     * constants changes the cycle.
     */
    public Behavior next() {
        Behavior[] all = values();
        return all[(ordinal() + 1) % all.length];
    }

    /** Parses defensively: an unknown string reads as {@link #GUARD} rather than throwing. */
    public static Behavior byName(String name) {
        for (Behavior b : values()) {
            // Matches the uppercase constant name, case-sensitively, not the lowercase key; null
            // also falls through to GUARD.
            if (b.name().equals(name)) return b;
        }
        return GUARD;
    }
}
