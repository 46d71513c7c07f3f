/*
 * Holds per-weapon overrides: a negative drain field means the global value is used, and the
 * resolve methods choose between override and global. The aim and hip-fire spread multipliers are
 * clamped to 0 to 10.
 */
package de.brivenor.core;

public record WeaponStats(
        float aimDrainPerSecond,
        float shotDrain,
        float aimSpreadMultiplier,
        float hipFireSpreadMultiplier
) {
    public static final float USE_GLOBAL_DRAIN = -1.0F;
    public static final float MAX_AIM_DRAIN_PER_SECOND = 10.0F;
    public static final float MAX_SHOT_DRAIN = 1.0F;

    public WeaponStats {
        // Non-finite or negative drains become the USE_GLOBAL_DRAIN marker, and others are capped,
        // so 30 per second becomes 10.
        aimDrainPerSecond = normalizeDrainOverride(
                aimDrainPerSecond,
                MAX_AIM_DRAIN_PER_SECOND
        );
        shotDrain = normalizeDrainOverride(shotDrain, MAX_SHOT_DRAIN);
        aimSpreadMultiplier = clampFinite(aimSpreadMultiplier, 0.0F, 10.0F);
        hipFireSpreadMultiplier = clampFinite(
                hipFireSpreadMultiplier,
                0.0F,
                10.0F
        );
    }

    /**
     * An override is divided by 20, so 4.0 per second gives 0.2 per tick.
     */
    public float resolvedAimDrainPerTick(float globalAimDrainPerTick) {
        return this.aimDrainPerSecond < 0.0F
                ? globalAimDrainPerTick
                : this.aimDrainPerSecond / 20.0F;
    }

    public float resolvedShotDrain(float globalShotDrain) {
        return this.shotDrain < 0.0F ? globalShotDrain : this.shotDrain;
    }

    public float spreadMultiplier(boolean aiming) {
        return aiming ? this.aimSpreadMultiplier : this.hipFireSpreadMultiplier;
    }

    private static float normalizeDrainOverride(
            float value,
            float maximum
    ) {
        if (!Float.isFinite(value) || value < 0.0F) {
            return USE_GLOBAL_DRAIN;
        }
        return Math.min(maximum, value);
    }

    private static float clampFinite(float value, float minimum, float maximum) {
        // A non-finite spread multiplier becomes 0.
        if (!Float.isFinite(value)) {
            return minimum;
        }
        return Math.max(minimum, Math.min(maximum, value));
    }
}
