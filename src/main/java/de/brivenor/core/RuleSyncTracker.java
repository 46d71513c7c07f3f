package de.brivenor.core;

import java.util.Objects;

/** Decides when rule edits must be synchronized. */
public final class RuleSyncTracker {
    private StaminaRuleValues lastRules;
    private boolean lastUseParCoolStamina;
    private boolean initialized;

    /** Returns {@code true} on the first use and whenever a stamina relevant rule changed. */
    public boolean update(StaminaRuleValues rules, boolean useParCoolStamina) {
        Objects.requireNonNull(rules);
        // The first call after construction or reset always reports a change.
        boolean changed = !initialized
                || !rules.equals(lastRules)
                || useParCoolStamina != lastUseParCoolStamina;
        lastRules = rules;
        lastUseParCoolStamina = useParCoolStamina;
        initialized = true;
        return changed;
    }

    public void reset() {
        lastRules = null;
        lastUseParCoolStamina = false;
        initialized = false;
    }
}
