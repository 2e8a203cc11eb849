// Stand-in for Minecraft 1.20.1 (not the game): a hover text for a widget.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip m_257550_(Component text) {
        return new Tooltip(text);
    }

    public Component message() { return message; }
}
