/*
 * Checks how rule values are bounded, using values beyond each limit, and how weapon stats replace
 * bad drains with the global marker. It also checks how a weapon rule set drops unusable entries
 * and falls back to its defaults for any weapon it does not know. Every test compares whole
 * records by equality, so each field's bound is pinned down at once.
 */
package de.brivenor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The clamping of StaminaRuleValues and WeaponStats, the GLOBAL marker, and WeaponRuleSet's fallbacks. */
class RuleValuesTest {
    @Test
    void ruleValuesAreClampedAndNonFiniteValuesTakeTheMinimum() {
        // NaN and +∞ both fall to the field's minimum of 0.0. In the other fields, 2.0 caps at
        // 1.0, −5 rises to 0, 0.0 rises to 0.01, 0.5 rises to 1.0 and 90 caps at 45.
        StaminaRuleValues rules = new StaminaRuleValues(Float.NaN, 2.0F, -5, Float.POSITIVE_INFINITY, 0.0F, 0.5F, 90.0F);
        assertEquals(new StaminaRuleValues(0.0F, 1.0F, 0, 0.0F, 0.01F, 1.0F, 45.0F), rules);
        // These are the upper bounds: 0.6 → 0.5, 5000 → 1200 ticks, 0.6 → 0.5, 2.0 → 1.0 and 200 →
        // 100. The 0.0 in the last field is already in range.
        assertEquals(new StaminaRuleValues(0.5F, 0.0F, 1200, 0.5F, 1.0F, 100.0F, 0.0F),
                new StaminaRuleValues(0.6F, 0.0F, 5000, 0.6F, 2.0F, 200.0F, 0.0F));
    }

    @Test
    void weaponStatsMarkBadDrainsGlobalAndClampTheRest() {
        // A negative or NaN drain becomes the USE_GLOBAL_DRAIN marker instead of being clamped.
        // Meanwhile the third value caps at 10 and a NaN fourth value becomes 0.
        WeaponStats stats = new WeaponStats(-3.0F, Float.NaN, 20.0F, Float.NaN);
        assertEquals(new WeaponStats(WeaponStats.USE_GLOBAL_DRAIN, WeaponStats.USE_GLOBAL_DRAIN, 10.0F, 0.0F), stats);
        assertEquals(0.006F, stats.resolvedAimDrainPerTick(0.006F));
        assertEquals(0.01F, stats.resolvedShotDrain(0.01F));

        WeaponStats fixed = new WeaponStats(50.0F, 0.0F, 1.0F, 1.0F);
        // 50 per second is capped at 10 per second, which is 10 / 20 = 0.5 per tick.
        assertEquals(0.5F, fixed.resolvedAimDrainPerTick(0.006F), "capped at 10 per second");
        assertEquals(0.0F, fixed.resolvedShotDrain(0.01F), "0 is a fixed value, not the global");
        assertEquals(1.0F, new WeaponStats(5.0F, 2.0F, 1.0F, 1.0F).shotDrain(), "capped at a full bar");
    }

    @Test
    void weaponRuleSetFallsBackToTheDefaultsAndTakesOnlyDrainsAndSpreadFromTheWeapon() {
        StaminaRuleValues defaults = new StaminaRuleValues(0.006F, 0.01F, 35, 0.0175F, 0.35F, 7.0F, 6.0F);
        // The aim drain of 4 per second resolves to 4 / 20 = 0.2 per tick, and the negative shot
        // drain falls back to the default 0.01.
        WeaponStats stats = new WeaponStats(4.0F, -1.0F, 2.0F, 0.5F);
        Map<String, WeaponStats> weapons = new HashMap<>();
        weapons.put("a:gun", stats);
        // Construction drops the blank key, the null key and the null value, which is why only
        // a:gun remains.
        weapons.put(" ", stats);
        weapons.put(null, stats);
        weapons.put("b:gun", null);
        WeaponRuleSet ruleSet = new WeaponRuleSet(defaults, weapons);

        assertEquals(Set.of("a:gun"), ruleSet.weaponStats().keySet());
        assertEquals(defaults, ruleSet.rulesFor(null));
        assertEquals(defaults, ruleSet.rulesFor("b:gun"));
        // effectRulesFor also falls back to the defaults for an id it does not hold.
        assertEquals(defaults, ruleSet.effectRulesFor(" ", false));
        StaminaRules aimed = ruleSet.rulesFor("a:gun");
        assertEquals(new StaminaRuleValues(0.2F, 0.01F, 35, 0.0175F, 0.35F, 7.0F, 6.0F), StaminaRuleValues.from(aimed));
        // rulesFor takes the spread scale from the weapon's third value (2.0). effectRulesFor with
        // false takes it from the fourth value (0.5).
        assertEquals(2.0F, aimed.spreadEffectMultiplier());
        assertEquals(0.5F, ruleSet.effectRulesFor("a:gun", false).spreadEffectMultiplier());
    }
}
