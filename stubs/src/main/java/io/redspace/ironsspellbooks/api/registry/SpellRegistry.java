// Stand-in for Iron's Spells (not the mod): the spells by id.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.spells.BoltSpell;
import io.redspace.ironsspellbooks.spells.HealSpell;
import io.redspace.ironsspellbooks.spells.NoneSpell;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public final class SpellRegistry {
    private static final AbstractSpell NONE = new NoneSpell();
    private static final Map<ResourceLocation, AbstractSpell> SPELLS = new LinkedHashMap<>();

    static {
        // Only these three spells are registered here, where Iron's Spells registers many more.
        add(new BoltSpell(id("magic_missile"), 10, 10, 2, 40, 4f, 1f, 0));
        add(new BoltSpell(id("fireball"), 5, 40, 10, 200, 8f, 2f, 4));
        add(new HealSpell(id("heal"), 10, 25, 5, 300, 2f));
    }

    private SpellRegistry() {}

    private static ResourceLocation id(String path) { return new ResourceLocation("irons_spellbooks", path); }

    private static void add(AbstractSpell spell) { SPELLS.put(spell.getSpellResource(), spell); }

    public static AbstractSpell getSpell(ResourceLocation id) {
        AbstractSpell spell = id == null ? null : SPELLS.get(id);
        return spell == null ? NONE : spell;
    }

    public static AbstractSpell getSpell(String id) { return getSpell(ResourceLocation.m_135820_(id)); }

    public static AbstractSpell none() { return NONE; }

    public static Collection<AbstractSpell> all() { return Collections.unmodifiableCollection(SPELLS.values()); }
}
