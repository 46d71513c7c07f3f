/*
 * Builds per-weapon rule views from a default rule set and a map of weapon stats, then answers
 * lookups by weapon id and aim state. The constructor wraps each valid entry twice, once for
 * aiming and once for hip fire, so lookups return prebuilt objects. Null or unknown ids fall back
 * to the default rules.
 */
package de.brivenor.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class WeaponRuleSet {
    private final StaminaRules defaultRules;
    private final Map<String, WeaponStats> weaponStats;
    private final Map<String, StaminaRules> aimedWeaponRules;
    private final Map<String, StaminaRules> hipFireWeaponRules;

    public WeaponRuleSet(
            StaminaRules defaultRules,
            Map<String, WeaponStats> weaponStats
    ) {
        this.defaultRules = Objects.requireNonNull(defaultRules);
        // LinkedHashMap keeps the input's iteration order for weaponStats().
        Map<String, WeaponStats> stats = new LinkedHashMap<>();
        Map<String, StaminaRules> aimedRules = new LinkedHashMap<>();
        Map<String, StaminaRules> hipFireRules = new LinkedHashMap<>();
        weaponStats.forEach((weaponId, values) -> {
            // Entries with a null or blank id or null stats are skipped, so they never reach the
            // lookup maps.
            if (weaponId == null
                    || weaponId.isBlank()
                    || values == null) {
                return;
            }
            stats.put(weaponId, values);
            aimedRules.put(
                    weaponId,
                    new WeaponStaminaRules(defaultRules, values, true)
            );
            hipFireRules.put(
                    weaponId,
                    new WeaponStaminaRules(defaultRules, values, false)
            );
        });
        // Read-only views over maps that only this constructor holds.
        this.weaponStats = Collections.unmodifiableMap(stats);
        this.aimedWeaponRules = Collections.unmodifiableMap(aimedRules);
        this.hipFireWeaponRules = Collections.unmodifiableMap(hipFireRules);
    }

    /**
     * Shorthand for the aiming variant.
     */
    public StaminaRules rulesFor(String weaponId) {
        return effectRulesFor(weaponId, true);
    }

    public StaminaRules effectRulesFor(String weaponId, boolean aiming) {
        if (weaponId == null) {
            return defaultRules;
        }
        Map<String, StaminaRules> rules = aiming
                ? this.aimedWeaponRules
                : this.hipFireWeaponRules;
        return rules.getOrDefault(weaponId, defaultRules);
    }

    public StaminaRules defaultRules() {
        return defaultRules;
    }

    public Map<String, WeaponStats> weaponStats() {
        return weaponStats;
    }
}
