// Stand-in for Minecraft 1.20.1 (not the game): the single "nothing" value.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
