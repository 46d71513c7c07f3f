package de.brivenor.platform.forge.v1_20_1.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brivenor.GameFixture;

import example.SingleplayerGame;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 7: the bar fades in while aiming, stays until recovery starts, then fades out; drawn above the hearts. */
class StaminaBarTest {
    /** The grey backdrop, seen through the bar's black top-left border corner. */
    static final int BACKDROP = 0x70;

    @Test
    void theBarFadesInWhileAimingAndOutAfterRecoveryStarts(@TempDir Path dir) throws Exception {
        SingleplayerGame game = GameFixture.play(dir, false);
        assertEquals(BACKDROP, borderShade(game), "hidden before aiming");
        game.aim(true);
        GameFixture.ticks(game, 6);
        assertEquals(0, borderShade(game), "fully faded in after 6 ticks");
        assertNotEquals(game.renderHud().getRGB(201, 196), game.renderHud().getRGB(202, 197), "79 px wide at x 123");

        game.aim(false);
        GameFixture.ticks(game, 34);
        assertEquals(0, borderShade(game), "stays until recovery starts");
        GameFixture.ticks(game, 1 + 18 + 5);
        int fading = borderShade(game);
        assertTrue(fading > 0 && fading < BACKDROP, "fading out: " + fading);
        GameFixture.ticks(game, 10);
        assertEquals(BACKDROP, borderShade(game));
    }

    /** Red channel of the pixel left of and above the bar (x 122, y 195 on a 427x240 GUI). */
    static int borderShade(SingleplayerGame game) {
        return (game.renderHud().getRGB(122, 195) >> 16) & 0xFF;
    }
}
