/*
 * Mixin into TACZ's EntityKineticBullet.shootFromRotation that runs before the method body. For
 * living shooters it adds a random offset to the pitch and yaw arguments and scales the spread
 * vector, using stamina effect rules chosen by weapon and aim state. Non-living shooters pass
 * through unchanged. Each handler looks up the rules on its own, so one shot computes them three
 * times and draws the pitch and yaw jitter independently.
 */
package de.brivenor.compat.tacz.v1_20_1.mixin;

import com.tacz.guns.entity.EntityKineticBullet;

import de.brivenor.common.ArmStaminaState;
import de.brivenor.compat.tacz.TacZCompat;
import de.brivenor.config.WeaponStatsConfig;
import de.brivenor.core.StaminaRules;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Vector2d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = EntityKineticBullet.class, remap = false)
public abstract class TacZ1201EntityKineticBulletMixin {
    @ModifyVariable(
            method = "shootFromRotation(Lnet/minecraft/world/entity/Entity;FFFFLorg/joml/Vector2d;)V",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0
    )
    private float taczArmStamina$jitterScriptPitch(
            float pitch,
            Entity shooter,
            float originalPitch,
            float yaw,
            float roll,
            float velocity,
            Vector2d spread
    ) {
        // Ordinal 0 selects the first float argument, pitch; the trailing parameters capture the
        // target's arguments, as Mixin requires for this handler shape.
        return shooter instanceof LivingEntity livingEntity
                ? pitch + randomJitter(livingEntity)
                : pitch;
    }

    @ModifyVariable(
            method = "shootFromRotation(Lnet/minecraft/world/entity/Entity;FFFFLorg/joml/Vector2d;)V",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 1
    )
    private float taczArmStamina$jitterScriptYaw(
            float yaw,
            Entity shooter,
            float pitch,
            float originalYaw,
            float roll,
            float velocity,
            Vector2d spread
    ) {
        // Ordinal 1 selects the second float argument, yaw.
        return shooter instanceof LivingEntity livingEntity
                ? yaw + randomJitter(livingEntity)
                : yaw;
    }

    /**
     * Vector2d is the only argument of its type, so no ordinal is needed. A new vector is returned;
     * TACZ's own spread object is not changed in place.
     */
    @ModifyVariable(
            method = "shootFromRotation(Lnet/minecraft/world/entity/Entity;FFFFLorg/joml/Vector2d;)V",
            at = @At("HEAD"),
            argsOnly = true
    )
    private Vector2d taczArmStamina$scaleSpread(
            Vector2d spread,
            Entity shooter,
            float pitch,
            float yaw,
            float roll,
            float velocity,
            Vector2d originalSpread
    ) {
        return shooter instanceof LivingEntity livingEntity
                ? new Vector2d(spread).mul(ArmStaminaState.getSpreadMultiplier(livingEntity, effectRules(livingEntity)))
                : spread;
    }

    private static float randomJitter(LivingEntity shooter) {
        float maxJitter = ArmStaminaState.getDirectionJitterDegrees(shooter, effectRules(shooter));
        // A limit of zero or less skips the random draw and adds no offset.
        if (maxJitter <= 0.0F) {
            return 0.0F;
        }
        // Maps the draw v to (2v - 1) times maxJitter: with maxJitter 6, a v of 0.75 gives +3
        // degrees and a v of 0.25 gives -3.
        return (shooter.m_217043_().m_188501_() * 2.0F - 1.0F) * maxJitter;
    }

    private static StaminaRules effectRules(LivingEntity shooter) {
        String weaponId = TacZCompat.getGunId(shooter);
        boolean aiming = TacZCompat.isAimingGun(shooter);
        // When shooter.m_9236_().f_46443_ is true the client rule set is used, otherwise the
        // server one; weaponId is null when the stack is not a gun.
        return shooter.m_9236_().f_46443_
                ? WeaponStatsConfig.clientEffectRules(weaponId, aiming)
                : WeaponStatsConfig.serverEffectRules(weaponId, aiming);
    }
}
