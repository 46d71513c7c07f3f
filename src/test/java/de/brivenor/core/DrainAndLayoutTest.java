/*
 * Checks three core helpers with direct calls and fixed numbers. The first is the accumulator that
 * turns fractional drain into whole points and carries the remainder. The second is the layout
 * arithmetic that places the stamina bar above the HUD rows, and the third is the tracker that
 * decides when rules need sending again. Each test builds its own instance or calls the static
 * method, so no state is shared between them.
 */
package de.brivenor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** FractionalDrainAccumulator, HudLayout rows and RuleSyncTracker. */
class DrainAndLayoutTest {
    @Test
    void fractionsCarryOverAndBadInputKeepsTheRemainder() {
        FractionalDrainAccumulator accumulator = new FractionalDrainAccumulator();
        // 0.5 × 3 = 1.5 yields 1 point and keeps 0.5. The NaN, negative and zero-count calls below
        // return 0 and leave that 0.5 untouched, so the next 0.5 × 3 adds up to 2.0 and yields 2.
        assertEquals(1, accumulator.take(0.5F, 3));
        assertEquals(0, accumulator.take(Float.NaN, 3));
        assertEquals(0, accumulator.take(-0.5F, 3));
        assertEquals(0, accumulator.take(0.5F, 0));
        assertEquals(2, accumulator.take(0.5F, 3));
        // 0.7F × 10 is not exactly 7 in float arithmetic, yet the expected result is 7, not 6.
        assertEquals(7, accumulator.take(0.7F, 10), "float error does not cost a point");
        accumulator.take(0.5F, 3);
        // clear drops the 0.5 left by the previous call, so the next 0.5 × 3 gives 1 rather than
        // 2.
        accumulator.clear();
        assertEquals(1, accumulator.take(0.5F, 3));
    }

    @Test
    void theBarSitsAboveTheHighestHudRow() {
        // From the 196 baseline on a 240-high screen, each extra row lifts the bar 10 px: one row
        // gives 186 and two give 176. The creative case lands at 213 despite its row arguments.
        assertEquals(213, HudLayout.calculateBarY(240, 2, 3, true, 5, true, true, 3), "creative: above the hotbar");
        assertEquals(196, HudLayout.calculateBarY(240, 2, 3, false, 0, false, false, 0));
        assertEquals(186, HudLayout.calculateBarY(240, 2, 3, false, 2, false, false, 0));
        assertEquals(186, HudLayout.calculateBarY(240, 2, 3, false, 1, true, false, 0));
        assertEquals(186, HudLayout.calculateBarY(240, 2, 3, false, 1, false, true, 0));
        assertEquals(176, HudLayout.calculateBarY(240, 2, 3, false, 3, false, true, 0), "air stays below three rows");
        assertEquals(176, HudLayout.calculateBarY(240, 2, 3, false, 1, false, false, 3));
    }

    @Test
    void ruleSyncReportsTheFirstUseAndEachChange() {
        RuleSyncTracker tracker = new RuleSyncTracker();
        StaminaRuleValues rules = StaminaModelTest.RULES;
        // The first update reports a change. An equal copy from StaminaRuleValues.from then
        // reports none, while flipping the flag or changing any value reports one.
        assertTrue(tracker.update(rules, false));
        assertFalse(tracker.update(StaminaRuleValues.from(rules), false));
        assertTrue(tracker.update(rules, true));
        assertTrue(tracker.update(new StaminaRuleValues(0.1F, 0.2F, 4, 0.05F, 0.4F, 7.0F, 6.0F), true));
        // reset forgets the last values, so the very same rules count as new again.
        tracker.reset();
        assertTrue(tracker.update(new StaminaRuleValues(0.1F, 0.2F, 4, 0.05F, 0.4F, 7.0F, 6.0F), true));
    }
}
