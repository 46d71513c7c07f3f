/*
 * Follows one aiming tick and one hip-fire shot on the client and checks when the server takes
 * over the predicted value. A change below 0.01 stays on the client. Once the total change passes
 * that amount, one tick carries it to the server. Logging out must restore the client's stamina
 * and drop the server rules held there.
 */
package de.brivenor.platform.forge.v1_20_1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.tacz.guns.api.event.common.GunFireEvent;

import de.brivenor.GameFixture;
import de.brivenor.common.ArmStaminaState;
import de.brivenor.config.WeaponStatsConfig;

import example.SingleplayerGame;

import java.nio.file.Path;

import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkRegistry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 6: the client predicts aiming and shots, the server takes the client's value, logout clears the client. */
class ClientPredictionTest {
    @Test
    void theClientPredictsAndTheServerTakesItsValue(@TempDir Path dir) throws Exception {
        SingleplayerGame game = GameFixture.play(dir, false);
        game.localPlayer.aim(true);
        game.tick();
        // One aiming tick at the default drain of 0.006 per tick.
        float predicted = 1.0F - 0.006F;
        assertEquals(predicted, ArmStaminaState.getClientStamina(game.localPlayer), 1.0E-5F);
        NetworkRegistry.receivePackets();
        assertEquals(1.0F, ArmStaminaState.getServerStamina(game.serverPlayer), "a change below 0.01 is not sent");

        game.localPlayer.aim(false);
        // A hip-fire shot posted on the client side drains 0.01 at once, before any tick.
        SingleplayerGame.post(new GunFireEvent(game.localPlayer, game.gun, LogicalSide.CLIENT));
        assertEquals(predicted - 0.01F, ArmStaminaState.getClientStamina(game.localPlayer), 1.0E-5F);
        // After one tick the total change of 0.016 passes the threshold, and the server adopts the
        // client's 0.984.
        game.tick();
        assertEquals(predicted - 0.01F, ArmStaminaState.getServerStamina(game.serverPlayer), 1.0E-5F);

        // Logging out restores full stamina on the client and drops the server's rules there.
        game.logOut();
        assertEquals(1.0F, ArmStaminaState.getClientStamina(game.localPlayer));
        assertFalse(WeaponStatsConfig.clientHasServerRules());
    }
}
