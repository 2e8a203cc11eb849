package com.aldabex.capture;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;

/**
 * A mob's capture multiplier from lure items, kept in its persistent data so it
 * lasts until the mob dies. A mob never lured counts as 1.0.
 */
public final class CaptureLure {

    private static final String TAG_LURE = "QmLure";

    private CaptureLure() {
    }

    public static float get(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        // A lure is counted only when the tag is present; a stored 0 is read as 0 and makes the
        // capture chance 0.
        return data.m_128441_(TAG_LURE) ? data.m_128457_(TAG_LURE) : 1.0f;
    }

    /** Replaces the multiplier; lures never stack. */
    public static void set(Mob mob, float value) {
        // This overwrites any earlier value, so the last lure used wins.
        mob.getPersistentData().m_128350_(TAG_LURE, value);
    }
}
