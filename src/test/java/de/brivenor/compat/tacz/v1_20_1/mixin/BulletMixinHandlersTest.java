/*
 * Calls the bullet mixin's three handlers directly, with the argument order the injection uses. A
 * shooter that is not a player gets back exactly the value it passed. A player at full stamina
 * keeps its pitch, and the handler draws nothing from the player's random source.
 */
package de.brivenor.compat.tacz.v1_20_1.mixin;

import static example.SingleplayerGame.callBulletMixin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.tacz.guns.api.item.GunItem;
import com.tacz.guns.entity.EntityKineticBullet;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Vector2d;
import org.junit.jupiter.api.Test;

/** The mixin's handlers, called as Mixin would: other shooters pass through, no jitter takes no draw. */
class BulletMixinHandlersTest {
    @Test
    void nonLivingShootersKeepTheirArgumentsAndFullStaminaDrawsNothing() {
        UUID playerId = UUID.randomUUID();
        ServerPlayer player = new ServerPlayer(new Level(false), playerId);
        player.mainHand = new ItemStack(new GunItem(new ResourceLocation("tacz:ak47")));
        // A bullet serves as the shooter that is not a player.
        EntityKineticBullet turret = new EntityKineticBullet(player.m_9236_(), player);
        Vector2d spread = new Vector2d(1.0D, 2.0D);

        assertEquals(10.0F, callBulletMixin("taczArmStamina$jitterScriptPitch", 10.0F, turret, 10.0F, 20.0F, 0.0F, 5.0F, spread));
        assertEquals(20.0F, callBulletMixin("taczArmStamina$jitterScriptYaw", 20.0F, turret, 10.0F, 20.0F, 0.0F, 5.0F, spread));
        // assertSame: the very vector passed in, not a copy.
        assertSame(spread, callBulletMixin("taczArmStamina$scaleSpread", spread, turret, 10.0F, 20.0F, 0.0F, 5.0F, spread));

        assertEquals(10.0F, callBulletMixin("taczArmStamina$jitterScriptPitch", 10.0F, player, 10.0F, 20.0F, 0.0F, 5.0F, spread));
        // The player's first float equals that of a fresh RandomSource seeded with the id's low
        // bits, so nothing was drawn before it.
        assertEquals(new RandomSource(playerId.getLeastSignificantBits()).m_188501_(), player.m_217043_().m_188501_());
    }
}
