/*
 * Checks ArmStaminaConfig's parsers and normalizeQuotedValues. The parsers trim text and return
 * null for unparsable, NaN and out-of-range input; they accept whole-valued doubles as integers
 * but not the same number as text. normalizeQuotedValues writes every key it knows as canonical
 * quoted text.
 */
package de.brivenor.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.CommentedConfig;

import org.junit.jupiter.api.Test;

/** ArmStaminaConfig's parsers and the quoting of config.toml. */
class ConfigParsingTest {
    @Test
    void parsersAcceptTrimmedTextAndRejectBadOrOutOfRangeValues() {
        assertEquals(0.5D, ArmStaminaConfig.parseDouble(" 0.5 ", 0.0D, 1.0D));
        assertNull(ArmStaminaConfig.parseDouble("abc", 0.0D, 1.0D));
        assertNull(ArmStaminaConfig.parseDouble(Double.NaN, 0.0D, 1.0D));
        assertNull(ArmStaminaConfig.parseDouble(1.5D, 0.0D, 1.0D));
        // 35.0 is whole, so it parses; 35.5 and 1.0E12 don't fit, and the text "35.0" is refused.
        assertEquals(35, ArmStaminaConfig.parseInteger(35.0D, 0, 1200));
        assertNull(ArmStaminaConfig.parseInteger(35.5D, 0, 1200));
        assertNull(ArmStaminaConfig.parseInteger("35.0", 0, 1200));
        assertNull(ArmStaminaConfig.parseInteger(1.0E12D, 0, 1200));
        assertEquals(true, ArmStaminaConfig.parseBoolean(" TRUE "));
        assertNull(ArmStaminaConfig.parseBoolean("yes"));
    }

    @Test
    void normalizingQuotesValidValuesAndPutsDefaultsForTheRest() {
        CommentedConfig config = CommentedConfig.inMemory();
        config.set("stamina.defaultAimDrainPerSecond", 0.12D);
        config.set("stamina.regenDelayTicks", " 40 ");
        config.set("client.showStaminaBar", "maybe");
        // Valid values are rewritten as quoted text, the invalid "maybe" and the missing spread
        // multiplier get their defaults, and true reports that something changed.
        assertTrue(ArmStaminaConfig.normalizeQuotedValues(config));
        assertEquals("0.12", config.get("stamina.defaultAimDrainPerSecond"));
        assertEquals("40", config.get("stamina.regenDelayTicks"));
        assertEquals("true", config.get("client.showStaminaBar"));
        assertEquals("7.0", config.get("lowStaminaEffects.emptyStaminaSpreadMultiplier"));
        assertFalse(ArmStaminaConfig.normalizeQuotedValues(config), "canonical text is left alone");
    }
}
