// Stand-in for Minecraft 1.20.1 (not the game): the local difficulty handed to a spawning mob.
package net.minecraft.world;

public class DifficultyInstance {
    private final float effective;

    /**
     * Takes the value directly; the game derives it from difficulty and times.
     */
    public DifficultyInstance(float effective) { this.effective = effective; }

    public float getEffectiveDifficulty() { return effective; }
}
