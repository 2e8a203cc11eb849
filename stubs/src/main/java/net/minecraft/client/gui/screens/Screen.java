// Stand-in for Minecraft 1.20.1 (not the game): a GUI screen holding widgets that receive input and draw their text.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public void open(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    protected void m_7856_() {}

    public Component getTitle() { return f_96539_; }

    public List<GuiEventListener> widgets() { return Collections.unmodifiableList(children); }

    public GuiEventListener focused() { return focused; }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void m_169413_() {
        renderables.clear();
        children.clear();
        m_7522_(null);
    }

    public void m_7522_(GuiEventListener listener) {
        if (focused != null) focused.setFocus(false);
        focused = listener;
        if (listener != null) listener.setFocus(true);
    }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : List.copyOf(renderables)) r.draw(g, mouseX, mouseY, partialTick);
        for (Renderable r : List.copyOf(renderables)) {
            if (r instanceof AbstractWidget w && w.isUnder(mouseX, mouseY) && w.getTooltip() != null) {
                g.m_280666_(f_96547_, List.of(w.getTooltip().message()), mouseX, mouseY);
            }
        }
    }

    public void m_280273_(GuiGraphics g) {
        // The whole screen gets one flat colour here. The game shades a gradient from this colour
        // when a level is loaded, and draws the dirt background when none is.
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener l : List.copyOf(children)) {
            if (l.onClick(mouseX, mouseY, button)) {
                if (children.contains(l)) m_7522_(l);
                return true;
            }
        }
        return false;
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each child under the pointer is tried in turn until one takes the scroll. The game
        // offers the scroll only to the first child under the pointer.
        for (GuiEventListener l : List.copyOf(children)) {
            if (l.isUnder(mouseX, mouseY) && l.onScroll(mouseX, mouseY, delta)) return true;
        }
        return false;
    }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Tab and arrow-key focus movement is absent here, unlike the game, so any key other than
        // Escape goes straight to the focused widget.
        if (keyCode == 256 && shouldCloseOnEsc()) {
            m_7379_();
            return true;
        }
        return focused != null && focused.onKey(keyCode, scanCode, modifiers);
    }

    public boolean shouldCloseOnEsc() { return true; }

    public void m_86600_() {}

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    public boolean m_7043_() { return true; }
}
