package com.aldabex.level;

import com.aldabex.data.MonsterInstance;
import com.aldabex.species.SpeciesDefinition;
import com.aldabex.species.SpeciesRegistry;

import net.minecraft.world.entity.LivingEntity;

/** Levelling math. */
public class LevelService {

    /**
     * Levels are capped here. requiredExp, grant and progress all treat this level as terminal.
     */
    public static final int MAX_LEVEL = 50;

    private LevelService() {}

    /** EXP needed to go from {@code level} to {@code level + 1}. */
    public static int requiredExp(int level) {
        // Integer.MAX_VALUE means "unreachable", so the grant loop can never level past the cap.
        if (level >= MAX_LEVEL) return Integer.MAX_VALUE;
        // Integer division is used. Level 1 needs 15+5+0 = 20 EXP, and level 10 needs 15+50+25 =
        // 90.
        return 15 + (level * 5) + (level * level / 4);
    }

    /** Total EXP needed to climb from level 1 to {@code level}. */
    public static int totalExpTo(int level) {
        int sum = 0;
        // Sums the steps from level 1 to level-1. totalExpTo(3) = 20 + 26 = 46. Levels of 1 or
        // below give 0.
        for (int l = 1; l < level; l++) sum += requiredExp(l);
        return sum;
    }

    /** Base EXP for a resolved kill: by the victim's REGISTRY tier, scaled by the slayer's gap. */
    public static int expFromKill(MonsterInstance m, LivingEntity victim) {
        SpeciesDefinition victimDef = SpeciesRegistry.resolve(victim);
        // The base grows by 6 per victim tier. Tier 2 gives 16.
        int base = 4 + victimDef.tier * 6;
        // Gap = victim.tier - slayer.tier, clamped to [-3, 3]. Higher tiers are worth more.
        float mul = switch (Math.max(-3, Math.min(3, victimDef.tier - m.getTier()))) {
            case -3 -> 0.08F;
            case -2 -> 0.20F;
            case -1 -> 0.50F;
            case  0 -> 1.00F;
            case  1 -> 1.60F;
            case  2 -> 2.20F;
            default -> 3.00F;
        };
        // Example: a tier-2 victim against a tier-1 slayer has gap +1, so 16 * 1.6 = 25.6 rounds
        // to 26. The result is never below 1.
        return Math.max(1, Math.round(base * mul));
    }

    /**
     * Adds EXP and may raise several levels at once, returning how many were gained. Negative
     * input counts as 0.
     */
    public static int grant(MonsterInstance m, int exp) {
        if (m.getLevel() >= MAX_LEVEL) return 0;
        int gained = 0;
        // The stored leftover EXP joins the new EXP before paying for each level.
        int pool = m.getExp() + Math.max(0, exp);
        while (m.getLevel() < MAX_LEVEL) {
            int needed = requiredExp(m.getLevel());
            if (pool < needed) break;
            pool -= needed;
            m.setLevel(m.getLevel() + 1);
            gained++;
        }
        // At the cap, leftover EXP is dropped so progress stays at zero.
        m.setExp(m.getLevel() >= MAX_LEVEL ? 0 : pool);
        return gained;
    }

    /** "420/545" style progress string for the actionbar. */
    public static String progress(MonsterInstance m) {
        if (m.getLevel() >= MAX_LEVEL) return "MAX";
        return m.getExp() + "/" + requiredExp(m.getLevel());
    }
}
