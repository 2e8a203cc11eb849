package com.aldabex.compat;

import net.minecraftforge.fml.ModList;

/**
 * Optional integrations with other mods.
 *
 * <p>Probes are cached: the answer cannot change without a restart.
 */
public final class ModCompat {

    public static final String IRONS_SPELLS_ID = "irons_spellbooks";

    private static Boolean ironsSpells;

    private ModCompat() {}

    /** Whether Iron's Spells 'n Spellbooks is loaded. */
    public static boolean ironsSpells() {
        // Computed on first call and then cached; a null mod list yields false, and that false is
        // cached too.
        if (ironsSpells == null) {
            ironsSpells = ModList.get() != null && ModList.get().isLoaded(IRONS_SPELLS_ID);
        }
        return ironsSpells;
    }
}
