/*
 * Counts stamina packets per tick through the client's sync revision while aiming drains quickly,
 * then while idle at empty. The expected pattern follows three rules: a changed value waits 2
 * ticks after the last send, reaching empty is sent at once, and a correction goes out every 20
 * ticks.
 */
package de.brivenor.platform.forge.v1_20_1;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.brivenor.GameFixture;
import de.brivenor.common.ArmStaminaState;

import example.SingleplayerGame;

import java.nio.file.Path;

import net.minecraftforge.network.NetworkRegistry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server sends on a change after 2 ticks, at once on reaching empty, and every 20 ticks regardless. */
class ServerSyncThrottleTest {
    @Test
    void staminaPacketsFollowTheThrottle(@TempDir Path dir) throws Exception {
        // 5 per second is 0.25 per tick, so the fourth aiming tick reaches empty.
        SingleplayerGame game = GameFixture.play(dir, false, "[stamina]", "defaultAimDrainPerSecond = \"5.0\"");
        game.aim(true);
        // Tick 1 sends. Tick 2 falls inside the 2-tick wait. Tick 3 sends, and tick 4 sends at
        // once because stamina hits 0.
        int[] expected = {1, 0, 1, 1};
        for (int step = 0; step < expected.length; step++) {
            assertEquals(expected[step], packetsDuring(game, 1), "aiming tick " + (step + 1));
        }
        assertEquals(0.0F, ArmStaminaState.getClientStamina(game.localPlayer), "the endpoint was not held back");

        game.aim(false);
        // At empty and idle nothing changes, so the only packet is the correction 20 ticks after
        // the last send.
        assertEquals(0, packetsDuring(game, 19));
        assertEquals(1, packetsDuring(game, 1), "the 20-tick correction");
    }

    private static int packetsDuring(SingleplayerGame game, int ticks) {
        // Delivering packets first keeps earlier ones out of the count. The revision difference
        // after delivering again counts only packets from these ticks.
        NetworkRegistry.receivePackets();
        int before = ArmStaminaState.getClientSyncRevision(game.localPlayer.m_20148_());
        GameFixture.ticks(game, ticks);
        NetworkRegistry.receivePackets();
        return ArmStaminaState.getClientSyncRevision(game.localPlayer.m_20148_()) - before;
    }
}
