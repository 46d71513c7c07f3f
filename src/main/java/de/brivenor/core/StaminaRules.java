package de.brivenor.core;

/**
 * Implementations need not clamp values; StaminaRuleValues is the normalized form.
 */
public interface StaminaRules {
    float aimDrainPerTick();

    float shotDrain();

    int recoveryDelayTicks();

    float recoveryPerTick();

    float jitterStartStamina();

    float emptyStaminaSpreadMultiplier();

    float emptyStaminaDirectionJitterDegrees();

    /** Spread effect multiplier for the selected weapon profile. */
    default float spreadEffectMultiplier() {
        return 1.0F;
    }
}
