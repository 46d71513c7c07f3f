/*
 * Maps a stamina level to shot randomness: jitterIntensity rises along a smooth curve from 0 at
 * the rule's start threshold to 1 at an empty pool, and the spread and direction helpers scale
 * their empty-pool maxima by that intensity and the weapon's spread effect multiplier.
 */
package de.brivenor.core;

/** Randomness depends on stamina: full at an empty pool, none at a full pool. */
public final class StaminaEffects {
    private StaminaEffects() {
    }

    public static float jitterIntensity(float stamina, StaminaRules rules) {
        // The 0.0001 floor keeps the division below from using a zero divisor.
        float start = Math.max(0.0001F, rules.jitterStartStamina());
        float raw = (start - stamina) / start;
        float clamped = StaminaModel.clamp(raw);
        // Smoothstep curve: with start 0.5 and stamina 0.25, raw is 0.5 and the result is 0.25 *
        // (3 - 1) = 0.5.
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    public static float spreadMultiplier(float stamina, StaminaRules rules) {
        float intensity = jitterIntensity(stamina, rules);
        float multiplier = 1.0F + (rules.emptyStaminaSpreadMultiplier() - 1.0F)
                * intensity * rules.spreadEffectMultiplier();
        return Math.min(100.0F, multiplier);
    }

    public static float directionJitterDegrees(float stamina, StaminaRules rules) {
        float degrees = rules.emptyStaminaDirectionJitterDegrees()
                * jitterIntensity(stamina, rules) * rules.spreadEffectMultiplier();
        return Math.min(45.0F, degrees);
    }
}
