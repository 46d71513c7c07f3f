/*
 * Drives one stamina model tick by tick to pin down how aiming, shots and outside synchronization
 * interact with the recovery delay. The shared RULES constant is also reused by the other core
 * tests.
 */
package de.brivenor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StaminaModelTest {
    /**
     * Rules with a drain of 0.1 per aiming tick and 0.2 per shot, a 3-tick delay and 0.05 recovery
     * per tick.
     */
    static final StaminaRuleValues RULES = new StaminaRuleValues(0.1F, 0.2F, 3, 0.05F, 0.4F, 7.0F, 6.0F);

    @Test
    void recoveryStartsOnTheDelayTickAndAimingRestartsTheDelay() {
        StaminaModel model = new StaminaModel(0.5F);
        assertEquals(0.5F, model.tick(false, RULES));
        assertEquals(0.5F, model.tick(false, RULES));
        // The third idle tick is the delay tick and already recovers 0.05.
        assertEquals(0.55F, model.tick(false, RULES), 1.0E-6F);
        // Aiming drains 0.1 from 0.55 and resets the idle count, so two more idle ticks pass
        // before 0.45 recovers to 0.5.
        assertEquals(0.45F, model.tick(true, RULES), 1.0E-6F);
        model.tick(false, RULES);
        model.tick(false, RULES);
        assertEquals(0.5F, model.tick(false, RULES), 1.0E-6F);
    }

    @Test
    void drainsStopAtEmptyAndAShotRestartsTheDelay() {
        StaminaModel model = new StaminaModel(0.15F);
        // 0.15 − 0.2 stops at 0, not at −0.05.
        assertEquals(0.0F, model.drainShot(RULES));
        assertEquals(0.0F, model.tick(true, RULES));
        model.tick(false, RULES);
        model.tick(false, RULES);
        // A shot at empty drains nothing but still resets the idle count. The tick that would have
        // been the third idle one therefore does not recover.
        model.drainShot(RULES);
        assertEquals(0.0F, model.tick(false, RULES), "the shot restarted the delay");
    }

    @Test
    void onlyASynchronizedDropRestartsTheDelay() {
        StaminaModel raised = new StaminaModel(0.5F);
        raised.tick(false, RULES);
        raised.tick(false, RULES);
        // A raise to 0.6 keeps the two idle ticks already counted, so the next tick recovers to
        // 0.65.
        raised.synchronize(0.6F);
        assertEquals(0.65F, raised.tick(false, RULES), 1.0E-6F);

        StaminaModel dropped = new StaminaModel(0.5F);
        dropped.tick(false, RULES);
        dropped.tick(false, RULES);
        // A drop to 0.4 resets the count, so the next tick holds at 0.4. synchronize(7.0) then
        // clamps to 1.0.
        dropped.synchronize(0.4F);
        assertEquals(0.4F, dropped.tick(false, RULES));
        dropped.synchronize(7.0F);
        assertEquals(1.0F, dropped.stamina());
    }
}
