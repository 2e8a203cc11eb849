// Stand-in for Minecraft 1.20.1 (not the game): a source of random numbers.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() { return new JavaRandomSource(new Random()); }

    /** Host-side: a seeded source. */
    static RandomSource create(long seed) { return new JavaRandomSource(new Random(seed)); }

    int m_188503_(int bound);
    float m_188501_();
    double m_188500_();
    boolean m_188499_();

    /** Host-side helpers. */
    int nextInt();
    long nextLong();
    double nextGaussian();

    final class JavaRandomSource implements RandomSource {
        private final Random random;

        public JavaRandomSource(Random random) { this.random = random; }

        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public double m_188500_() { return random.nextDouble(); }
        @Override public boolean m_188499_() { return random.nextBoolean(); }
        @Override public int nextInt() { return random.nextInt(); }
        @Override public long nextLong() { return random.nextLong(); }
        @Override public double nextGaussian() { return random.nextGaussian(); }
    }
}
