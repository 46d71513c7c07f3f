/*
 * Checks that the client holds the same rules as the server for the fixture gun. It also checks
 * that a server-side shot reaches the client's stamina only after the next tick's sync.
 */
package de.brivenor.platform.forge.v1_20_1;

import static de.brivenor.GameFixture.GUN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.guns.api.event.common.GunShootEvent;

import de.brivenor.GameFixture;
import de.brivenor.common.ArmStaminaState;
import de.brivenor.config.WeaponStatsConfig;
import de.brivenor.core.StaminaRuleValues;

import example.SingleplayerGame;

import java.nio.file.Path;

import net.minecraftforge.fml.LogicalSide;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 5: the server's rules and stamina reach the client, which follows them. */
class SyncTest {
    @Test
    void theClientFollowsTheServersRulesAndStamina(@TempDir Path dir) throws Exception {
        // A drain of 0.2 per shot makes the synced change easy to see.
        SingleplayerGame game = GameFixture.play(dir, false, "[stamina]", "defaultDrainPerShot = \"0.2\"");
        assertTrue(WeaponStatsConfig.clientHasServerRules());
        // StaminaRuleValues.from compares the rule values rather than the rule objects.
        assertEquals(StaminaRuleValues.from(WeaponStatsConfig.serverRules(GUN)),
                StaminaRuleValues.from(WeaponStatsConfig.clientRules(GUN)));

        // A server-side shoot event changes only the server at first. The client sees 0.8 once the
        // next tick sends it.
        SingleplayerGame.post(new GunShootEvent(game.serverPlayer, game.gun, LogicalSide.SERVER));
        assertEquals(1.0F, ArmStaminaState.getClientStamina(game.localPlayer));
        game.tick();
        assertEquals(0.8F, ArmStaminaState.getClientStamina(game.localPlayer), 1.0E-6F);
    }
}
