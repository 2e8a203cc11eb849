// Stand-in for Minecraft 1.20.1 (not the game): only the "draw an entity in a GUI box" helper, which records the entity's name.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    private InventoryScreen() {}

    public static void m_274545_(GuiGraphics g, int x, int y, int scale, float mouseX, float mouseY, LivingEntity entity) {
        if (entity == null) return;
        int w = Math.max(1, (int) (entity.m_20205_() * scale));
        int h = Math.max(1, (int) (entity.m_20206_() * scale));
        g.record(entity.m_5446_().getString(), x - w / 2, y - h, x + w / 2, y);
    }
}
