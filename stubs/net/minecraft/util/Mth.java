// Stand-in for Minecraft's Mth: the called math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /** clamp */
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp */
    public static int m_14045_(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /** sin */
    public static float m_14031_(float radians) {
        // This stub gives exact values, where the game's sin and cos read a lookup table and only
        // approximate.
        return (float) Math.sin(radians);
    }

    /** cos */
    public static float m_14089_(float radians) {
        return (float) Math.cos(radians);
    }

    /** ceil */
    public static int m_14167_(float value) {
        return (int) Math.ceil(value);
    }
}
