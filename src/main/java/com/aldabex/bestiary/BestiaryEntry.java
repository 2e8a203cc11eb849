package com.aldabex.bestiary;

import com.aldabex.species.SpeciesDefinition;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * One player's known data for a species, keyed by its species
 * <b>ResourceLocation</b>. Stats are snapshotted from the species definition.
 */
public class BestiaryEntry {

    /**
     * Final, since it is the key the entry is stored under.
     */
    public final ResourceLocation species;
    public boolean defeated;       // beaten by this player
    public int tier;
    public float hp, atk, def, spd;
    /**
     * Uncapturable species always store 0 here, regardless of their configured rate.
     */
    public float captureRate;      // 0 = uncapturable
    public ResourceLocation innateTrait;
    /** True when recorded from a fused monster whose species has no definition:
        the stats are estimates until the species is recorded again. */
    public boolean provisional;

    public BestiaryEntry(ResourceLocation species) {
        this.species = species;
    }

    /** Refresh the snapshot from the given definition. */
    public void fill(SpeciesDefinition d) {
        // Clearing provisional here means any refresh from a definition replaces estimated stats.
        provisional = false;
        this.tier = d.tier;
        this.hp = d.baseHp;
        this.atk = d.baseAtk;
        this.def = d.baseDef;
        this.spd = d.baseSpd;
        this.captureRate = d.capturable ? d.captureRate : 0f;
        this.innateTrait = d.innateTrait;
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("Id", species.toString());
        t.m_128379_("Defeated", defeated);
        t.m_128405_("Tier", tier);
        t.m_128350_("Hp", hp);
        t.m_128350_("Atk", atk);
        t.m_128350_("Def", def);
        t.m_128350_("Spd", spd);
        t.m_128350_("Rate", captureRate);
        t.m_128379_("Provisional", provisional);
        // The trait is written only when present; load treats a missing Trait key as null.
        if (innateTrait != null) {
            t.m_128359_("Trait", innateTrait.toString());
        }
        return t;
    }

    public static BestiaryEntry load(CompoundTag t) {
        // An Id that does not parse gives null, and the caller drops that entry.
        ResourceLocation id = ResourceLocation.m_135820_(t.m_128461_("Id"));
        if (id == null) return null;
        BestiaryEntry e = new BestiaryEntry(id);
        e.defeated = t.m_128471_("Defeated");
        e.tier = t.m_128451_("Tier");
        e.hp = t.m_128457_("Hp");
        e.atk = t.m_128457_("Atk");
        e.def = t.m_128457_("Def");
        e.spd = t.m_128457_("Spd");
        e.captureRate = t.m_128457_("Rate");
        e.provisional = t.m_128471_("Provisional");
        e.innateTrait = t.m_128441_("Trait") ? ResourceLocation.m_135820_(t.m_128461_("Trait")) : null;
        return e;
    }
}
