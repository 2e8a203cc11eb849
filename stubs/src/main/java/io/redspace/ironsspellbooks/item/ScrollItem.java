// Stand-in for Iron's Spells (not the mod): a scroll whose stack holds one spell in its tag.
package io.redspace.ironsspellbooks.item;

import io.redspace.ironsspellbooks.api.item.IScroll;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ScrollItem extends Item implements IScroll {
    public static final ResourceLocation ID = new ResourceLocation("irons_spellbooks", "scroll");
    private static ScrollItem instance;

    public ScrollItem() { super(new Item.Properties().m_41487_(1)); }

    /** Creates the scroll item and puts it in the item registry (once). */
    public static synchronized ScrollItem register() {
        if (instance == null) {
            instance = new ScrollItem();
            BuiltInRegistries.f_257033_.add(ID, instance);
        }
        return instance;
    }

    public static ScrollItem get() { return instance; }

    /** A scroll stack holding this spell at this level. */
    public static ItemStack of(AbstractSpell spell, int level) {
        ItemStack stack = new ItemStack(register());
        ISpellContainer.write(stack, List.of(new SpellData(spell, level)));
        return stack;
    }

    public static ItemStack of(String spellId, int level) { return of(SpellRegistry.getSpell(spellId), level); }
}
