/*
 * Checks the config.toml cycle in one game. Loading rewrites values as quoted text and replaces
 * invalid ones with defaults. The server polls the file at most once a second, logs a changed
 * value and sends it, and the client sees it one tick later.
 */
package de.brivenor.config;

import static de.brivenor.GameFixture.GUN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brivenor.GameFixture;

import example.SingleplayerGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 2: config.toml is quoted on loading, and an edit is reloaded at most once a second, logged and sent. */
class MainConfigTest {
    @Test
    void loadingQuotesValuesAndTheServerReloadsLogsAndSendsAnEdit(@TempDir Path dir) throws Exception {
        // An unquoted 40 is accepted, and the invalid "fast" becomes the default 0.35.
        SingleplayerGame game = GameFixture.play(dir, false, "[stamina]", "regenDelayTicks = 40", "regenPerSecond = \"fast\"");
        Path config = dir.resolve("tacz_arm_stamina/config.toml");
        String text = Files.readString(config);
        assertTrue(text.contains("regenDelayTicks = \"40\"") && text.contains("regenPerSecond = \"0.35\""), text);
        assertEquals(40, ArmStaminaConfig.regenDelayTicks());

        Files.writeString(config, text.replace("regenDelayTicks = \"40\"", "regenDelayTicks = 60"));
        // The modification time is moved 5 seconds ahead so the edit shows as a change.
        Files.setLastModifiedTime(config, FileTime.fromMillis(System.currentTimeMillis() + 5_000L));
        game.tick();
        assertEquals(40, ArmStaminaConfig.regenDelayTicks(), "checked at most once a second");

        // Waiting 1.1 seconds passes the once-a-second limit, so this tick reloads.
        Thread.sleep(1_100L);
        String log = GameFixture.logged(game::tick);
        assertTrue(log.contains("regenDelayTicks=60"), log);
        assertTrue(Files.readString(config).contains("regenDelayTicks = \"60\""));
        // One more tick delivers the packet sent during the reload.
        game.tick();
        assertEquals(60, WeaponStatsConfig.clientRules(GUN).recoveryDelayTicks(), "sent to the player");
    }
}
