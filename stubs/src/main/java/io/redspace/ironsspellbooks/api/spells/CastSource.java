// Stand-in for Iron's Spells (not the mod): where a cast comes from.
package io.redspace.ironsspellbooks.api.spells;

public enum CastSource {
    SPELLBOOK, SCROLL, MOB, COMMAND;

    public boolean consumesMana() { return this == SPELLBOOK; }
}
