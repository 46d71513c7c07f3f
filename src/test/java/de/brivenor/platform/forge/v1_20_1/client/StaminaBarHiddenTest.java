package de.brivenor.platform.forge.v1_20_1.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.brivenor.GameFixture;

import example.SingleplayerGame;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 7: showStaminaBar false hides the bar, and rows of hearts and armour lift it. */
class StaminaBarHiddenTest {
    @Test
    void theBarMovesAboveMoreHudRowsAndHidesWhenSwitchedOff(@TempDir Path dir) throws Exception {
        SingleplayerGame game = GameFixture.play(dir, false);
        game.aim(true);
        GameFixture.ticks(game, 6);
        game.localPlayer.maxHealth = 40.0F;
        game.localPlayer.armor = 5;
        assertEquals(0, (game.renderHud().getRGB(122, 175) >> 16) & 0xFF, "two heart rows and armour lift it 20 px");

        GameFixture.setConfig(dir, "showStaminaBar", "\"false\"");
        assertEquals(StaminaBarTest.BACKDROP, (game.renderHud().getRGB(122, 175) >> 16) & 0xFF);
    }
}
