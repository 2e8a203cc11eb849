// Stand-in for Minecraft 1.20.1 (not the game): a stack of items with count and tag.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean m_41619_() { return this == EMPTY || item == null || count <= 0; }

    public Item m_41720_() { return m_41619_() ? null : item; }

    public int getCount() { return m_41619_() ? 0 : count; }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) { setCount(count + amount); }

    public void m_41774_(int amount) { setCount(count - amount); }

    public int getMaxStackSize() { return item == null ? 64 : item.getMaxStackSize(); }

    public ItemStack m_41777_() {
        if (m_41619_()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    public CompoundTag m_41783_() { return tag; }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void setTag(CompoundTag tag) { this.tag = tag; }

    public Component m_41786_() {
        return item == null ? Component.m_237115_("block.minecraft.air") : item.m_7626_(this);
    }

    public boolean m_150930_(Item other) { return !m_41619_() && item == other; }

    public boolean isFoil() { return !m_41619_() && item.m_5812_(this); }

    public boolean sameItemAndTag(ItemStack o) {
        return !m_41619_() && !o.m_41619_() && item == o.item && java.util.Objects.equals(tag, o.tag);
    }

    public List<Component> tooltipLines(Level level, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(m_41786_());
        if (item != null) item.m_7373_(this, level, lines, flag);
        return lines;
    }

    @Override
    public String toString() { return m_41619_() ? "0 air" : count + " " + item; }
}
