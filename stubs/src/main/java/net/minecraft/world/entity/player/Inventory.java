// Stand-in for Minecraft 1.20.1 (not the game): a player's 36 item slots with a selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int SIZE = 36;
    public static final int HOTBAR = 9;

    public final Player player;
    private final ItemStack[] items = new ItemStack[SIZE];
    private ItemStack offhand = ItemStack.EMPTY;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    /**
     * Returns 36; Minecraft's Inventory also counts four armor slots and the offhand, so 41.
     */
    @Override
    public int m_6643_() { return SIZE; }

    @Override
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < SIZE ? items[slot] : ItemStack.EMPTY; }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < SIZE) items[slot] = stack == null ? ItemStack.EMPTY : stack;
    }

    public ItemStack getSelectedStack() {
        ItemStack s = items[selected];
        return s.m_41619_() ? ItemStack.EMPTY : s;
    }

    public ItemStack getOffhand() { return offhand.m_41619_() ? ItemStack.EMPTY : offhand; }

    public void setOffhand(ItemStack stack) { offhand = stack == null ? ItemStack.EMPTY : stack; }

    public void select(int slot) {
        if (slot >= 0 && slot < HOTBAR) selected = slot;
    }

    /**
     * Fills matching stacks in slot order, then empty slots; Minecraft's add tries the selected
     * slot and the offhand first.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int i = 0; i < SIZE && !stack.m_41619_(); i++) {
            ItemStack s = items[i];
            if (s.sameItemAndTag(stack) && s.getCount() < s.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(moved);
                stack.m_41774_(moved);
            }
        }
        for (int i = 0; i < SIZE && !stack.m_41619_(); i++) {
            if (items[i].m_41619_()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                ItemStack part = stack.m_41777_();
                part.setCount(moved);
                items[i] = part;
                stack.m_41774_(moved);
            }
        }
        return stack.m_41619_();
    }

    public int count(net.minecraft.world.item.Item item) {
        int n = 0;
        for (ItemStack s : items) if (s.m_150930_(item)) n += s.getCount();
        if (offhand.m_150930_(item)) n += offhand.getCount();
        return n;
    }

    public void clear() {
        java.util.Arrays.fill(items, ItemStack.EMPTY);
        offhand = ItemStack.EMPTY;
    }
}
