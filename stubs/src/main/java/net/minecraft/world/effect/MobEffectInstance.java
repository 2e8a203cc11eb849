// Stand-in for Minecraft 1.20.1 (not the game): an effect with a duration and an amplifier.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(MobEffect effect, int durationTicks, int amplifier) {
        this.effect = effect;
        this.duration = durationTicks;
        this.amplifier = amplifier;
    }

    public MobEffect m_19544_() { return effect; }

    public int getDuration() { return duration; }

    public int getAmplifier() { return amplifier; }

    /** Counts one tick down; false once it has run out. */
    public boolean tickDown() { return --duration > 0; }

    @Override
    public String toString() { return effect + " x" + (amplifier + 1) + ", " + duration + " ticks"; }
}
