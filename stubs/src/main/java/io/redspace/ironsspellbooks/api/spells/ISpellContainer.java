// Stand-in for Iron's Spells (not the mod): the spells an item stack carries, kept in its tag.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface ISpellContainer {
    String TAG = "spells";

    SpellData getSpellAtIndex(int index);

    int size();

    static boolean isSpellContainer(ItemStack stack) {
        CompoundTag tag = stack == null ? null : stack.m_41783_();
        return tag != null && tag.m_128441_(TAG);
    }

    static ISpellContainer get(ItemStack stack) {
        List<SpellData> spells = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(TAG)) {
            ListTag list = tag.m_128437_(TAG, 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag e = list.m_128728_(i);
                ResourceLocation id = ResourceLocation.m_135820_(e.m_128461_("id"));
                spells.add(id == null ? null : new SpellData(SpellRegistry.getSpell(id), e.m_128451_("level")));
            }
        }
        return new ISpellContainer() {
            public SpellData getSpellAtIndex(int index) {
                return index >= 0 && index < spells.size() ? spells.get(index) : null;
            }
            public int size() { return spells.size(); }
        };
    }

    static void write(ItemStack stack, List<SpellData> spells) {
        ListTag list = new ListTag();
        for (SpellData d : spells) {
            CompoundTag e = new CompoundTag();
            e.m_128359_("id", d.getSpell().getSpellResource().toString());
            e.m_128405_("level", d.getLevel());
            list.add(e);
        }
        stack.m_41784_().m_128365_(TAG, list);
    }
}
