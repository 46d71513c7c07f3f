/*
 * Reads rendered HUD pixels to check three things about the stamina bar. A hip-fire shot alone
 * shows the bar until recovery starts. Extra heart and armour rows move it up by 20 px. Turning
 * the showStaminaBar setting off leaves only the backdrop.
 */
package de.brivenor.platform.forge.v1_20_1.client;

import static de.brivenor.platform.forge.v1_20_1.client.StaminaBarTest.BACKDROP;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tacz.guns.api.event.common.GunFireEvent;

import de.brivenor.GameFixture;

import example.SingleplayerGame;

import java.nio.file.Path;

import net.minecraftforge.fml.LogicalSide;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A hip-fire shot shows the bar too, more HUD rows lift it, and showStaminaBar false hides it. */
class StaminaBarRulesTest {
    @Test
    void hipFireShowsTheBarRowsLiftItAndTheSettingHidesIt(@TempDir Path dir) throws Exception {
        SingleplayerGame game = GameFixture.play(dir, false);
        SingleplayerGame.post(new GunFireEvent(game.localPlayer, game.gun, LogicalSide.CLIENT));
        // 30 idle ticks come before the 35th, when recovery starts, so the bar's black corner is
        // still drawn at y 195.
        GameFixture.ticks(game, 30);
        assertEquals(0, shadeAt(game, 195), "a hip-fire shot keeps the bar up until recovery starts");

        // A maximum health of 40 needs two heart rows, and armour adds another row. Together they
        // move the corner from y 195 to y 175.
        game.localPlayer.maxHealth = 40.0F;
        game.localPlayer.armor = 5;
        assertEquals(0, shadeAt(game, 175), "two heart rows and armour lift it 20 px");

        // With the setting off, the backdrop shade shows where the bar's corner was.
        GameFixture.setConfig(dir, "showStaminaBar", "\"false\"");
        assertEquals(BACKDROP, shadeAt(game, 175));
    }

    private static int shadeAt(SingleplayerGame game, int y) {
        // Red channel of the pixel at x 122: 0 on the bar's black border corner, and BACKDROP
        // where no bar is drawn.
        return (game.renderHud().getRGB(122, y) >> 16) & 0xFF;
    }
}
