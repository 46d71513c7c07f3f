/*
 * Walks one fixture player through death, logout and a server stop, draining stamina by aiming
 * before each. After each event the server reads full stamina again. The respawn value also
 * reaches the client after one tick.
 */
package de.brivenor.platform.forge.v1_20_1;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.brivenor.GameFixture;
import de.brivenor.common.ArmStaminaState;

import example.SingleplayerGame;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 4: death resets stamina, logout forgets the player, a stopped server forgets everyone. */
class ServerStaminaLifecycleTest {
    @Test
    void deathLogoutAndServerStopEachStartFromFull(@TempDir Path dir) throws Exception {
        SingleplayerGame game = GameFixture.play(dir, false);
        game.aim(true);
        // Ten aiming ticks drain the server below full, so each later 1.0 shows a reset.
        GameFixture.ticks(game, 10);
        game.aim(false);
        game.dieAndRespawn();
        assertEquals(1.0F, ArmStaminaState.getServerStamina(game.serverPlayer));
        // One tick sends the respawn value to the client.
        game.tick();
        assertEquals(1.0F, ArmStaminaState.getClientStamina(game.localPlayer), "the respawn is synced");

        GameFixture.ticks(game, 10);
        // After logout, the server's query for this player reads 1.0.
        game.logOut();
        assertEquals(1.0F, ArmStaminaState.getServerStamina(game.serverPlayer));

        game.logIn();
        game.aim(true);
        GameFixture.ticks(game, 10);
        // Stopping the server resets the value even after aiming drained it again.
        game.stopServer();
        assertEquals(1.0F, ArmStaminaState.getServerStamina(game.serverPlayer));
    }
}
