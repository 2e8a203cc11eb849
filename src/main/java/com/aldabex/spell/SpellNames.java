package com.aldabex.spell;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Display names for spells, built from the {@code spell.<namespace>.<path>} translation key.
 */
public final class SpellNames {

    private SpellNames() {
    }

    public static Component of(ResourceLocation spell) {
        if (spell == null) {
            // A null spell gets an empty component rather than a bogus key.
            return Component.m_237119_();
        }
        // For example, irons_spellbooks:fireball becomes the key spell.irons_spellbooks.fireball.
        return Component.m_237115_("spell." + spell.m_135827_() + "." + spell.m_135815_());
    }
}
