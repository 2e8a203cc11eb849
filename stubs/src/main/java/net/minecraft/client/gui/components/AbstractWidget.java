// Stand-in for Minecraft 1.20.1 (not the game): a rectangle on a screen with a message, active/visible flags and a tooltip.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener, Renderable, NarratableEntry {
    public boolean f_93623_ = true;
    public boolean visible = true;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void m_93666_(Component message) { this.message = message; }

    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }

    public Component getMessage() { return message; }

    public Tooltip getTooltip() { return tooltip; }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    @Override
    public boolean isUnder(double mx, double my) {
        return visible && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    @Override
    public boolean onClick(double mx, double my, int button) {
        // No click sound plays here, unlike Minecraft, which plays one before running the click
        // action.
        if (!f_93623_ || !isUnder(mx, my) || button != 0) return false;
        clicked(mx, my);
        return true;
    }

    protected void clicked(double mx, double my) {}

    @Override
    public void setFocus(boolean focused) { this.focused = focused; }

    @Override
    public boolean hasFocus() { return focused; }

    @Override
    public void draw(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        g.m_280653_(g.font(), message, x + width / 2, y + (height - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }
}
