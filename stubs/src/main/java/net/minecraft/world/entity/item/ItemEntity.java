// Stand-in for Minecraft 1.20.1 (not the game): an item stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    public static final int LIFETIME = 6000;
    private ItemStack stack;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
        this.stack = ItemStack.EMPTY;
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityType.ITEM_TYPE, level);
        this.stack = stack;
        setPos(x, y, z);
    }

    public ItemStack m_32055_() { return stack; }

    public void setItem(ItemStack stack) { this.stack = stack; }

    @Override
    public void tick() {
        super.tick();
        if (stack.m_41619_() || ++age >= LIFETIME) remove();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Age", (short) age);
        if (!stack.m_41619_()) {
            CompoundTag item = new CompoundTag();
            // Only id and count are saved; Minecraft also writes health, pickup delay, owner and
            // the stack's tag.
            item.m_128359_("id", String.valueOf(stack.m_41720_()));
            item.putByte("Count", (byte) stack.getCount());
            tag.m_128365_("Item", item);
        }
    }
}
