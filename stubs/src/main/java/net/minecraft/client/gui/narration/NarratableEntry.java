// Stand-in for Minecraft 1.20.1 (not the game): marker for widgets the narrator could read (no narration here).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
