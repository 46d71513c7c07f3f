/*
 * Drives one singleplayer game through config entries and aim changes, and checks after each tick
 * whether the rendered hand pose has moved: not at full stamina, moved after three aimed ticks,
 * unmoved once aiming stops with the hip-fire multiplier at zero, and unmoved while aiming after
 * enableWeaponSway is set false.
 */
package de.brivenor.platform.forge.v1_20_1.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brivenor.GameFixture;

import example.SingleplayerGame;

import java.nio.file.Path;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 8: at low stamina the held gun sways, scaled for hip fire, and not at all when sway is off. */
class WeaponSwayTest {
    @Test
    void theGunSwaysAtLowStaminaOnlyWhileEnabled(@TempDir Path dir) throws Exception {
        SingleplayerGame game = GameFixture.play(dir, false, "[stamina]", "defaultAimDrainPerSecond = \"10.0\"",
                "[client]", "hipFireSwayMultiplier = \"0.0\"");
        assertTrue(still(game), "no sway at full stamina");
        game.aim(true);
        GameFixture.ticks(game, 3);
        assertFalse(still(game), "sways at empty stamina");

        game.aim(false);
        game.tick();
        assertTrue(still(game), "hip fire scaled by hipFireSwayMultiplier 0");

        game.aim(true);
        GameFixture.setConfig(dir, "enableWeaponSway", "\"false\"");
        game.tick();
        assertTrue(still(game));
    }

    private static boolean still(SingleplayerGame game) {
        // Unmoved means each element of the hand matrix lies within 1e-7 of the identity's.
        return game.renderHand().equals(new Matrix4f(), 1.0E-7F);
    }
}
