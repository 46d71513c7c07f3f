/*
 * Defines the main arm stamina settings as a Forge config spec in which every value is stored as
 * quoted text and checked by a parser for its type. Each define call registers a QuotedSetting
 * whose getter reparses the raw value and falls back to its default, and ConfigBackedRules exposes
 * those getters as per-tick StaminaRules. track must be called with the loaded ModConfig before
 * reloadIfChanged does anything. After that, reloadIfChanged polls the file's modification time at
 * most once per interval, reloads the file and rewrites any value that is not in its canonical
 * quoted form.
 */
package de.brivenor.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.mojang.logging.LogUtils;

import de.brivenor.core.StaminaRuleValues;
import de.brivenor.core.StaminaRules;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

import org.slf4j.Logger;

public final class ArmStaminaConfig {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Minimum gap between file checks in reloadIfChanged; a call made sooner returns false without
     * touching the disk.
     */
    private static final long RELOAD_CHECK_INTERVAL_MILLIS = 1000L;
    public static final String FILE_NAME = "tacz_arm_stamina/config.toml";
    public static final ForgeConfigSpec SPEC;

    /**
     * Filled by defineQuoted while the static block runs. It must stay declared above that block,
     * because static initializers run in textual order and a later declaration would still be null
     * when the first setting is added.
     */
    private static final List<QuotedSetting<?>> QUOTED_SETTINGS = new ArrayList<>();

    private static final QuotedSetting<Double> DEFAULT_AIM_DRAIN_PER_SECOND;
    private static final QuotedSetting<Double> DEFAULT_DRAIN_PER_SHOT;
    private static final QuotedSetting<Integer> REGEN_DELAY_TICKS;
    private static final QuotedSetting<Double> REGEN_PER_SECOND;
    private static final QuotedSetting<Double> JITTER_START_STAMINA;
    private static final QuotedSetting<Double> EMPTY_STAMINA_SPREAD_MULTIPLIER;
    private static final QuotedSetting<Double> EMPTY_STAMINA_DIRECTION_JITTER_DEGREES;

    private static final QuotedSetting<Boolean> USE_PARCOOL_STAMINA;

    private static final QuotedSetting<Boolean> SHOW_STAMINA_BAR;
    private static final QuotedSetting<Boolean> ENABLE_WEAPON_SWAY;
    private static final QuotedSetting<Double> WEAPON_SWAY_STRENGTH;
    private static final QuotedSetting<Double> HIP_FIRE_SWAY_MULTIPLIER;

    /**
     * A live view: each method reads the current setting, so values reloaded later are seen
     * without replacing this object.
     */
    public static final StaminaRules RULES;

    /**
     * Shared reload state, written only inside the synchronized methods.
     */
    private static volatile ModConfig trackedConfig;
    /**
     * Long.MIN_VALUE means no known timestamp; it is also what lastModified returns when the file
     * cannot be read.
     */
    private static volatile long lastModifiedMillis = Long.MIN_VALUE;
    /**
     * Starts at zero, and untrack resets it to zero, so the first reloadIfChanged call passes the
     * interval check at once.
     */
    private static volatile long nextReloadCheckMillis;

    static {
        // Each push and pop pair opens a TOML section, so keys become paths such as
        // stamina.regenDelayTicks; the defaults written are text produced by the formatters, not
        // numbers.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.comment(
                "All values in this file are stored as quoted text for consistent formatting.",
                "The mod still validates and uses them as numbers or true/false internally."
        );

        builder.push("stamina");
        DEFAULT_AIM_DRAIN_PER_SECOND = defineQuotedDouble(
                builder.comment(
                        "Global stamina drained per second while aiming any TACZ gun.",
                        "A weapon uses this value when its aimDrainPerSecond in stats.toml is \"GLOBAL\".",
                        "Accepted range: 0.0 through 10.0."
                ),
                "defaultAimDrainPerSecond",
                0.12D,
                0.0D,
                10.0D
        );
        DEFAULT_DRAIN_PER_SHOT = defineQuotedDouble(
                builder.comment(
                        "Global stamina drained for every aimed or hip-fired shot.",
                        "A weapon uses this value when its drainPerShot in stats.toml is \"GLOBAL\". 0.01 removes 1% of a full bar.",
                        "Accepted range: 0.0 through 1.0."
                ),
                "defaultDrainPerShot",
                0.01D,
                0.0D,
                1.0D
        );
        // Stored as integer text. A file value such as "35.5" fails parseInteger, so the getter
        // returns the default of 35.
        REGEN_DELAY_TICKS = defineQuotedInteger(
                builder.comment(
                        "How many ticks after aiming or firing before stamina regeneration begins. 20 ticks are one second.",
                        "Accepted range: 0 through 1200."
                ),
                "regenDelayTicks",
                35,
                0,
                1200
        );

        REGEN_PER_SECOND = defineQuotedDouble(
                builder.comment(
                        "How much stamina regenerates per second after the delay. 1.0 refills an empty bar in one second.",
                        "Accepted range: 0.0 through 10.0."
                ),
                "regenPerSecond",
                0.35D,
                0.0D,
                10.0D
        );
        builder.pop();

        builder.push("compatibility");
        USE_PARCOOL_STAMINA = defineQuotedBoolean(
                builder.comment(
                        "If true and ParCool is installed, TACZ weapons use ParCool's shared stamina pool.",
                        "Global and fixed per-weapon drain values remain fractions of the full bar.",
                        "For example, fixed shot drain 0.02 consumes 2% of ParCool's current maximum.",
                        "ParCool controls stamina recovery and exhaustion in this mode; regenDelayTicks and regenPerSecond only affect the built-in pool.",
                        "The server setting is synchronized to connected clients. If ParCool is missing, the built-in pool is used automatically."
                ),
                "useParCoolStamina",
                false
        );
        builder.pop();

        builder.push("lowStaminaEffects");
        JITTER_START_STAMINA = defineQuotedDouble(
                builder.comment(
                        "Stamina level where sway and both bullet-spread effects begin fading in. 0.35 means below 35% stamina.",
                        "Accepted range: 0.01 through 1.0."
                ),
                "jitterStartStamina",
                0.35D,
                0.01D,
                1.0D
        );
        EMPTY_STAMINA_SPREAD_MULTIPLIER = defineQuotedDouble(
                builder.comment(
                        "Multiplier applied to TACZ's native spread at empty stamina.",
                        "This is the global base strength. Each weapon can scale it separately for aiming and hip fire in stats.toml.",
                        "Accepted range: 1.0 through 100.0."
                ),
                "emptyStaminaSpreadMultiplier",
                7.0D,
                1.0D,
                100.0D
        );
        EMPTY_STAMINA_DIRECTION_JITTER_DEGREES = defineQuotedDouble(
                builder.comment(
                        "Additional final random bullet-direction offset in degrees at empty stamina.",
                        "This is also scaled by each weapon's aiming or hip-fire spread multiplier in stats.toml.",
                        "Accepted range: 0.0 through 45.0."
                ),
                "emptyStaminaDirectionJitterDegrees",
                6.0D,
                0.0D,
                45.0D
        );
        builder.pop();

        builder.push("client");
        SHOW_STAMINA_BAR = defineQuotedBoolean(
                builder.comment("If true, renders the blue arm stamina bar while aiming or after a TACZ weapon drains stamina by firing."),
                "showStaminaBar",
                true
        );
        ENABLE_WEAPON_SWAY = defineQuotedBoolean(
                builder.comment("If true, the held TACZ weapon gradually sways as stamina gets low. This does not shake the whole screen."),
                "enableWeaponSway",
                true
        );
        WEAPON_SWAY_STRENGTH = defineQuotedDouble(
                builder.comment(
                        "How strongly the held weapon moves and rotates at empty stamina.",
                        "Accepted range: 0.0 through 20.0."
                ),
                "weaponSwayStrength",
                1.4D,
                0.0D,
                20.0D
        );
        HIP_FIRE_SWAY_MULTIPLIER = defineQuotedDouble(
                builder.comment(
                        "Multiplier for low-stamina weapon and arm sway while not aiming.",
                        "0.35 gives hip-fire sway 35% of the configured aimed sway strength.",
                        "Accepted range: 0.0 through 1.0."
                ),
                "hipFireSwayMultiplier",
                0.35D,
                0.0D,
                1.0D
        );
        builder.pop();

        // Built after every define call, so the spec holds exactly the twelve keys recorded in
        // QUOTED_SETTINGS.
        SPEC = builder.build();
        RULES = new ConfigBackedRules();
    }

    private ArmStaminaConfig() {
    }

    /**
     * Each getter reparses the stored value on every call and returns the setting's default when
     * the value no longer parses or is out of range.
     */
    public static double defaultAimDrainPerSecond() {
        return DEFAULT_AIM_DRAIN_PER_SECOND.get();
    }

    public static double defaultDrainPerShot() {
        return DEFAULT_DRAIN_PER_SHOT.get();
    }

    public static int regenDelayTicks() {
        return REGEN_DELAY_TICKS.get();
    }

    public static double regenPerSecond() {
        return REGEN_PER_SECOND.get();
    }

    public static boolean useParCoolStamina() {
        return USE_PARCOOL_STAMINA.get();
    }

    public static double jitterStartStamina() {
        return JITTER_START_STAMINA.get();
    }

    public static double emptyStaminaSpreadMultiplier() {
        return EMPTY_STAMINA_SPREAD_MULTIPLIER.get();
    }

    public static double emptyStaminaDirectionJitterDegrees() {
        return EMPTY_STAMINA_DIRECTION_JITTER_DEGREES.get();
    }

    public static boolean showStaminaBar() {
        return SHOW_STAMINA_BAR.get();
    }

    public static boolean enableWeaponSway() {
        return ENABLE_WEAPON_SWAY.get();
    }

    public static double weaponSwayStrength() {
        return WEAPON_SWAY_STRENGTH.get();
    }

    public static double hipFireSwayMultiplier() {
        return HIP_FIRE_SWAY_MULTIPLIER.get();
    }

    public static StaminaRuleValues snapshotRules() {
        return StaminaRuleValues.from(RULES);
    }

    /**
     * Normalizes the file before recording its modification time, so the save made by
     * normalization is not later seen as an outside edit; the first reload check is then deferred
     * by one interval.
     */
    public static synchronized void track(ModConfig config) {
        trackedConfig = config;
        normalizeAndSave(config);
        lastModifiedMillis = lastModified(config.getFullPath());
        nextReloadCheckMillis = System.currentTimeMillis() + RELOAD_CHECK_INTERVAL_MILLIS;
    }

    /**
     * Compares by identity, so untracking a config other than the tracked one changes nothing;
     * otherwise both timestamps return to their starting values.
     */
    public static synchronized void untrack(ModConfig config) {
        if (trackedConfig != config) {
            return;
        }
        trackedConfig = null;
        lastModifiedMillis = Long.MIN_VALUE;
        nextReloadCheckMillis = 0L;
    }

    /**
     * Returns true only when the tracked file's modification time differs from the recorded one
     * and the reload succeeds. A missing or unreadable file yields Long.MIN_VALUE and is skipped,
     * so deleting the file triggers no reload.
     */
    public static synchronized boolean reloadIfChanged() {
        long now = System.currentTimeMillis();
        if (now < nextReloadCheckMillis) {
            return false;
        }
        // The next check is scheduled before any early return, so every outcome, including having
        // no tracked config, waits a full interval.
        nextReloadCheckMillis = now + RELOAD_CHECK_INTERVAL_MILLIS;

        ModConfig config = trackedConfig;
        if (config == null) {
            return false;
        }

        Path path = config.getFullPath();
        long currentModified = lastModified(path);
        if (currentModified == Long.MIN_VALUE || currentModified == lastModifiedMillis) {
            return false;
        }

        if (!(config.getConfigData() instanceof CommentedFileConfig fileConfig)) {
            LOGGER.warn("Could not reload TACZ Arm Stamina config at {} because Forge did not expose a file config", path);
            // Recording the new time stops this warning from repeating at every interval until the
            // file changes again.
            lastModifiedMillis = currentModified;
            return false;
        }

        try {
            fileConfig.load();
            // Values edited by hand into unquoted or invalid form are rewritten as quoted text
            // before the spec is pointed at the file.
            boolean normalized = normalizeQuotedValues(fileConfig);
            if (normalized) {
                fileConfig.save();
            }
            SPEC.setConfig(fileConfig);
            // Read again after the save, so the write done here does not trigger another reload at
            // the next check.
            lastModifiedMillis = lastModified(path);
            LOGGER.info("Reloaded TACZ Arm Stamina main config from {}{}", path, normalized ? " and normalized its quoted values" : "");
            return true;
        } catch (RuntimeException exception) {
            LOGGER.error("Could not reload TACZ Arm Stamina main config at {}; keeping the previous values", path, exception);
            return false;
        }
    }

    /**
     * Uses |= rather than a short-circuit, so every setting is normalized even after an earlier
     * one has already changed.
     */
    static boolean normalizeQuotedValues(CommentedConfig config) {
        boolean changed = false;
        for (QuotedSetting<?> setting : QUOTED_SETTINGS) {
            changed |= setting.normalize(config);
        }
        return changed;
    }

    /**
     * Accepts a Number or trimmed numeric text and returns null for any other type, for NaN or
     * infinity, and for values outside the inclusive range. With the range 0.0 to 10.0, " 0.35 "
     * gives 0.35, while "12" and "NaN" give null.
     */
    static Double parseDouble(Object value, double minimum, double maximum) {
        double parsed;
        if (value instanceof Number number) {
            parsed = number.doubleValue();
        } else if (value instanceof String text) {
            try {
                parsed = Double.parseDouble(text.trim());
            } catch (NumberFormatException exception) {
                return null;
            }
        } else {
            return null;
        }
        return Double.isFinite(parsed) && parsed >= minimum && parsed <= maximum ? parsed : null;
    }

    /**
     * A number must be whole and fit in an int before the cast, so 35.0 gives 35 while 35.5 gives
     * null. Text goes through Integer.parseInt, so "35" is accepted but "35.0" is not. The range
     * check is inclusive.
     */
    static Integer parseInteger(Object value, int minimum, int maximum) {
        int parsed;
        if (value instanceof Number number) {
            double numericValue = number.doubleValue();
            if (!Double.isFinite(numericValue)
                    || numericValue != Math.rint(numericValue)
                    || numericValue < Integer.MIN_VALUE
                    || numericValue > Integer.MAX_VALUE) {
                return null;
            }
            parsed = (int) numericValue;
        } else if (value instanceof String text) {
            try {
                parsed = Integer.parseInt(text.trim());
            } catch (NumberFormatException exception) {
                return null;
            }
        } else {
            return null;
        }
        return parsed >= minimum && parsed <= maximum ? parsed : null;
    }

    /**
     * Matching ignores case after trimming, so " TRUE " gives true; any other text, such as "yes",
     * and any value that is neither Boolean nor String gives null.
     */
    static Boolean parseBoolean(Object value) {
        if (value instanceof Boolean bool) {
            return bool;
        }
        if (value instanceof String text) {
            String normalized = text.trim();
            if ("true".equalsIgnoreCase(normalized)) {
                return true;
            }
            if ("false".equalsIgnoreCase(normalized)) {
                return false;
            }
        }
        return null;
    }

    /**
     * Does nothing unless Forge exposes a CommentedFileConfig, and saves only when some value was
     * rewritten, so a file that is already quoted is left untouched.
     */
    private static void normalizeAndSave(ModConfig config) {
        if (!(config.getConfigData() instanceof CommentedFileConfig fileConfig)) {
            return;
        }
        try {
            if (!normalizeQuotedValues(fileConfig)) {
                return;
            }
            fileConfig.save();
            SPEC.setConfig(fileConfig);
            LOGGER.info("Converted TACZ Arm Stamina main config values to quoted text at {}", config.getFullPath());
        } catch (RuntimeException exception) {
            LOGGER.error("Could not normalize TACZ Arm Stamina main config values at {}", config.getFullPath(), exception);
        }
    }

    /**
     * Formats with Double.toString, so a default of 7.0D is written as "7.0" and 0.12D as "0.12".
     */
    private static QuotedSetting<Double> defineQuotedDouble(ForgeConfigSpec.Builder builder, String key, double defaultValue, double minimum, double maximum) {
        return defineQuoted(
                builder,
                key,
                defaultValue,
                value -> parseDouble(value, minimum, maximum),
                value -> Double.toString(value)
        );
    }

    private static QuotedSetting<Integer> defineQuotedInteger(ForgeConfigSpec.Builder builder, String key, int defaultValue, int minimum, int maximum) {
        return defineQuoted(
                builder,
                key,
                defaultValue,
                value -> parseInteger(value, minimum, maximum),
                value -> Integer.toString(value)
        );
    }

    private static QuotedSetting<Boolean> defineQuotedBoolean(ForgeConfigSpec.Builder builder, String key, boolean defaultValue) {
        return defineQuoted(
                builder,
                key,
                defaultValue,
                ArmStaminaConfig::parseBoolean,
                value -> Boolean.toString(value)
        );
    }

    /**
     * The Forge validator accepts any raw value the parser accepts, so both quoted text and a bare
     * number pass. Adding the setting to QUOTED_SETTINGS lets normalizeQuotedValues later rewrite
     * the bare form as text.
     */
    private static <T> QuotedSetting<T> defineQuoted(ForgeConfigSpec.Builder builder, String key, T defaultValue, Function<Object, T> parser, Function<T, String> formatter) {
        String defaultText = formatter.apply(defaultValue);
        ForgeConfigSpec.ConfigValue<Object> configValue = builder.define(key, defaultText, value -> parser.apply(value) != null);
        QuotedSetting<T> setting = new QuotedSetting<>(configValue, defaultValue, parser, formatter);
        QUOTED_SETTINGS.add(setting);
        return setting;
    }

    /**
     * Returns Long.MIN_VALUE when the time cannot be read, for example when the file does not
     * exist.
     */
    private static long lastModified(Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException exception) {
            return Long.MIN_VALUE;
        }
    }

    /**
     * Converts the per-second settings to per-tick values by dividing by 20, the number of ticks
     * per second given in the regenDelayTicks comment. The default aim drain of 0.12 becomes 0.006
     * per tick, and the default regeneration of 0.35 becomes 0.0175.
     */
    private static final class ConfigBackedRules implements StaminaRules {
        @Override
        public float aimDrainPerTick() {
            return (float) (ArmStaminaConfig.defaultAimDrainPerSecond() / 20.0D);
        }

        @Override
        public float shotDrain() {
            return (float) ArmStaminaConfig.defaultDrainPerShot();
        }

        @Override
        public int recoveryDelayTicks() {
            return ArmStaminaConfig.regenDelayTicks();
        }

        @Override
        public float recoveryPerTick() {
            return (float) (ArmStaminaConfig.regenPerSecond() / 20.0D);
        }

        @Override
        public float jitterStartStamina() {
            return (float) ArmStaminaConfig.jitterStartStamina();
        }

        @Override
        public float emptyStaminaSpreadMultiplier() {
            return (float) ArmStaminaConfig.emptyStaminaSpreadMultiplier();
        }

        @Override
        public float emptyStaminaDirectionJitterDegrees() {
            return (float) ArmStaminaConfig.emptyStaminaDirectionJitterDegrees();
        }
    }

    /**
     * Pairs a Forge config value with its default, a parser that returns null for rejected input,
     * and a formatter that turns a parsed value back into the canonical stored text.
     */
    private static final class QuotedSetting<T> {
        private final ForgeConfigSpec.ConfigValue<Object> configValue;
        private final T defaultValue;
        private final Function<Object, T> parser;
        private final Function<T, String> formatter;

        private QuotedSetting(ForgeConfigSpec.ConfigValue<Object> configValue, T defaultValue, Function<Object, T> parser, Function<T, String> formatter) {
            this.configValue = configValue;
            this.defaultValue = defaultValue;
            this.parser = parser;
            this.formatter = formatter;
        }

        /**
         * A null from the parser, for invalid or out-of-range input, yields the default.
         */
        private T get() {
            T parsed = parser.apply(configValue.get());
            return parsed == null ? defaultValue : parsed;
        }

        /**
         * Reads the raw value, parses it, and formats either the parsed value or the default; the
         * config changes only when that text differs from what is stored. A raw number 35 is
         * rewritten as "35", " 0.5 " as "0.5", and an invalid value as the default's text.
         */
        private boolean normalize(CommentedConfig config) {
            Object existing = config.getRaw(configValue.getPath());
            T parsed = parser.apply(existing);
            String normalized = formatter.apply(parsed == null ? defaultValue : parsed);
            if (normalized.equals(existing)) {
                return false;
            }
            config.set(configValue.getPath(), normalized);
            // Clears the cached value so the next get reads the rewritten text instead of the
            // previous value.
            configValue.clearCache();
            return true;
        }
    }
}
