// Stand-in for Iron's Spells (not the mod): marker for scroll items.
package io.redspace.ironsspellbooks.api.item;

public interface IScroll {
}
