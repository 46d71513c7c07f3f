/*
 * Tracks one stamina pool kept within 0 to 1: tick drains it while aiming and otherwise refills it
 * after a delay, drainShot subtracts a one-off cost, and synchronize adopts an outside value;
 * recoveryTicks counts idle ticks and restarts at zero on every drain.
 */
package de.brivenor.core;

/**
 * {@code 1.0} is a full pool, {@code 0.0} an empty one.
 */
public final class StaminaModel {
    private float stamina;
    private int recoveryTicks;

    public StaminaModel() {
        this(1.0F);
    }

    public StaminaModel(float stamina) {
        this.stamina = clamp(stamina);
    }

    public float tick(boolean aiming, StaminaRules rules) {
        if (aiming) {
            recoveryTicks = 0;
            stamina = clamp(stamina - rules.aimDrainPerTick());
        } else if (stamina < 1.0F) {
            // The guard stops the counter from overflowing during very long idle stretches.
            if (recoveryTicks < Integer.MAX_VALUE) {
                recoveryTicks++;
            }
            // With a delay of 20, refilling starts on the 20th non-aiming tick after the last
            // drain, because the counter counts up from 0.
            if (recoveryTicks >= rules.recoveryDelayTicks()) {
                stamina = clamp(stamina + rules.recoveryPerTick());
            }
        }
        return stamina;
    }

    public float drainShot(StaminaRules rules) {
        recoveryTicks = 0;
        stamina = clamp(stamina - rules.shotDrain());
        return stamina;
    }

    /** Takes an outside value; a drop in stamina restarts the recovery delay. */
    public void synchronize(float stamina) {
        float synchronizedStamina = clamp(stamina);
        if (synchronizedStamina < this.stamina) {
            recoveryTicks = 0;
        }
        this.stamina = synchronizedStamina;
        // A full pool clears the counter, so the next drop counts its delay from zero.
        if (this.stamina >= 1.0F) {
            recoveryTicks = 0;
        }
    }

    public float stamina() {
        return stamina;
    }

    public static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }
}
