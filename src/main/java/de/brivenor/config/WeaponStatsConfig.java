/*
 * Keeps a TOML file of per-weapon stamina stats in step with the loaded weapons and the current
 * file format, and publishes the parsed values as rule sets. refreshLoadedWeapons and
 * refreshIfWeaponSetChanged add entries for the weapons passed in, while reloadIfChanged re-reads
 * the file when its modification time moves, checking at most once per second. Each load backs up
 * older formats first and runs ensureWeaponEntries to migrate and normalize every value into
 * quoted text. It then reads WeaponStats from the edited config and replaces localRuleSet.
 * clientRuleSet mirrors localRuleSet until applyClientSync installs server-sent rules, and
 * clearClientSync restores the mirroring.
 */
package de.brivenor.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.logging.LogUtils;

import de.brivenor.core.StaminaRuleValues;
import de.brivenor.core.StaminaRules;
import de.brivenor.core.WeaponRuleSet;
import de.brivenor.core.WeaponStats;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

public final class WeaponStatsConfig {
  private static final Logger LOGGER = LogUtils.getLogger();
  private static final String STATS_FILE_NAME = "stats.toml";
  private static final String FORMAT_VERSION_KEY = "formatVersion";
  /**
   * Stored as the text "7" in every file this class saves; older or missing versions drive the
   * migrations in ensureWeaponEntries and the backup check.
   */
  private static final int CURRENT_FORMAT_VERSION = 7;
  /**
   * Files whose source version is below this have fixed drains equal to the current global value
   * turned back into GLOBAL.
   */
  private static final int GLOBAL_DRAIN_MIGRATION_FORMAT_VERSION = 5;
  private static final int FIRST_VERSIONED_BACKUP_FORMAT = 4;
  /**
   * Worked out once for the current format: 7 - 4 + 1 = 4, giving "stats-old-v004.toml". Every
   * legacy format is therefore backed up to this one name.
   */
  private static final String LEGACY_STATS_BACKUP_FILE_NAME =
      backupFileNameForFormatVersion(CURRENT_FORMAT_VERSION);
  private static final String GLOBAL_TEXT = "GLOBAL";
  private static final String AIM_DRAIN_KEY = "aimDrainPerSecond";
  private static final String SHOT_DRAIN_KEY = "drainPerShot";
  private static final String V2_AIM_DRAIN_MULTIPLIER_KEY = "aimDrainMultiplier";
  private static final String V2_SHOT_DRAIN_MULTIPLIER_KEY = "shotDrainMultiplier";
  /**
   * Tolerance used when deciding that a number equals the global drain or the neutral multiplier
   * 1.0.
   */
  private static final double GLOBAL_MATCH_EPSILON = 0.000001D;
  private static final long RELOAD_CHECK_INTERVAL_MILLIS = 1_000L;

  /**
   * Starts with the base rules and no weapon entries, so lookups work before any file has been
   * read.
   */
  private static volatile WeaponRuleSet localRuleSet =
      new WeaponRuleSet(ArmStaminaConfig.RULES, Map.of());
  private static volatile WeaponRuleSet clientRuleSet = localRuleSet;
  private static volatile boolean clientHasServerRules;
  /**
   * Long.MIN_VALUE means unknown. lastModified also returns it when the file can't be read, and
   * reloadIfChanged skips in that case.
   */
  private static volatile long lastModifiedMillis = Long.MIN_VALUE;
  /**
   * Zero at first, so the first reloadIfChanged call checks the file straight away.
   */
  private static volatile long nextReloadCheckMillis;
  /**
   * Null until a refresh succeeds, so the first refreshIfWeaponSetChanged call with weapons always
   * runs a full refresh.
   */
  private static volatile String loadedWeaponSignature;

  private WeaponStatsConfig() {}

  public static Path path() {
    return FMLPaths.CONFIGDIR.get().resolve("tacz_arm_stamina").resolve(STATS_FILE_NAME);
  }

  /**
   * Returns true only when the file was created or rewritten. Failures are logged, return false
   * and leave the previous rules in place.
   */
  public static synchronized boolean refreshLoadedWeapons(Map<String, String> loadedWeapons) {
    Path path = path();
    // With no weapons and no file there is nothing to record, so no empty file is created.
    if (loadedWeapons.isEmpty() && !Files.isRegularFile(path)) {
      return false;
    }

    try {
      Files.createDirectories(path.getParent());
    } catch (IOException exception) {
      LOGGER.error("Could not create TACZ Arm Stamina config directory {}", path.getParent(), exception);
      return false;
    }

    // Captured before load so that a file that did not exist is always saved, even when no entry
    // changed.
    boolean fileExisted = Files.isRegularFile(path);
    try (CommentedFileConfig config = open(path)) {
      config.load();
      // Old formats are copied aside before any migration edits them. If the copy fails, the
      // refresh stops before rules or file are touched.
      if (fileExisted && needsLegacyStatsBackup(config) && !backupLegacyStats(path)) {
        return false;
      }
      // The TreeMap sorts weapon IDs, so new tables are appended in ID order.
      boolean changed = ensureWeaponEntries(config, new TreeMap<>(loadedWeapons));
      updateLocalRules(readWeaponStats(config));
      if (changed || !fileExisted) {
        config.save();
      }
      // Recorded after the save, so this class's own write does not look like an external edit to
      // reloadIfChanged.
      updateLastModified(path);
      loadedWeaponSignature = signatureOf(loadedWeapons);
      LOGGER.info(
          "Loaded {} TACZ weapon stamina entries from {}", localRuleSet.weaponStats().size(), path);
      return changed || !fileExisted;
    } catch (RuntimeException exception) {
      LOGGER.error("Could not load or update TACZ weapon stamina stats at {}", path, exception);
      return false;
    }
  }

  /**
   * Skips the work when the same weapon set was already applied and the file still exists. A
   * deleted file forces a full refresh that recreates it.
   */
  public static synchronized boolean refreshIfWeaponSetChanged(Map<String, String> loadedWeapons) {
    if (loadedWeapons.isEmpty() && !Files.isRegularFile(path())) {
      return false;
    }

    String signature = signatureOf(loadedWeapons);
    if (Objects.equals(signature, loadedWeaponSignature) && Files.isRegularFile(path())) {
      return false;
    }
    return refreshLoadedWeapons(loadedWeapons);
  }

  /**
   * Polls the file's modification time with a one-second throttle and re-reads it after external
   * edits. It never adds new weapons.
   */
  public static synchronized boolean reloadIfChanged() {
    long now = System.currentTimeMillis();
    if (now < nextReloadCheckMillis) {
      return false;
    }
    // The next check time is set before any file access, so a missing or broken file is also
    // checked only once per second.
    nextReloadCheckMillis = now + RELOAD_CHECK_INTERVAL_MILLIS;
    Path path = path();
    long currentModified = lastModified(path);
    if (currentModified == Long.MIN_VALUE || currentModified == lastModifiedMillis) {
      return false;
    }

    try (CommentedFileConfig config = open(path)) {
      config.load();
      if (needsLegacyStatsBackup(config) && !backupLegacyStats(path)) {
        return false;
      }
      // An empty weapon map only migrates and normalizes entries already in the file.
      boolean normalized = ensureWeaponEntries(config, Map.of());
      updateLocalRules(readWeaponStats(config));
      if (normalized) {
        config.save();
      }
      updateLastModified(path);
      LOGGER.info(
          "Reloaded {} TACZ weapon stamina entries from {}", localRuleSet.weaponStats().size(), path);
      // True means the rules were re-read, even if nothing was normalized or saved.
      return true;
    } catch (RuntimeException exception) {
      LOGGER.error(
          "Could not reload TACZ weapon stamina stats at {}; keeping the previous values",
          path,
          exception);
      return false;
    }
  }

  public static StaminaRules serverRules(String weaponId) {
    return localRuleSet.rulesFor(weaponId);
  }

  public static StaminaRules clientRules(String weaponId) {
    return clientRuleSet.rulesFor(weaponId);
  }

  /**
   * Same lookup as serverRules, but the rule set also gets the aiming state.
   */
  public static StaminaRules serverEffectRules(String weaponId, boolean aiming) {
    return localRuleSet.effectRulesFor(weaponId, aiming);
  }

  public static StaminaRules clientEffectRules(String weaponId, boolean aiming) {
    return clientRuleSet.effectRulesFor(weaponId, aiming);
  }

  /**
   * The base values come from ArmStaminaConfig, not from the stats file.
   */
  public static StaminaRuleValues serverBaseRulesSnapshot() {
    return ArmStaminaConfig.snapshotRules();
  }

  public static Map<String, WeaponStats> serverWeaponStatsSnapshot() {
    return localRuleSet.weaponStats();
  }

  /**
   * Replaces the client rules with the server's values. While the flag is set, updateLocalRules no
   * longer overwrites clientRuleSet.
   */
  public static synchronized void applyClientSync(
      StaminaRuleValues baseRules, Map<String, WeaponStats> weaponStats) {
    clientRuleSet = new WeaponRuleSet(baseRules, weaponStats);
    clientHasServerRules = true;
  }

  /**
   * Drops the server rules and makes the client follow the local file again until the next sync.
   */
  public static synchronized void clearClientSync() {
    clientHasServerRules = false;
    clientRuleSet = localRuleSet;
  }

  public static boolean clientHasServerRules() {
    return clientHasServerRules;
  }

  /**
   * sync() makes load and save run on the calling thread, and preserveInsertionOrder keeps key
   * order when the file is written back.
   */
  private static CommentedFileConfig open(Path path) {
    return CommentedFileConfig.builder(path, TomlFormat.instance())
        .sync()
        .preserveInsertionOrder()
        .build();
  }

  private static boolean ensureWeaponEntries(
      CommentedFileConfig root, Map<String, String> loadedWeapons) {
    // Read before ensureFormatVersion overwrites the key, because the old version decides whether
    // the global-drain migration runs.
    int sourceFormatVersion = readFormatVersion(root);
    boolean changed = false;
    changed |= ensureFormatVersion(root);
    changed |=
        setComment(
            root,
            List.of(FORMAT_VERSION_KEY),
            "Internal stats file format. Version 7 uses GLOBAL for neutral spread multipliers.");
    CommentedConfig weapons = getOrCreateSubConfig(root, List.of("weapons"));
    // Old multiplier keys are turned into drain values before the entries are normalized below.
    changed |= migrateV2DrainSettings(weapons);
    // A missing or unparsable version counts as 0, so such files also get this migration.
    if (sourceFormatVersion < GLOBAL_DRAIN_MIGRATION_FORMAT_VERSION) {
      changed |= migrateFixedDrainsMatchingGlobals(weapons);
    }
    changed |=
        setComment(
            root,
            List.of("weapons"),
            "Per-weapon stamina drain and low-stamina spread settings. Entries use the full TACZ weapon ID.\n"
                + "Every value is stored as quoted text for consistent formatting.\n"
                + "For drain values, \"GLOBAL\" follows config.toml. A quoted number from \"0.0\" upward is a fixed override.\n"
                + "For spread multipliers, \"GLOBAL\" uses the global base strength without additional scaling.\n"
                + "After format migration, fixed overrides never change when the global drain is edited.\n"
                + "Spread multipliers scale TACZ's native spread and the additional direction jitter together.\n"
                + "New weapons use \"GLOBAL\" for both drain values and both spread multipliers.\n"
                + "Entries from removed gunpacks are kept.");

    // Every existing table is normalized, including weapons not loaded now, so entries from
    // removed gunpacks stay valid. Non-table values are skipped.
    for (Config.Entry existingEntry : weapons.entrySet()) {
      if (existingEntry.getRawValue() instanceof CommentedConfig weapon) {
        changed |= ensureWeaponSettings(weapon);
      }
    }

    // The name is updated when the display name differs. Comment text that differs also counts as
    // a change and triggers a save.
    for (Map.Entry<String, String> loadedWeapon : loadedWeapons.entrySet()) {
      String weaponId = loadedWeapon.getKey();
      CommentedConfig weapon = getOrCreateSubConfig(weapons, List.of(weaponId));
      changed |= setValue(weapon, "name", loadedWeapon.getValue());
      changed |=
          setComment(
              weapon,
              List.of("name"),
              "Display name for reference. The full table key above is the value used to identify the weapon.");
      changed |= ensureWeaponSettings(weapon);
    }
    return changed;
  }

  private static boolean migrateFixedDrainsMatchingGlobals(CommentedConfig weapons) {
    boolean changed = false;
    double globalAimDrain = ArmStaminaConfig.defaultAimDrainPerSecond();
    double globalShotDrain = ArmStaminaConfig.defaultDrainPerShot();
    for (Config.Entry entry : weapons.entrySet()) {
      if (entry.getRawValue() instanceof CommentedConfig weapon) {
        changed |=
            migrateFixedDrainMatchingGlobal(weapon, AIM_DRAIN_KEY, globalAimDrain, WeaponStats.MAX_AIM_DRAIN_PER_SECOND);
        changed |= migrateFixedDrainMatchingGlobal(weapon, SHOT_DRAIN_KEY, globalShotDrain, WeaponStats.MAX_SHOT_DRAIN);
      }
    }
    return changed;
  }

  /**
   * Turns a fixed drain back into GLOBAL when it equals the global value. For example, with a
   * global aim drain of 2.0, "2.0000001" becomes GLOBAL and "2.5" stays. Nothing changes when the
   * stored value is not a valid drain, or when the global value itself lies outside 0 to maximum.
   */
  static boolean migrateFixedDrainMatchingGlobal(
      CommentedConfig weapon, String drainKey, double globalDrain, double maximumDrain) {
    Double fixedDrain = parseNumber(weapon.getRaw(List.of(drainKey)), 0.0D, maximumDrain);
    if (fixedDrain == null || !isValidFixedDrain(globalDrain, maximumDrain)) {
      return false;
    }
    if (Math.abs(fixedDrain - globalDrain) > GLOBAL_MATCH_EPSILON) {
      return false;
    }
    weapon.set(List.of(drainKey), GLOBAL_TEXT);
    return true;
  }

  /**
   * Each of the four keys is normalized and then given its comment. A missing key is filled with
   * GLOBAL, so every weapon table ends up with all four keys.
   */
  private static boolean ensureWeaponSettings(CommentedConfig weapon) {
    boolean changed = false;
    changed |= ensureDrainSetting(weapon, AIM_DRAIN_KEY, WeaponStats.MAX_AIM_DRAIN_PER_SECOND);
    changed |=
        setComment(
            weapon,
            List.of(AIM_DRAIN_KEY),
            "Fixed stamina drained per second while aiming this weapon. Use \"GLOBAL\" to follow config.toml; 0.0 disables aiming drain for this weapon.");
    changed |= ensureDrainSetting(weapon, SHOT_DRAIN_KEY, WeaponStats.MAX_SHOT_DRAIN);
    changed |=
        setComment(
            weapon,
            List.of(SHOT_DRAIN_KEY),
            "Fixed stamina drained for each aimed or hip-fired shot. Use \"GLOBAL\" to follow config.toml; 0.0 disables shot drain for this weapon.");
    changed |= ensureSpreadSetting(weapon, "aimSpreadMultiplier");
    changed |=
        setComment(
            weapon,
            List.of("aimSpreadMultiplier"),
            "Scales all low-stamina bullet spread while aiming this weapon. Use \"GLOBAL\" for the global strength; \"0.0\" disables it, and \"2.0\" doubles it.");
    changed |= ensureSpreadSetting(weapon, "hipFireSpreadMultiplier");
    changed |=
        setComment(
            weapon,
            List.of("hipFireSpreadMultiplier"),
            "Scales all low-stamina bullet spread while firing this weapon from the hip. Use \"GLOBAL\" for the global strength; \"0.0\" disables it, and \"2.0\" doubles it.");
    return changed;
  }

  /**
   * Missing or non-table "weapons" gives an empty map. The TreeMap sorts entries by weapon ID, and
   * copying into a LinkedHashMap keeps that sorted order.
   */
  static Map<String, WeaponStats> readWeaponStats(Config root) {
    Object rawWeapons = root.getRaw(List.of("weapons"));
    if (!(rawWeapons instanceof Config weapons)) {
      return Map.of();
    }

    Map<String, WeaponStats> stats = new TreeMap<>();
    for (Config.Entry entry : weapons.entrySet()) {
      if (entry.getRawValue() instanceof Config weapon) {
        float aimDrain = readDrainSetting(weapon, AIM_DRAIN_KEY, WeaponStats.MAX_AIM_DRAIN_PER_SECOND);
        float shotDrain = readDrainSetting(weapon, SHOT_DRAIN_KEY, WeaponStats.MAX_SHOT_DRAIN);
        float aimSpreadMultiplier = readSpreadSetting(weapon, "aimSpreadMultiplier");
        float hipFireSpreadMultiplier = readSpreadSetting(weapon, "hipFireSpreadMultiplier");
        stats.put(
            entry.getKey(),
            new WeaponStats(aimDrain, shotDrain, aimSpreadMultiplier, hipFireSpreadMultiplier));
      }
    }
    return new LinkedHashMap<>(stats);
  }

  /**
   * Versions 2 and 3 and any file still holding multiplier keys always need a backup. Other
   * versions below 7 need one only if some weapon has a setting, so an empty or weapon-less file
   * is migrated without a copy.
   */
  private static boolean needsLegacyStatsBackup(CommentedFileConfig root) {
    int formatVersion = readFormatVersion(root);
    if (formatVersion == 2 || hasV2MultiplierSettings(root)) {
      return true;
    }
    if (formatVersion == 3) {
      return true;
    }
    return formatVersion < CURRENT_FORMAT_VERSION && hasWeaponSettings(root);
  }

  /**
   * A missing or non-integer value reads as 0.
   */
  static int readFormatVersion(Config root) {
    Object value = root.getRaw(List.of(FORMAT_VERSION_KEY));
    Integer parsed = parseInteger(value);
    return parsed == null ? 0 : parsed;
  }

  private static boolean hasV2MultiplierSettings(CommentedFileConfig root) {
    Object rawWeapons = root.getRaw(List.of("weapons"));
    if (!(rawWeapons instanceof Config weapons)) {
      return false;
    }
    for (Config.Entry entry : weapons.entrySet()) {
      if (entry.getRawValue() instanceof Config weapon) {
        if (weapon.getRaw(List.of(V2_AIM_DRAIN_MULTIPLIER_KEY)) != null
            || weapon.getRaw(List.of(V2_SHOT_DRAIN_MULTIPLIER_KEY)) != null) {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean hasWeaponSettings(CommentedFileConfig root) {
    Object rawWeapons = root.getRaw(List.of("weapons"));
    if (!(rawWeapons instanceof Config weapons)) {
      return false;
    }
    for (Config.Entry entry : weapons.entrySet()) {
      if (entry.getRawValue() instanceof Config weapon) {
        if (weapon.getRaw(List.of(AIM_DRAIN_KEY)) != null
            || weapon.getRaw(List.of(SHOT_DRAIN_KEY)) != null
            || weapon.getRaw(List.of("aimSpreadMultiplier")) != null
            || weapon.getRaw(List.of("hipFireSpreadMultiplier")) != null) {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean migrateV2DrainSettings(CommentedConfig weapons) {
    boolean changed = false;
    double globalAimDrain = ArmStaminaConfig.defaultAimDrainPerSecond();
    double globalShotDrain = ArmStaminaConfig.defaultDrainPerShot();
    for (Config.Entry entry : weapons.entrySet()) {
      if (entry.getRawValue() instanceof CommentedConfig weapon) {
        changed |=
            migrateV2DrainSetting(
                weapon,
                V2_AIM_DRAIN_MULTIPLIER_KEY,
                AIM_DRAIN_KEY,
                globalAimDrain,
                WeaponStats.MAX_AIM_DRAIN_PER_SECOND);
        changed |=
            migrateV2DrainSetting(
                weapon,
                V2_SHOT_DRAIN_MULTIPLIER_KEY,
                SHOT_DRAIN_KEY,
                globalShotDrain,
                WeaponStats.MAX_SHOT_DRAIN);
      }
    }
    return changed;
  }

  /**
   * A valid drain that is already present wins over the converted multiplier. The multiplier key
   * and its comment are removed in either case, so the result is true whenever the key was
   * present.
   */
  static boolean migrateV2DrainSetting(
      CommentedConfig weapon,
      String multiplierKey,
      String drainKey,
      double globalDrain,
      double maximumDrain) {
    Object multiplierValue = weapon.getRaw(List.of(multiplierKey));
    if (multiplierValue == null) {
      return false;
    }

    Object existingDrain = weapon.getRaw(List.of(drainKey));
    if (!isValidDrainSetting(existingDrain, maximumDrain)) {
      weapon.set(
          List.of(drainKey), drainSettingFromMultiplier(multiplierValue, globalDrain, maximumDrain));
    }
    weapon.remove(List.of(multiplierKey));
    weapon.removeComment(List.of(multiplierKey));
    return true;
  }

  /**
   * Example with a global drain of 2.0: multiplier "1.5" gives 3.0, which is clamped to
   * maximumDrain and stored as "3.0". A multiplier within epsilon of 1, an unparsable or negative
   * one, or an invalid global drain all give GLOBAL. Results are rounded to six decimals.
   */
  static Object drainSettingFromMultiplier(
      Object multiplierValue, double globalDrain, double maximumDrain) {
    Double multiplier = parseNumber(multiplierValue, 0.0D, Double.MAX_VALUE);
    if (multiplier == null || !Double.isFinite(globalDrain) || globalDrain < 0.0D) {
      return GLOBAL_TEXT;
    }
    if (Math.abs(multiplier - 1.0D) <= GLOBAL_MATCH_EPSILON) {
      return GLOBAL_TEXT;
    }
    double fixedDrain = Math.max(0.0D, Math.min(maximumDrain, globalDrain * multiplier));
    return formatNumber(Math.round(fixedDrain * 1_000_000.0D) / 1_000_000.0D);
  }

  /**
   * An existing backup is never overwritten, and true is returned so migration goes ahead. A
   * failed copy returns false, and callers then abort.
   */
  static boolean backupLegacyStats(Path path) {
    Path backupPath = path.resolveSibling(LEGACY_STATS_BACKUP_FILE_NAME);
    if (Files.isRegularFile(backupPath)) {
      return true;
    }
    try {
      Files.copy(path, backupPath, StandardCopyOption.COPY_ATTRIBUTES);
      LOGGER.info("Backed up legacy TACZ weapon stamina stats to {}", backupPath);
      return true;
    } catch (IOException exception) {
      LOGGER.error(
          "Could not back up legacy TACZ weapon stamina stats to {}; migration was cancelled",
          backupPath,
          exception);
      return false;
    }
  }

  /**
   * Example: version 7 gives 7 - 4 + 1 = 4, shown as "stats-old-v004.toml". Versions at or below 4
   * are clamped to 1.
   */
  static String backupFileNameForFormatVersion(int formatVersion) {
    int backupVersion = Math.max(1, formatVersion - FIRST_VERSIONED_BACKUP_FORMAT + 1);
    return "stats-old-v%03d.toml".formatted(backupVersion);
  }

  /**
   * The version is compared as text, so a bare TOML number 7 does not match "7" and is rewritten
   * as quoted text.
   */
  static boolean ensureFormatVersion(Config config) {
    String expected = Integer.toString(CURRENT_FORMAT_VERSION);
    Object existing = config.getRaw(List.of(FORMAT_VERSION_KEY));
    if (expected.equals(existing)) {
      return false;
    }
    config.set(List.of(FORMAT_VERSION_KEY), expected);
    return true;
  }

  /**
   * If the path holds a value that is not a table, that value is replaced by a new empty table.
   */
  private static CommentedConfig getOrCreateSubConfig(
      CommentedConfig parent, List<String> path) {
    Object existing = parent.getRaw(path);
    if (existing instanceof CommentedConfig commentedConfig) {
      return commentedConfig;
    }
    CommentedConfig created = parent.createSubConfig();
    parent.set(path, created);
    return created;
  }

  /**
   * An unparsable or out-of-range value is replaced by the fallback, and every value is rewritten
   * in formatNumber's text form.
   */
  static boolean ensureQuotedNumber(
      Config config, String key, double fallback, double minimum, double maximum) {
    Object existing = config.getRaw(List.of(key));
    Double parsed = parseNumber(existing, minimum, maximum);
    String normalized = formatNumber(parsed == null ? fallback : parsed);
    if (normalized.equals(existing)) {
      return false;
    }
    config.set(List.of(key), normalized);
    return true;
  }

  /**
   * A "global" in any letter case or with spaces becomes "GLOBAL". A number from 0 to maximum,
   * bare or quoted, is rewritten as text, so 3 or " 3" becomes "3.0". A missing, negative,
   * oversized or garbled value becomes GLOBAL.
   */
  static boolean ensureDrainSetting(Config config, String key, double maximum) {
    Object existing = config.getRaw(List.of(key));
    if (existing instanceof String text && text.trim().equalsIgnoreCase(GLOBAL_TEXT)) {
      if (GLOBAL_TEXT.equals(text)) {
        return false;
      }
      config.set(List.of(key), GLOBAL_TEXT);
      return true;
    }
    Double fixedDrain = parseNumber(existing, 0.0D, maximum);
    if (fixedDrain != null) {
      String normalized = formatNumber(fixedDrain);
      if (normalized.equals(existing)) {
        return false;
      }
      config.set(List.of(key), normalized);
      return true;
    }
    config.set(List.of(key), GLOBAL_TEXT);
    return true;
  }

  private static boolean isValidDrainSetting(Object value, double maximum) {
    return (value instanceof String text && text.trim().equalsIgnoreCase(GLOBAL_TEXT))
        || isValidFixedDrain(value, maximum);
  }

  private static boolean isValidFixedDrain(Object value, double maximum) {
    return parseNumber(value, 0.0D, maximum) != null;
  }

  // -1 marks a drain that follows the global value from config.toml.
  private static float readDrainSetting(Config config, String key, double maximum) {
    // Invalid values also read as global, which matches what ensureDrainSetting writes back for
    // them.
    Object value = config.getRaw(List.of(key));
    if (value instanceof String text && text.trim().equalsIgnoreCase(GLOBAL_TEXT)) {
      return WeaponStats.USE_GLOBAL_DRAIN;
    }
    Double fixedDrain = parseNumber(value, 0.0D, maximum);
    if (fixedDrain != null) {
      return fixedDrain.floatValue();
    }
    return WeaponStats.USE_GLOBAL_DRAIN;
  }

  /**
   * Multipliers are limited to 0 to 10. A value within epsilon of 1.0 becomes GLOBAL, because
   * GLOBAL reads as 1.0. For example, "1.0" becomes "GLOBAL", 2 becomes "2.0", and "11" becomes
   * "GLOBAL".
   */
  static boolean ensureSpreadSetting(Config config, String key) {
    Object existing = config.getRaw(List.of(key));
    if (existing instanceof String text && text.trim().equalsIgnoreCase(GLOBAL_TEXT)) {
      if (GLOBAL_TEXT.equals(text)) {
        return false;
      }
      config.set(List.of(key), GLOBAL_TEXT);
      return true;
    }
    Double multiplier = parseNumber(existing, 0.0D, 10.0D);
    if (multiplier == null || Math.abs(multiplier - 1.0D) <= GLOBAL_MATCH_EPSILON) {
      config.set(List.of(key), GLOBAL_TEXT);
      return !GLOBAL_TEXT.equals(existing);
    }
    String normalized = formatNumber(multiplier);
    if (normalized.equals(existing)) {
      return false;
    }
    config.set(List.of(key), normalized);
    return true;
  }

  /**
   * GLOBAL and any invalid or out-of-range value both give the neutral multiplier 1.0.
   */
  static float readSpreadSetting(Config config, String key) {
    Object value = config.getRaw(List.of(key));
    if (value instanceof String text && text.trim().equalsIgnoreCase(GLOBAL_TEXT)) {
      return 1.0F;
    }
    Double multiplier = parseNumber(value, 0.0D, 10.0D);
    return multiplier == null ? 1.0F : multiplier.floatValue();
  }

  /**
   * Takes a TOML number or a trimmed string that Double.parseDouble accepts. NaN, infinities and
   * values outside the inclusive range give null.
   */
  static Double parseNumber(Object value, double minimum, double maximum) {
    final double parsed;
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
   * A number must be whole and fit in an int. A string must be plain integer text, so the number
   * 7.0 gives 7 but the string "7.0" gives null.
   */
  private static Integer parseInteger(Object value) {
    if (value instanceof Number number) {
      double numericValue = number.doubleValue();
      if (!Double.isFinite(numericValue)
          || numericValue != Math.rint(numericValue)
          || numericValue < Integer.MIN_VALUE
          || numericValue > Integer.MAX_VALUE) {
        return null;
      }
      return (int) numericValue;
    }
    if (value instanceof String text) {
      try {
        return Integer.parseInt(text.trim());
      } catch (NumberFormatException exception) {
        return null;
      }
    }
    return null;
  }

  /**
   * Double.toString always writes a decimal point and switches to exponent form for very small or
   * large values. For example, 0.0001 becomes "1.0E-4", which parseNumber still reads back.
   */
  static String formatNumber(double value) {
    return Double.toString(value);
  }

  private static boolean setValue(Config config, String key, Object value) {
    Object previous = config.getRaw(List.of(key));
    if (Objects.equals(previous, value)) {
      return false;
    }
    config.set(List.of(key), value);
    return true;
  }

  /**
   * The setter returns the previous comment, so any difference, including a comment that was
   * missing before, counts as a change.
   */
  private static boolean setComment(
      CommentedConfig config, List<String> path, String comment) {
    String previous = config.setComment(path, comment);
    return !Objects.equals(previous, comment);
  }

  /**
   * The client mirror is updated only while no server rules are installed.
   */
  private static void updateLocalRules(Map<String, WeaponStats> weaponStats) {
    localRuleSet = new WeaponRuleSet(ArmStaminaConfig.RULES, weaponStats);
    if (!clientHasServerRules) {
      clientRuleSet = localRuleSet;
    }
  }

  /**
   * Sorted "id=name" pairs joined by newlines, so the result does not depend on map order. An
   * empty map gives an empty string, which differs from the initial null.
   */
  private static String signatureOf(Map<String, String> weapons) {
    return weapons.entrySet().stream()
        .sorted(Map.Entry.comparingByKey())
        .map(entry -> entry.getKey() + "=" + entry.getValue())
        .collect(Collectors.joining("\n"));
  }

  private static void updateLastModified(Path path) {
    lastModifiedMillis = lastModified(path);
  }

  /**
   * An IOException, such as a missing file, gives Long.MIN_VALUE.
   */
  private static long lastModified(Path path) {
    try {
      return Files.getLastModifiedTime(path).toMillis();
    } catch (IOException exception) {
      return Long.MIN_VALUE;
    }
  }
}
