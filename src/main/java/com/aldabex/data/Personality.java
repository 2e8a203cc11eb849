package com.aldabex.data;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;

/**
 * A personality carried by a {@link MonsterInstance}. The {@link #up}/{@link #down} pair nudges two
 * {@link MonsterInstance.Stat}s by a fixed factor; the rest hold still.
 * Looked up again by its enum {@code name()}.
 */
public enum Personality {
    /**
     * Both stats are null here, so every multiplier stays at 1.0 and describe() falls back to the
     * balanced text.
     */
    BALANCED("balanced", null, null),
    HARDY("hardy", MonsterInstance.Stat.HP, MonsterInstance.Stat.SPD),
    STURDY("sturdy", MonsterInstance.Stat.DEF, MonsterInstance.Stat.ATK),
    BRAVE("brave", MonsterInstance.Stat.ATK, MonsterInstance.Stat.DEF),
    SWIFT("swift", MonsterInstance.Stat.SPD, MonsterInstance.Stat.HP),
    RECKLESS("reckless", MonsterInstance.Stat.ATK, MonsterInstance.Stat.HP),
    TIMID("timid", MonsterInstance.Stat.SPD, MonsterInstance.Stat.ATK),
    STOIC("stoic", MonsterInstance.Stat.DEF, MonsterInstance.Stat.SPD),
    TOUGH("tough", MonsterInstance.Stat.HP, MonsterInstance.Stat.DEF);

    /** The fraction added to the up stat and taken from the down stat. */
    public static final float SHIFT = 0.12f;

    private final String key;
    public final MonsterInstance.Stat up;
    public final MonsterInstance.Stat down;

    Personality(String key, MonsterInstance.Stat up, MonsterInstance.Stat down) {
        this.key = key;
        this.up = up;
        this.down = down;
    }

    public Component label() {
        return Component.m_237115_("personality.aldabex." + key);
    }

    /** The raised and lowered stat with their percentage, or the balanced text. */
    public Component describe() {
        if (up == null) {
            return Component.m_237115_("personality.aldabex.desc.balanced");
        }
        // Both percentages come from the same SHIFT, so 0.12 shows as 12 on each side.
        return Component.m_237110_("personality.aldabex.desc",
                statName(up), Math.round(SHIFT * 100), statName(down), Math.round(SHIFT * 100));
    }

    private static Component statName(MonsterInstance.Stat s) {
        return Component.m_237115_("stat.aldabex." + s.name().toLowerCase(Locale.ROOT));
    }

    /** The canonical multiplier for {@code s} under this personality — 1.0 if untouched. */
    public float multiplierFor(MonsterInstance.Stat s) {
        // A null up stat marks the balanced personality; the null check on s returns 1.0 before
        // any comparison.
        if (s == null || up == null) return 1.0f;
        // With SHIFT at 0.12 the raised stat gets 1.12 and the lowered one 0.88, so up and down
        // must differ for both to apply.
        if (s == up) return 1f + SHIFT;
        if (s == down) return 1f - SHIFT;
        return 1f;
    }

    public boolean isBalanced() {
        return this == BALANCED;
    }

    // ----------------------------------------------------------------------
    // Rolling
    // ----------------------------------------------------------------------

    public static Personality random(RandomSource random) {
        Personality[] all = values();
        // Each constant, BALANCED included, has an equal 1 in 9 chance.
        return all[random.m_188503_(all.length)];
    }

    /** Resolves a persisted name back to a personality; unknown / empty → {@link #BALANCED}. */
    public static Personality byName(String name) {
        if (name != null) {
            for (Personality p : values()) {
                // Matches the enum name such as "BRAVE", not the lowercase translation key, so
                // renaming a constant breaks saved data.
                if (p.name().equals(name)) return p;
            }
        }
        return BALANCED;
    }
}
