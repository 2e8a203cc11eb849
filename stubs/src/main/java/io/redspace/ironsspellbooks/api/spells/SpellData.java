// Stand-in for Iron's Spells (not the mod): one spell at a level, as held by a spell container.
package io.redspace.ironsspellbooks.api.spells;

public class SpellData {
    private final AbstractSpell spell;
    private final int level;

    public SpellData(AbstractSpell spell, int level) {
        this.spell = spell;
        this.level = level;
    }

    public AbstractSpell getSpell() { return spell; }
    public int getLevel() { return level; }
}
