/*
 * Checks the server's stamina arithmetic in a fixture game using the default rules. It covers ten
 * aiming ticks, a shot that fires, a shot cancelled by a listener, and an idle stretch that ends
 * on the recovery tick. Each expected value is derived from the previous one, so the steps must
 * stay in this order.
 */
package de.brivenor.platform.forge.v1_20_1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.tacz.guns.api.event.common.GunShootEvent;

import de.brivenor.GameFixture;
import de.brivenor.common.ArmStaminaState;

import example.SingleplayerGame;

import java.nio.file.Path;

import net.minecraftforge.common.MinecraftForge;

import org.joml.Vector2d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 4: the server drains while aiming and per shot, skips cancelled shots, and recovers after the delay. */
class ServerStaminaTest {
    @Test
    void aimingAndShotsDrainAndIdleRecoversAfterTheDelay(@TempDir Path dir) throws Exception {
        SingleplayerGame game = GameFixture.play(dir, false);
        game.aim(true);
        GameFixture.ticks(game, 10);
        // Ten ticks at the default 0.006 per tick: 1.0 − 0.06 = 0.94.
        float aimed = 1.0F - 10 * 0.006F;
        assertEquals(aimed, server(game), 1.0E-5F);

        game.shoot(new Vector2d());
        assertEquals(aimed - 0.01F, server(game), 1.0E-5F);
        // The listener stays on the bus for the rest of the test and cancels every later shoot
        // event.
        MinecraftForge.EVENT_BUS.addListener((GunShootEvent event) -> event.setCanceled(true));
        assertFalse(game.shoot(new Vector2d()).fired());
        assertEquals(aimed - 0.01F, server(game), 1.0E-5F, "a cancelled shot drains nothing");

        game.aim(false);
        // With the default 35-tick delay, 34 idle ticks recover nothing, and the 35th adds the
        // default 0.0175.
        GameFixture.ticks(game, 34);
        assertEquals(aimed - 0.01F, server(game), 1.0E-5F);
        game.tick();
        assertEquals(aimed - 0.01F + 0.0175F, server(game), 1.0E-5F, "recovers from the 35th idle tick");
    }

    private static float server(SingleplayerGame game) {
        return ArmStaminaState.getServerStamina(game.serverPlayer);
    }
}
