/*
 * Immutable record of one species' stats: its tier, capture flag and rate, four base stats, an
 * optional innate trait, whether the entry was generated, and whether it fights. The shorter
 * constructor derives the combat flag from the base attack, and toString renders everything on one
 * line.
 */
package com.aldabex.species;

import net.minecraft.resources.ResourceLocation;

public class SpeciesDefinition {

    public final ResourceLocation species;
    public final int tier;
    public final boolean capturable;
    /**
     * A fraction, not a percentage. toString multiplies it by 100, so 0.25 prints as "25.0%".
     */
    public final float captureRate;
    public final float baseHp;
    public final float baseAtk;
    public final float baseDef;
    public final float baseSpd;

    /**
     * May be null; toString then prints "-".
     */
    public final ResourceLocation innateTrait;

    /**
     * Shown as "[auto]" when true and "[defined]" when false.
     */
    public final boolean generated;

    public final boolean combat;

    public SpeciesDefinition(ResourceLocation species, int tier, boolean capturable,
                             float captureRate,
                             float baseHp, float baseAtk, float baseDef, float baseSpd,
                             ResourceLocation innateTrait,
                             boolean generated) {
        // Combat is true only for a positive base attack. For example, baseAtk 0 gives false and
        // 0.5 gives true.
        this(species, tier, capturable, captureRate, baseHp, baseAtk, baseDef, baseSpd,
                innateTrait, generated, baseAtk > 0F);
    }

    public SpeciesDefinition(ResourceLocation species, int tier, boolean capturable,
                             float captureRate,
                             float baseHp, float baseAtk, float baseDef, float baseSpd,
                             ResourceLocation innateTrait,
                             boolean generated,
                             boolean combat) {
        this.combat = combat;
        this.species       = species;
        this.tier          = tier;
        this.capturable    = capturable;
        this.captureRate   = captureRate;
        this.baseHp        = baseHp;
        this.baseAtk       = baseAtk;
        this.baseDef       = baseDef;
        this.baseSpd       = baseSpd;
        this.innateTrait   = innateTrait;
        this.generated     = generated;
    }

    @Override
    public String toString() {
        // For example, tier 2, not capturable, rate 0.1 and HP 40 give "T2  capture:no(10.0%)
        // HP40". HP, DEF and SPD are rounded to whole numbers, while ATK keeps one decimal place.
        return String.format(
                "%s  T%d  capture:%s(%.1f%%)  HP%.0f ATK%.1f DEF%.0f SPD%.0f  innate:%s %s",
                species, tier,
                capturable ? "yes" : "no",
                captureRate * 100f,
                baseHp, baseAtk, baseDef, baseSpd,
                innateTrait == null ? "-" : innateTrait.m_135815_(),
                generated ? "[auto]" : "[defined]"
        );
    }
}
