// Stand-in for Minecraft 1.20.1 (not the game): small maths helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() { }

    /**
     * Exact Math.atan2, where the game uses a faster table-based approximation.
     */
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }

    public static int floor(double v) { return (int) Math.floor(v); }
    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float clamp(float v, float min, float max) { return Math.min(Math.max(v, min), max); }
    public static double clamp(double v, double min, double max) { return Math.min(Math.max(v, min), max); }
}
