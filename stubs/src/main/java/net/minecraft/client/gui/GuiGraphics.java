// Stand-in for Minecraft 1.20.1 (not the game): draws no pixels; records, in order, every string drawn inside the scissor box.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final Font font;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<String> drawn = new ArrayList<>();
    private int fills;

    public GuiGraphics(Font font) {
        this.font = font;
    }

    public Font font() { return font; }

    public List<String> drawnText() { return Collections.unmodifiableList(drawn); }

    public int fillCount() { return fills; }

    public void record(String text, int x1, int y1, int x2, int y2) {
        if (text.isEmpty()) return;
        int dx = (int) pose.offsetX();
        int dy = (int) pose.offsetY();
        int[] box = scissors.peek();
        if (box != null && (x2 + dx <= box[0] || x1 + dx >= box[2] || y2 + dy <= box[1] || y1 + dy >= box[3])) return;
        drawn.add(text);
    }

    private int text(Font f, String s, int x, int y) {
        int w = f.m_92895_(s);
        record(s, x, y, x + w, y + f.lineHeight);
        return x + w + 1;
    }

    /**
     * Only counts the call; Minecraft fills the rectangle with the colour.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int argbColor) {
        fills++;
    }

    public int m_280614_(Font f, Component text, int x, int y, int color, boolean shadow) {
        return text(f, text.getString(), x, y);
    }

    public int m_280056_(Font f, String text, int x, int y, int color, boolean shadow) {
        return text(f, text == null ? "" : text, x, y);
    }

    public int m_280649_(Font f, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return text(f, text.getText(), x, y);
    }

    public void m_280653_(Font f, Component text, int centerX, int y, int color) {
        String s = text.getString();
        text(f, s, centerX - f.m_92895_(s) / 2, y);
    }

    public void m_280137_(Font f, String text, int centerX, int y, int color) {
        text(f, text, centerX - f.m_92895_(text) / 2, y);
    }

    public void m_280666_(Font f, List<Component> lines, int mouseX, int mouseY) {
        int y = mouseY - 12;
        for (Component line : lines) {
            text(f, line.getString(), mouseX + 12, y);
            y += 10;
        }
    }

    public PoseStack m_280168_() { return pose; }

    public void m_280588_(int x1, int y1, int x2, int y2) {
        int[] box = {x1, y1, x2, y2};
        int[] outer = scissors.peek();
        if (outer != null) box = new int[] {Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])};
        scissors.push(box);
    }

    /**
     * Popping an empty stack does nothing here, where Minecraft throws an IllegalStateException on
     * scissor stack underflow.
     */
    public void m_280618_() {
        scissors.poll();
    }
}
