// Stand-in for Minecraft 1.20.1 (not the game): something on a screen that takes mouse and key input.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean isUnder(double x, double y) { return false; }

    default boolean onClick(double x, double y, int button) { return false; }

    default boolean onScroll(double x, double y, double delta) { return false; }

    default boolean onKey(int key, int scanCode, int modifiers) { return false; }

    default boolean onChar(char c) { return false; }

    default void setFocus(boolean focused) {}

    default boolean hasFocus() { return false; }
}
