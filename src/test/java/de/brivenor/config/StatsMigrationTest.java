/*
 * Drives WeaponStatsConfig.refreshLoadedWeapons directly on a stats.toml in a fresh temporary
 * config folder, with no game. Files before format 7 are rewritten as format "7" after their first
 * text is saved to stats-old-v004.toml, and a later migration leaves that backup alone. Files
 * already at format 7 are only normalised. Drains equal to the global become GLOBAL only in files
 * older than format 5.
 */
package de.brivenor.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** WeaponStatsConfig's migrations of older stats.toml formats, its one backup and its normalising. */
class StatsMigrationTest {
    @TempDir
    Path dir;
    Path stats;

    @BeforeEach
    void useTheTemporaryConfigFolder() throws Exception {
        // Each test gets its own folder, since the TempDir field belongs to the instance and JUnit
        // builds one instance per test.
        FMLPaths.CONFIGDIR.set(dir);
        stats = dir.resolve("tacz_arm_stamina/stats.toml");
        Files.createDirectories(stats.getParent());
    }

    @Test
    void version2MultipliersBecomeFixedDrainsAfterOneBackup() throws Exception {
        String legacy = """
                formatVersion = 2
                [weapons."a:gun"]
                aimDrainMultiplier = 1.5
                shotDrainMultiplier = 1.0
                [weapons."b:gun"]
                aimDrainMultiplier = 3.0
                aimDrainPerSecond = "0.5"
                """;
        Files.writeString(stats, legacy);
        WeaponStatsConfig.refreshLoadedWeapons(Map.of("a:gun", "A"));
        String text = Files.readString(stats);
        assertTrue(text.contains("formatVersion = \"7\"") && !text.contains("DrainMultiplier"), text);
        // The global aim drain is 0.12 per second, 0.006 per tick, so the multiplier 1.5 gives
        // 0.009.
        assertEquals(0.009F, WeaponStatsConfig.serverRules("a:gun").aimDrainPerTick(), 1.0E-7F);
        assertEquals(0.01F, WeaponStatsConfig.serverRules("a:gun").shotDrain(), "multiplier 1.0 became GLOBAL");
        // b:gun's valid "0.5" per second beats its multiplier 3.0: 0.5 / 20 = 0.025.
        assertEquals(0.025F, WeaponStatsConfig.serverRules("b:gun").aimDrainPerTick(), 1.0E-7F, "a valid drain wins");
        Path backup = dir.resolve("tacz_arm_stamina/stats-old-v004.toml");
        assertEquals(legacy, Files.readString(backup));

        // A second legacy file is migrated too, but the backup already saved keeps its text.
        Files.writeString(stats, "formatVersion = 3\n");
        WeaponStatsConfig.refreshLoadedWeapons(Map.of("a:gun", "A"));
        assertEquals(legacy, Files.readString(backup), "the first backup is kept");
        assertTrue(Files.readString(stats).contains("formatVersion = \"7\""), "and the newer legacy file migrated");
    }

    @Test
    void onlyFilesBeforeFormat5TurnDrainsEqualToTheGlobalIntoGlobal() throws Exception {
        // 0.12 equals the global and becomes GLOBAL; 0.02 does not, so it stays.
        Files.writeString(stats, "formatVersion = \"4\"\n[weapons.\"a:gun\"]\naimDrainPerSecond = \"0.12\"\ndrainPerShot = \"0.02\"\n");
        WeaponStatsConfig.refreshLoadedWeapons(Map.of());
        String text = Files.readString(stats);
        assertTrue(text.contains("aimDrainPerSecond = \"GLOBAL\"") && text.contains("drainPerShot = \"0.02\""), text);

        Files.writeString(stats, "formatVersion = \"5\"\n[weapons.\"a:gun\"]\naimDrainPerSecond = \"0.12\"\n");
        WeaponStatsConfig.refreshLoadedWeapons(Map.of());
        assertTrue(Files.readString(stats).contains("aimDrainPerSecond = \"0.12\""));
    }

    @Test
    void currentFilesAreNormalizedWithoutABackup() throws Exception {
        // Format 7 text is normalised in place: " global " becomes GLOBAL, 1.0 and 2 become
        // GLOBAL, and "0" becomes "0.0".
        Files.writeString(stats, """
                formatVersion = "7"
                [weapons."a:gun"]
                aimDrainPerSecond = " global "
                drainPerShot = 2
                aimSpreadMultiplier = 1.0
                hipFireSpreadMultiplier = "0"
                """);
        WeaponStatsConfig.refreshLoadedWeapons(Map.of());
        String text = Files.readString(stats);
        assertTrue(text.contains("aimDrainPerSecond = \"GLOBAL\"") && text.contains("drainPerShot = \"GLOBAL\""), text);
        assertTrue(text.contains("aimSpreadMultiplier = \"GLOBAL\"") && text.contains("hipFireSpreadMultiplier = \"0.0\""), text);
        // false selects the hip-fire multiplier, here 0.0.
        assertEquals(0.0F, WeaponStatsConfig.serverEffectRules("a:gun", false).spreadEffectMultiplier());
        assertFalse(Files.exists(dir.resolve("tacz_arm_stamina/stats-old-v004.toml")));
    }
}
