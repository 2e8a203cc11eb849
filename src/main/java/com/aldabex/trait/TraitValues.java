package com.aldabex.trait;

public class TraitValues {
    private TraitValues() {}

    /** Scale for up to three ranks: entry, mid, peak power. */
    private static final float[] RANK_MULTIPLIER = {1.0F, 1.65F, 2.15F};

    /**
     * A negative rank means the trait is absent and gives 0; ranks past 2 reuse the peak value.
     */
    public static float multiplier(int rank) {
        if (rank < 0)
            return 0;
        return RANK_MULTIPLIER[Math.min(rank, RANK_MULTIPLIER.length - 1)];
    }

    /**
     * For example, base 0.2 at rank 1 gives 0.2 * 1.65 = 0.33.
     */
    public static float scaled(float baseValue, int rank) {
        return baseValue * multiplier(rank);
    }
}
