package com.aldabex.compat;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;

/**
 * Small fixes for entity states that would otherwise get in the way of the mod.
 *
 * <p>The tag fixes work over {@link net.minecraft.nbt.CompoundTag} keys, so a key that does not
 * exist on a given entity is simply ignored.
 */
public final class EntityQuirks {

    private EntityQuirks() {}

    // ----------------------------------------------------------- zombification

    /** Marks a mob as immune to zombification, if its class offers a setter for it. */
    public static void preventZombification(Mob mob) {
        // Looked up once per mob class, and a class without a public setter is cached as null so
        // the lookup is not repeated. getMethod finds only public methods, inherited ones
        // included.
        Method setter = ZOMBIFY_SETTERS.computeIfAbsent(mob.getClass(), c -> {
            try {
                Method m = c.getMethod("setImmuneToZombification", boolean.class);
                m.setAccessible(true);
                return m;
            } catch (Exception e) {
                return null; // not every mob exposes it
            }
        });
        // Classes with no setter are skipped silently; this is the normal case for most mobs.
        if (setter == null) return;
        try {
            setter.invoke(mob, true);
        } catch (Exception ignored) {
            // Not critical.
        }
    }

    /**
     * A plain HashMap holding nulls for classes without the setter, so it assumes calls come from
     * one thread.
     */
    private static final Map<Class<?>, Method> ZOMBIFY_SETTERS = new HashMap<>();

    /** Tag key of the zombification immunity flag. */
    private static final String NO_ZOMBIFY = "IsImmuneToZombification";

    // ------------------------------------------------------------------ settle a tag

    /** Age keys that are raised to at least {@link #ADULT_AGE_TICKS}. */
    private static final String[] AGE_KEYS = {"AgeTicks"};

    /**
     * Only ever raises an age, never lowers it: a stored value of 2,000,000 stays, while 100
     * becomes 1,800,000.
     */
    private static final int ADULT_AGE_TICKS = 1_800_000;

    /**
     * Cleans a saved entity tag: sets zombification immunity where the flag exists, raises the age
     * keys to at least {@link #ADULT_AGE_TICKS}, and clears {@code Sleeping}.
     */
    public static void settle(CompoundTag tag) {
        // Each key is written only where it is already present, so a tag never gains a flag its
        // entity would not have had.
        if (tag.m_128441_(NO_ZOMBIFY)) {
            tag.m_128379_(NO_ZOMBIFY, true);
        }
        for (String key : AGE_KEYS) {
            // A key that is present but not an int reads as the tag's default, which Math.max then
            // lifts to the floor.
            if (tag.m_128441_(key)) tag.m_128405_(key, Math.max(tag.m_128451_(key), ADULT_AGE_TICKS));
        }
        if (tag.m_128441_("Sleeping")) tag.m_128379_("Sleeping", false);
    }

    // -------------------------------------------------- sleep

    /** Wakes the mob through the nearest declared {@code setSleeping(boolean)} in its class chain. */
    public static void keepAwake(Mob mob) {
        Method setter = SLEEP_SETTERS.computeIfAbsent(mob.getClass(), c -> {
            // Walks from the mob's own class upward and stops at Object, so the declaration
            // nearest the runtime class wins, including private ones.
            for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                try {
                    Method m = k.getDeclaredMethod("setSleeping", boolean.class);
                    m.setAccessible(true);
                    return m;
                } catch (NoSuchMethodException ignored) {
                    // Not declared here; try the superclass.
                }
            }
            // No class in the chain declares the setter; null is cached so the walk is not
            // repeated.
            return null;
        });
        if (setter == null) return;
        try {
            setter.invoke(mob, false);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // After one failed call the class is marked as having no setter, and later calls
            // return at once.
            SLEEP_SETTERS.put(mob.getClass(), null); // stop using a setter that fails
        }
    }

    /**
     * May hold nulls, both for classes never found and for setters that threw.
     */
    private static final Map<Class<?>, Method> SLEEP_SETTERS = new HashMap<>();
}
