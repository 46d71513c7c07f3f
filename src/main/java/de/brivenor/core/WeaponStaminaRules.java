/*
 * Adapts a base StaminaRules to one weapon: drain values go through WeaponStats, so a per-weapon
 * override replaces the global value. Recovery and jitter settings pass through unchanged, and the
 * spread effect multiplier is fixed at construction from the aim or hip-fire stat.
 */
package de.brivenor.core;

import java.util.Objects;

public final class WeaponStaminaRules implements StaminaRules {
    private final StaminaRules baseRules;
    private final WeaponStats weaponStats;
    private final float spreadEffectMultiplier;

    public WeaponStaminaRules(
            StaminaRules baseRules,
            WeaponStats weaponStats,
            boolean aiming
    ) {
        this.baseRules = Objects.requireNonNull(baseRules);
        this.weaponStats = Objects.requireNonNull(weaponStats);
        // Chosen once here, so one instance serves only one aim state.
        this.spreadEffectMultiplier = weaponStats.spreadMultiplier(aiming);
    }

    @Override
    public float aimDrainPerTick() {
        // The base rules are asked on each call rather than cached, so their current value is
        // used.
        return this.weaponStats.resolvedAimDrainPerTick(
                this.baseRules.aimDrainPerTick()
        );
    }

    @Override
    public float shotDrain() {
        return this.weaponStats.resolvedShotDrain(this.baseRules.shotDrain());
    }

    @Override
    public int recoveryDelayTicks() {
        return this.baseRules.recoveryDelayTicks();
    }

    @Override
    public float recoveryPerTick() {
        return this.baseRules.recoveryPerTick();
    }

    @Override
    public float jitterStartStamina() {
        return this.baseRules.jitterStartStamina();
    }

    @Override
    public float emptyStaminaSpreadMultiplier() {
        return this.baseRules.emptyStaminaSpreadMultiplier();
    }

    @Override
    public float emptyStaminaDirectionJitterDegrees() {
        return this.baseRules.emptyStaminaDirectionJitterDegrees();
    }

    @Override
    public float spreadEffectMultiplier() {
        return this.spreadEffectMultiplier;
    }
}
