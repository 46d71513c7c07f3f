// Stand-in for Minecraft's RandomSource: a seeded generator.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random;

    public RandomSource(long seed) {
        this.random = new Random(seed);
    }

    /** nextFloat, in [0, 1) */
    public float m_188501_() {
        return random.nextFloat();
    }
}
