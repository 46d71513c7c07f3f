/*
 * Turns on useParCoolStamina without ParCool in the mod list and checks that loading plus ten
 * aiming ticks log the missing-mod warning exactly once while the mod's own pool drains.
 */
package de.brivenor.compat.parcool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.brivenor.GameFixture;
import de.brivenor.common.ArmStaminaState;

import example.SingleplayerGame;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 11: useParCoolStamina without ParCool warns once and keeps the built-in pool. */
class ParCoolMissingTest {
    @Test
    void withoutParCoolAWarningIsLoggedOnceAndTheBuiltInPoolDrains(@TempDir Path dir) throws Exception {
        SingleplayerGame[] game = new SingleplayerGame[1];
        String log = GameFixture.logged(() -> {
            game[0] = GameFixture.play(dir, false, "[compatibility]", "useParCoolStamina = \"true\"");
            game[0].aim(true);
            GameFixture.ticks(game[0], 10);
        });
        // A -1 limit keeps trailing empty pieces, so pieces minus one counts every occurrence.
        assertEquals(1, log.split("ParCool is not installed", -1).length - 1, log);
        // Ten ticks at 0.006 from full leave 0.94.
        assertEquals(1.0F - 10 * 0.006F, ArmStaminaState.getServerStamina(game[0].serverPlayer), 1.0E-5F);
    }
}
