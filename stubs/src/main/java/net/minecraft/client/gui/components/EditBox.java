// Stand-in for Minecraft 1.20.1 (not the game): a one-line text field with a cursor, a max length and a responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Only six keys are handled here: Backspace, Delete, Left, Right, Home and End. The game's field
 * also handles text selection, Ctrl word deletion, copy, cut, paste and select-all, and checks
 * that the field is editable.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int frame;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String m_94155_() { return value; }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) change(value.substring(0, maxLength));
    }

    public void m_94144_(String text) {
        change(text.length() > maxLength ? text.substring(0, maxLength) : text);
        cursor = value.length();
    }

    public void m_94120_() { frame++; }

    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!visible || !hasFocus()) return false;
        switch (key) {
            case 259 -> { if (cursor > 0) { cursor--; change(value.substring(0, cursor) + value.substring(cursor + 1)); } }
            case 261 -> { if (cursor < value.length()) change(value.substring(0, cursor) + value.substring(cursor + 1)); }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void insertText(String text) {
        StringBuilder ok = new StringBuilder();
        for (char c : text.toCharArray()) if (c >= 32 && c != 127 && c != '\u00a7') ok.append(c);
        int room = maxLength - value.length();
        String add = ok.length() > room ? ok.substring(0, Math.max(0, room)) : ok.toString();
        if (add.isEmpty()) return;
        change(value.substring(0, cursor) + add + value.substring(cursor));
        cursor += add.length();
    }

    private void change(String text) {
        value = text;
        cursor = Math.min(cursor, value.length());
        if (responder != null) responder.accept(value);
    }

    @Override
    public boolean onKey(int key, int scanCode, int modifiers) { return m_7933_(key, scanCode, modifiers); }

    @Override
    public boolean onChar(char c) {
        if (!visible || !hasFocus()) return false;
        insertText(String.valueOf(c));
        return true;
    }

    @Override
    protected void clicked(double mx, double my) {
        // The cursor is placed as if every character were 6 pixels wide after a 4-pixel inset. The
        // game measures the text with the font instead.
        cursor = Math.min(value.length(), Math.max(0, (int) ((mx - x - 4) / 6)));
    }

    @Override
    public void draw(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Only the text is drawn, with no border, background, blinking cursor or horizontal
        // scrolling, unlike the game's field.
        if (visible && !value.isEmpty()) g.m_280056_(font, value, x + 4, y + (height - 8) / 2, 0xE0E0E0, true);
    }
}
