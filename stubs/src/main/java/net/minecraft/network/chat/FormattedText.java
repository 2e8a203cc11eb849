// Stand-in for Minecraft 1.20.1 (not the game): text that can be read as a plain string.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();

    /** Host-side: plain text with no style. */
    static FormattedText of(String text) { return () -> text; }
}
