/*
 * Checks the ParCool fallbacks in one game with ParCool loaded and useParCoolStamina on. A server
 * player that never got a pool drains the built-in one. An exhausted pool stays at zero while
 * aiming. A server setting applied on the client overrides the client's own answer but not the
 * server player's.
 */
package de.brivenor.compat.parcool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrex.parcool.api.Stamina;

import de.brivenor.GameFixture;
import de.brivenor.common.ArmStaminaState;
import de.brivenor.core.StaminaRuleValues;

import example.SingleplayerGame;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ParCool's fallbacks: a player without a pool, an exhausted pool, and the server's setting on the client. */
class ParCoolRulesTest {
    @Test
    void poollessPlayersUseTheBuiltInPoolExhaustionPinsZeroAndTheServerSettingRules(@TempDir Path dir) throws Exception {
        SingleplayerGame game = GameFixture.play(dir, true, "[compatibility]", "useParCoolStamina = \"true\"");
        ServerPlayer poolless = new ServerPlayer(game.serverLevel, UUID.randomUUID());
        StaminaRuleValues rules = new StaminaRuleValues(0.1F, 0.0F, 0, 0.0F, 0.35F, 7.0F, 6.0F);
        // One aiming tick from full ends at 0.9, the 0.1 drain taken once.
        assertEquals(0.9F, ArmStaminaState.tickServer(poolless, true, rules), 1.0E-6F, "no pool: the built-in one");

        Stamina pool = Stamina.get(game.serverPlayer);
        // Emptying the pool and then refilling it to 500 still ends, after one aiming tick, at 0
        // and exhausted.
        pool.setValue(0);
        pool.setValue(500);
        // Only the client player aims: ParCool's pool is drained on the client.
        game.localPlayer.aim(true);
        game.tick();
        assertEquals(0, pool.getValue(), "an exhausted pool is held at zero while aiming");
        assertTrue(pool.isExhausted());

        assertTrue(ArmStaminaState.isUsingParCoolStamina(game.localPlayer));
        // Only the client's answer changes; the server player still follows config.toml.
        ParCoolCompat.applyClientServerSetting(false);
        assertFalse(ArmStaminaState.isUsingParCoolStamina(game.localPlayer), "the server's setting wins on the client");
        assertTrue(ArmStaminaState.isUsingParCoolStamina(game.serverPlayer));
    }
}
