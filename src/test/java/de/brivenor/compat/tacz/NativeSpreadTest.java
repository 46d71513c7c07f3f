/*
 * Checks how the mod scales the spread TACZ hands to a bullet. At full stamina the spread is
 * unchanged. At empty stamina it is multiplied by emptyStaminaSpreadMultiplier, 7 here, times a
 * per-weapon factor that stats.toml can set separately for aiming and hip fire.
 */
package de.brivenor.compat.tacz;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.brivenor.GameFixture;

import example.SingleplayerGame;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.event.OnDatapackSyncEvent;

import org.joml.Vector2d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 10: TACZ's own spread grows up to emptyStaminaSpreadMultiplier, scaled per weapon for aiming and hip fire. */
class NativeSpreadTest {
    @Test
    void emptyStaminaMultipliesTheGunsSpreadPerWeaponAndStance(@TempDir Path dir) throws Exception {
        // A drain of 10.0 per second empties the pool within the three aiming ticks below.
        SingleplayerGame game = GameFixture.play(dir, false, "[stamina]", "defaultAimDrainPerSecond = \"10.0\"");
        Vector2d gunSpread = new Vector2d(1.5D, 0.5D);
        assertEquals(gunSpread, game.shoot(gunSpread).spread(), "unchanged at full stamina");

        game.aim(true);
        GameFixture.ticks(game, 3);
        // 1.5 × 7 = 10.5 and 0.5 × 7 = 3.5.
        assertEquals(new Vector2d(10.5D, 3.5D), game.shoot(gunSpread).spread(), "7 times at empty stamina");
        assertEquals(new Vector2d(1.5D, 0.5D), gunSpread, "TACZ's vector is not changed in place");

        Path stats = dir.resolve("tacz_arm_stamina/stats.toml");
        Files.writeString(stats, Files.readString(stats).replaceFirst("aimSpreadMultiplier = \"GLOBAL\"", "aimSpreadMultiplier = \"0.0\""));
        // The sync event makes the mod reread the edited stats.toml before the next shot.
        SingleplayerGame.post(new OnDatapackSyncEvent(game.server.m_6846_(), null));
        SingleplayerGame.Shot steady = game.shoot(gunSpread);
        assertEquals(gunSpread, steady.spread(), "aimSpreadMultiplier 0.0 keeps the spread while aiming");
        assertEquals(0.0D, steady.directionChangeDegrees(), 1.0E-9D);

        game.aim(false);
        // Hip fire keeps GLOBAL, so the result is 10.5 and 3.5 again.
        assertEquals(new Vector2d(10.5D, 3.5D), game.shoot(gunSpread).spread(), "hip fire keeps the global strength");
    }
}
