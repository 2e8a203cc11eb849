// Stand-in for Minecraft 1.20.1 (not the game): a line of styled text ready to draw.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = of("", Style.EMPTY);

    /** Host-side: the plain characters of the line. */
    String getText();

    /** Host-side: the style of the line. */
    Style getStyle();

    static FormattedCharSequence of(String text, Style style) {
        return new FormattedCharSequence() {
            @Override public String getText() { return text; }
            @Override public Style getStyle() { return style; }
            @Override public String toString() { return text; }
        };
    }
}
