/*
 * Builds the translatable name and rank description for a trait id, keyed as
 * trait.<namespace>.<path>; descriptions add an optional .alt suffix and .desc.<rank>. A null id
 * yields an empty component.
 */
package com.aldabex.trait;

import com.aldabex.compat.ModCompat;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class TraitInfo {
    private TraitInfo() {}

    /** Highest rank that has its own description key. */
    private static final int MAX_RANK = 2;

    public static Component name(ResourceLocation id) {
        if (id == null)
            return Component.m_237119_();
        return Component.m_237115_("trait." + id.m_135827_() + "." + id.m_135815_());
    }

    public static Component description(ResourceLocation id, int rank) {
        if (id == null)
            return Component.m_237119_();
        // Rank is clamped to 0–2, so -1 reads .desc.0 and 5 reads .desc.2.
        int r = Math.max(0, Math.min(rank, MAX_RANK));
        return Component.m_237115_("trait." + id.m_135827_() + "." + id.m_135815_() + suffix(id) + ".desc." + r);
    }

    private static String suffix(ResourceLocation id) {
        if (id.equals(Traits.SPELL_FOCUS) && !ModCompat.ironsSpells())
            return ".alt";
        return "";
    }
}
