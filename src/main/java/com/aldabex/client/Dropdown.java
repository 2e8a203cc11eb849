package com.aldabex.client;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A hand-driven dropdown: the owning screen routes rendering, clicks and
 * scrolling to it. The closed box shows prefix and current choice; a click
 * opens the option list, which opens upward when there is no room below.
 */
public class Dropdown<T> {

    /**
     * Each option row is 12 pixels high; at most 8 rows show at once, and longer lists scroll.
     */
    private static final int ROW = 12;
    private static final int MAX_ROWS = 8;

    private final Component prefix;
    private final List<T> options;
    private final Function<T, ? extends Component> label;
    private final Consumer<T> onPick;
    private T current;

    private int x, y, w, h;
    /** At least the box's width; widened to the longest option when drawn. */
    private int popupW;
    private boolean open;
    /** First option shown when the list is longer than MAX_ROWS. */
    private int scroll;

    /** Options may hold null; the label function names it. */
    public Dropdown(Component prefix, List<T> options, T current,
                    Function<T, ? extends Component> label, Consumer<T> onPick) {
        this.prefix = prefix;
        // The list is held, not copied. Resizing it while the list is open can push scroll + row
        // past its end.
        this.options = options;
        this.current = current;
        this.label = label;
        this.onPick = onPick;
    }

    public void setBounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        // This resets the popup width to the box width; renderPopup widens it again the next time
        // it draws.
        this.popupW = w;
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        open = false;
    }

    /** The closed box. */
    public void render(GuiGraphics g, Font font, int mouseX, int mouseY) {
        boolean hover = inBox(mouseX, mouseY);
        g.m_280509_(x, y, x + w, y + h, open ? 0xFF50506A : hover ? 0xFF3C3C50 : 0xFF26262F);
        g.m_280509_(x, y + h - 1, x + w, y + h, 0xFF70708A);
        // This centres 8-pixel-high text vertically; a box 20 high puts the text 6 pixels down.
        int ty = y + (h - 8) / 2;
        String choice = label.apply(current).getString();
        String text = prefix.getString() + choice;
        // A narrow box drops the prefix before it cuts the choice.
        if (font.m_92895_(text) > w - 14) text = trim(font, choice, w - 14);
        g.m_280056_(font, text, x + 3, ty, 0xFFFFFF, false);
        g.m_280056_(font, open ? "▲" : "▼", x + w - 9, ty, 0xAAAAAA, false);
    }

    /** The option list, drawn last so it covers the widgets below it. */
    public void renderPopup(GuiGraphics g, Font font, int mouseX, int mouseY) {
        if (!open) return;
        int widest = 0;
        for (T option : options) widest = Math.max(widest, font.m_92895_(label.apply(option).getString()));
        int screenW = Minecraft.m_91087_().m_91268_().m_85445_();
        // Example: box width 80, widest option 100, screen 320 wide, x 250. The list wants 114,
        // but only 69 fit, so it stays 80. The list is never narrower than the box, even past the
        // screen edge.
        popupW = Math.max(w, Math.min(widest + 14, screenW - x - 1));
        int top = popupTop();
        int rows = rows();
        int right = x + popupW;
        g.m_280509_(x - 1, top - 1, right + 1, top + rows * ROW + 1, 0xFF70708A);
        g.m_280509_(x, top, right, top + rows * ROW, 0xF0101018);
        for (int i = 0; i < rows; i++) {
            // Scroll only comes from clampScroll, so it stays within 0..size - rows and scroll + i
            // is a valid index while the list keeps its size.
            T option = options.get(scroll + i);
            int rowY = top + i * ROW;
            if (mouseX >= x && mouseX < right && mouseY >= rowY && mouseY < rowY + ROW) {
                g.m_280509_(x, rowY, right, rowY + ROW, 0x40FFFFFF);
            }
            int color = Objects.equals(option, current) ? 0xFFD700 : 0xFFFFFF;
            g.m_280056_(font, trim(font, label.apply(option).getString(), popupW - 12), x + 3, rowY + 2, color, false);
        }
        if (scroll > 0) g.m_280056_(font, "▲", right - 9, top + 2, 0xAAAAAA, false);
        if (scroll + rows < options.size()) {
            g.m_280056_(font, "▼", right - 9, top + (rows - 1) * ROW + 2, 0xAAAAAA, false);
        }
    }

    /** A click on the box toggles the list. */
    public boolean clickButton(double mouseX, double mouseY) {
        if (!inBox(mouseX, mouseY)) return false;
        open = !open;
        // Opens with the current choice in view.
        if (open) scroll = clampScroll(options.indexOf(current) - rows() / 2);
        return true;
    }

    /**
     * An open list owns every click: one on an option picks it, anywhere else
     * just closes the list.
     */
    public boolean clickPopup(double mouseX, double mouseY) {
        if (!open) return false;
        // The list is closed first, so any click both picks (when on an option) and closes.
        open = false;
        int top = popupTop();
        if (mouseX >= x && mouseX < x + popupW && mouseY >= top && mouseY < top + rows() * ROW) {
            // Example: a click 30 pixels below the top picks option scroll + 2.
            current = options.get(scroll + (int) ((mouseY - top) / ROW));
            onPick.accept(current);
        }
        return true;
    }

    /** An open list takes the scroll wherever the cursor is; one option per notch. */
    public boolean scrollPopup(double delta) {
        if (!open) return false;
        // Only the sign of delta counts, and a positive delta moves toward the first option.
        scroll = clampScroll(scroll - (int) Math.signum(delta));
        return true;
    }

    private boolean inBox(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private int rows() {
        return Math.min(options.size(), MAX_ROWS);
    }

    private int clampScroll(int value) {
        // When there are no more options than rows, including an empty list, this is always 0.
        return Math.max(0, Math.min(options.size() - rows(), value));
    }

    private int popupTop() {
        int height = rows() * ROW;
        int screenH = Minecraft.m_91087_().m_91268_().m_85446_();
        // Below the box when it fits there, or when there is no room above either.
        return y + h + height <= screenH || y < height ? y + h : y - height;
    }

    private static String trim(Font font, String s, int maxWidth) {
        if (font.m_92895_(s) <= maxWidth) return s;
        // One character is cut at a time until the text plus the ellipsis fits. At least one
        // character always stays, even if it still overflows.
        while (s.length() > 1 && font.m_92895_(s + "…") > maxWidth) {
            s = s.substring(0, s.length() - 1);
        }
        return s + "…";
    }
}
