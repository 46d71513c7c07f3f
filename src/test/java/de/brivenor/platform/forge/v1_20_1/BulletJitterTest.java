/*
 * Fires shots in a fixture game and measures the bullet's aimed and joined movement. At full
 * stamina a shot must fly straight and unturned. Once aiming has drained stamina to empty, each
 * shot must be turned by more than zero but within the geometric bound of a 6° jitter, and its
 * speed must stay 5.
 */
package de.brivenor.platform.forge.v1_20_1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brivenor.GameFixture;

import example.SingleplayerGame;
import example.SingleplayerGame.Shot;

import java.nio.file.Path;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector2d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 9: at low stamina the mixin aims bullets off and joining the level turns them, keeping their speed. */
class BulletJitterTest {
    /**
     * Bound on the direction change for up to 6° on each of two axes, reached on the diagonal:
     * atan(√2 × tan 6°), about 8.45°.
     */
    private static final double MOST_DEGREES = Math.toDegrees(Math.atan(Math.sqrt(2) * Math.tan(Math.toRadians(6.0D))));

    @Test
    void bulletsTurnByUpToTheJitterAtEmptyStamina(@TempDir Path dir) throws Exception {
        // An aim drain of 10 per second is 0.5 per tick, so three aiming ticks are more than
        // enough to reach empty.
        SingleplayerGame game = GameFixture.play(dir, false, "[stamina]", "defaultAimDrainPerSecond = \"10.0\"");
        Shot full = game.shoot(new Vector2d());
        assertEquals(0.0D, full.directionChangeDegrees(), 1.0E-9D);
        assertEquals(0.0D, degreesOffStraight(full.aimed()), 1.0E-6D);

        game.aim(true);
        GameFixture.ticks(game, 3);
        for (int shot = 0; shot < 5; shot++) {
            Shot empty = game.shoot(new Vector2d());
            assertTrue(empty.directionChangeDegrees() > 0.0D && empty.directionChangeDegrees() <= MOST_DEGREES + 1.0E-6D);
            // The 6√2 bound on the angle off straight allows the full offset on both axes. The
            // joined movement must still have length 5 after turning.
            assertTrue(degreesOffStraight(empty.aimed()) > 0.0D && degreesOffStraight(empty.aimed()) <= 6.0D * Math.sqrt(2) + 1.0E-6D);
            assertEquals(5.0D, empty.joined().m_82553_(), 1.0E-6D);
        }
    }

    private static double degreesOffStraight(Vec3 movement) {
        Vec3 direction = movement.m_82541_();
        // Clamping at 1 keeps rounding in the normalized vector from pushing acos outside its
        // domain, which would return NaN.
        return Math.toDegrees(Math.acos(Math.min(1.0D, direction.f_82481_)));
    }
}
