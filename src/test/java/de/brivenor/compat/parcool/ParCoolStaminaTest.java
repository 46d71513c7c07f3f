/*
 * Two ordered tests share one game and one temporary folder, so the second starts from the pool
 * value of 247 that the first leaves behind. With useParCoolStamina on, both sides read ParCool's
 * pool, which is drained in whole points. A pool whose access throws makes the mod log a failure
 * and carry on with its built-in pool.
 */
package de.brivenor.compat.parcool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrex.parcool.api.Stamina;

import de.brivenor.GameFixture;
import de.brivenor.common.ArmStaminaState;

import example.SingleplayerGame;

import java.nio.file.Path;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Job 11: with ParCool, stamina is its pool, drained on the client in whole points; a failing bridge falls back. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ParCoolStaminaTest {
    @TempDir
    static Path dir;
    static SingleplayerGame game;

    @Test
    @Order(1)
    void bothSidesReadParCoolsPoolWhichTheClientDrainsInWholePoints() throws Exception {
        game = GameFixture.play(dir, true, "[compatibility]", "useParCoolStamina = \"true\"");
        Stamina pool = new Stamina(250);
        Stamina.attach(game.serverPlayer, pool);
        game.aim(true);
        game.tick();
        // 0.006 per tick on a 250-point pool is 1.5 points: 1 is taken and 0.5 carried, then 1.5 +
        // 0.5 = 2.
        assertEquals(249, pool.getValue(), "1.5 points a tick: 1 first");
        game.tick();
        assertEquals(247, pool.getValue(), "then 2");

        game.aim(false);
        game.tick();
        assertEquals(247, pool.getValue());
        // Both sides report 247 / 250 = 0.988.
        assertEquals(247 / 250.0F, ArmStaminaState.getServerStamina(game.serverPlayer), 1.0E-6F);
        assertEquals(247 / 250.0F, ArmStaminaState.getClientStamina(game.localPlayer), 1.0E-6F);
    }

    @Test
    @Order(2)
    void aFailingBridgeFallsBackToTheBuiltInPool() throws Exception {
        Stamina.attach(game.serverPlayer, new Stamina(250) {
            @Override
            public int getValue() {
                throw new IllegalStateException("broken");
            }
        });
        game.aim(true);
        assertTrue(GameFixture.logged(game::tick).contains("ParCool stamina access failed"));
        // The built-in pool carries on from 0.988, and one aiming tick takes 0.006 from it.
        assertEquals(247 / 250.0F - 0.006F, ArmStaminaState.getServerStamina(game.serverPlayer), 1.0E-5F);
    }
}
