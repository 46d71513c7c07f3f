/*
 * Checks stats.toml through the game. Server start lists every loaded gun with GLOBAL values. A
 * fixed value edited into the file overrides the global for that gun alone once the server reloads
 * it. A gun loaded later is added when the file is refreshed from the client's gun index.
 */
package de.brivenor.config;

import static de.brivenor.GameFixture.GUN;
import static de.brivenor.GameFixture.OTHER_GUN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.guns.api.TimelessAPI;

import de.brivenor.GameFixture;

import example.SingleplayerGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 3: stats.toml lists every loaded gun, fixed values override the globals, and edits and new guns arrive. */
class WeaponStatsTest {
    @Test
    void serverStartListsGunsFixedValuesOverrideAndTheClientAddsNewGuns(@TempDir Path dir) throws Exception {
        // load and startServer alone, with no config lines, are enough to write stats.toml.
        SingleplayerGame.load(dir, false, List.of(GUN, OTHER_GUN));
        SingleplayerGame game = new SingleplayerGame(GUN);
        game.startServer();
        Path stats = dir.resolve("tacz_arm_stamina/stats.toml");
        String text = Files.readString(stats);
        assertTrue(text.contains("[weapons.\"tacz:ak47\"]") && text.contains("name = \"GLOCK 17\""), text);
        assertTrue(text.contains("aimDrainPerSecond = \"GLOBAL\"") && text.contains("hipFireSpreadMultiplier = \"GLOBAL\""));

        game.logIn();
        // replaceFirst edits only the first GLOBAL aim drain, which belongs to tacz:ak47 since its
        // table comes first.
        Files.writeString(stats, text.replaceFirst("aimDrainPerSecond = \"GLOBAL\"", "aimDrainPerSecond = \"2.0\""));
        Files.setLastModifiedTime(stats, FileTime.fromMillis(System.currentTimeMillis() + 5_000L));
        Thread.sleep(1_100L);
        game.tick();
        // 2.0 per second is 0.1 per tick; the other gun keeps the global 0.006.
        assertEquals(0.1F, WeaponStatsConfig.serverRules(GUN).aimDrainPerTick(), 1.0E-6F);
        assertEquals(0.006F, WeaponStatsConfig.serverRules(OTHER_GUN).aimDrainPerTick(), 1.0E-6F);

        TimelessAPI.loadGun(new ResourceLocation("tacz:m4a1"), "M4A1");
        // After 99 ticks in all, the new gun is still missing; by 101 it is listed.
        GameFixture.ticks(game, 98);
        assertFalse(Files.readString(stats).contains("tacz:m4a1"));
        GameFixture.ticks(game, 2);
        assertTrue(Files.readString(stats).contains("[weapons.\"tacz:m4a1\"]"), "refreshed from the client gun index");
    }
}
