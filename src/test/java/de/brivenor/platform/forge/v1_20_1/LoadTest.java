/*
 * Checks that a client-side mod construction wires up every part of the mod. That means the config
 * file on disk, the rules packet reaching the client, client prediction, the server taking the
 * client's value, and the common drain handlers. A second test reads the packaged resources to
 * confirm that they name the mod and its bullet mixin.
 */
package de.brivenor.platform.forge.v1_20_1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brivenor.GameFixture;
import de.brivenor.common.ArmStaminaState;
import de.brivenor.config.WeaponStatsConfig;

import example.SingleplayerGame;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: constructing the mod on a physical client registers its config, channel and both sides' handlers. */
class LoadTest {
    @Test
    void constructingTheModOnAClientRegistersEverything(@TempDir Path dir) throws Exception {
        SingleplayerGame game = GameFixture.play(dir, false);
        // The config is written under the temporary config directory and includes the default
        // regen delay of 35 ticks.
        assertTrue(Files.readString(dir.resolve("tacz_arm_stamina/config.toml")).contains("regenDelayTicks = \"35\""));
        assertTrue(WeaponStatsConfig.clientHasServerRules(), "the rules packet reached the client");

        game.localPlayer.aim(true);
        // Only the local player aims here, so any drop in the client value comes from client
        // prediction.
        GameFixture.ticks(game, 3);
        float predicted = ArmStaminaState.getClientStamina(game.localPlayer);
        assertTrue(predicted < 1.0F, "the client handlers predict");
        // The 0.007 tolerance covers about one tick of the 0.006 drain, since changes under 0.01
        // are not sent right away.
        assertEquals(predicted, ArmStaminaState.getServerStamina(game.serverPlayer), 0.007F,
                "the server took the client's value");

        // This time the server side aims, so a single tick must lower the server value through the
        // common handlers.
        game.aim(true);
        float before = ArmStaminaState.getServerStamina(game.serverPlayer);
        game.tick();
        assertTrue(ArmStaminaState.getServerStamina(game.serverPlayer) < before, "the common handlers drain");
    }

    @Test
    void theJarResourcesNameTheModAndItsMixin() throws Exception {
        // The resources must contain the mod id, a pack format key, and the mixin package together
        // with the bullet mixin's name.
        assertTrue(read("META-INF/mods.toml").contains("modId=\"tacz_arm_stamina\""));
        assertTrue(read("pack.mcmeta").contains("\"pack_format\""));
        String mixins = read("tacz_arm_stamina.mixins.json");
        assertTrue(mixins.contains("\"de.brivenor.compat.tacz.v1_20_1.mixin\"") && mixins.contains("\"TacZ1201EntityKineticBulletMixin\""));
    }

    private static String read(String resource) throws Exception {
        // try-with-resources closes the stream. A missing resource fails the assertion with the
        // resource name as its message.
        try (InputStream stream = LoadTest.class.getClassLoader().getResourceAsStream(resource)) {
            assertNotNull(stream, resource);
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
