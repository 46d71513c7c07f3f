/*
 * Checks the low-stamina effects against the shared model rules. A smoothstep intensity rises from
 * 0 at the jitter start to 1 at empty, and the spread multiplier and direction jitter grow with
 * it. A weapon's scale multiplies the extra effect, and the rules' caps still bound the result.
 */
package de.brivenor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StaminaEffectsTest {
    @Test
    void intensityIsASmoothstepFromTheStartDownToEmpty() {
        StaminaRules rules = StaminaModelTest.RULES;
        assertEquals(0.0F, StaminaEffects.jitterIntensity(0.5F, rules));
        assertEquals(0.0F, StaminaEffects.jitterIntensity(0.4F, rules));
        // With the start at 0.4, stamina 0.2 gives t = 1 − 0.2 / 0.4 = 0.5, and 3t² − 2t³ = 0.5.
        // Stamina 0.1 gives t = 0.75 and an intensity of 0.84375.
        assertEquals(0.5F, StaminaEffects.jitterIntensity(0.2F, rules), 1.0E-6F);
        assertEquals(0.84375F, StaminaEffects.jitterIntensity(0.1F, rules), 1.0E-6F);
        assertEquals(1.0F, StaminaEffects.jitterIntensity(0.0F, rules));
    }

    @Test
    void theWeaponScaleMultipliesBothEffectsUpToTheirCaps() {
        StaminaRuleValues rules = StaminaModelTest.RULES;
        assertEquals(1.0F, StaminaEffects.spreadMultiplier(1.0F, rules));
        assertEquals(7.0F, StaminaEffects.spreadMultiplier(0.0F, rules));
        // Spread moves from 1 toward the cap of 7 by the intensity: at stamina 0.2, 1 + 6 × 0.5 =
        // 4.
        assertEquals(4.0F, StaminaEffects.spreadMultiplier(0.2F, rules), 1.0E-6F);
        StaminaRules doubled = new WeaponStaminaRules(rules, new WeaponStats(-1.0F, -1.0F, 2.0F, 1.0F), true);
        // At empty, the weapon scale of 2.0 doubles the extra spread (1 + 6 × 2 = 13) and the 6°
        // jitter (12°).
        assertEquals(13.0F, StaminaEffects.spreadMultiplier(0.0F, doubled));
        assertEquals(12.0F, StaminaEffects.directionJitterDegrees(0.0F, doubled));

        StaminaRuleValues strong = new StaminaRuleValues(0.1F, 0.2F, 3, 0.05F, 0.4F, 100.0F, 45.0F);
        StaminaRules tenfold = new WeaponStaminaRules(strong, new WeaponStats(-1.0F, -1.0F, 10.0F, 1.0F), true);
        // Scaled by 10 these would be 991 and 450, so the strong rules' caps of 100 and 45 apply.
        assertEquals(100.0F, StaminaEffects.spreadMultiplier(0.0F, tenfold));
        assertEquals(45.0F, StaminaEffects.directionJitterDegrees(0.0F, tenfold));
    }
}
