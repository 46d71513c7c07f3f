/*
 * Snapshot of any StaminaRules whose compact constructor clamps each field into a fixed range, so
 * equals compares normalized values. The record can itself be passed wherever StaminaRules is
 * expected, and it then uses the interface's default spread effect multiplier of 1, because it
 * does not override it.
 */
package de.brivenor.core;

/** Immutable rule values, normalized for comparison. */
public record StaminaRuleValues(
        float aimDrainPerTick,
        float shotDrain,
        int recoveryDelayTicks,
        float recoveryPerTick,
        float jitterStartStamina,
        float emptyStaminaSpreadMultiplier,
        float emptyStaminaDirectionJitterDegrees
) implements StaminaRules {
    public StaminaRuleValues {
        aimDrainPerTick = clampFinite(aimDrainPerTick, 0.0F, 0.5F);
        shotDrain = clampFinite(shotDrain, 0.0F, 1.0F);
        recoveryDelayTicks = Math.max(0, Math.min(1200, recoveryDelayTicks));
        recoveryPerTick = clampFinite(recoveryPerTick, 0.0F, 0.5F);
        // The lower bound of 0.01 keeps the jitter threshold above zero.
        jitterStartStamina = clampFinite(jitterStartStamina, 0.01F, 1.0F);
        emptyStaminaSpreadMultiplier = clampFinite(emptyStaminaSpreadMultiplier, 1.0F, 100.0F);
        emptyStaminaDirectionJitterDegrees =
                clampFinite(emptyStaminaDirectionJitterDegrees, 0.0F, 45.0F);
    }

    /**
     * Reads every value from the source once; later changes to that source are not reflected.
     */
    public static StaminaRuleValues from(StaminaRules rules) {
        return new StaminaRuleValues(
                rules.aimDrainPerTick(),
                rules.shotDrain(),
                rules.recoveryDelayTicks(),
                rules.recoveryPerTick(),
                rules.jitterStartStamina(),
                rules.emptyStaminaSpreadMultiplier(),
                rules.emptyStaminaDirectionJitterDegrees()
        );
    }

    private static float clampFinite(float value, float minimum, float maximum) {
        // NaN or infinite inputs fall back to the minimum, so a NaN spread multiplier becomes 1.
        if (!Float.isFinite(value)) {
            return minimum;
        }
        return Math.max(minimum, Math.min(maximum, value));
    }
}
