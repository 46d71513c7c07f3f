// Stand-in for TACZ's bullet entity: shootFromRotation aims it from pitch and yaw, turned at random within
// the spread (degrees, x for yaw and y for pitch).
package com.tacz.guns.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector2d;

public class EntityKineticBullet extends Projectile {
    public EntityKineticBullet(Level level, LivingEntity shooter) {
        super(level);
        m_5602_(shooter);
    }

    public void shootFromRotation(Entity shooter, float pitch, float yaw, float roll, float velocity, Vector2d spread) {
        double yawRadians = Math.toRadians(yaw + (m_217043_().m_188501_() * 2.0F - 1.0F) * spread.x);
        double pitchRadians = Math.toRadians(pitch + (m_217043_().m_188501_() * 2.0F - 1.0F) * spread.y);
        Vec3 direction = new Vec3(
                -Math.sin(yawRadians) * Math.cos(pitchRadians),
                -Math.sin(pitchRadians + Math.toRadians(roll)),
                Math.cos(yawRadians) * Math.cos(pitchRadians));
        m_20256_(direction.m_82541_().m_82490_(velocity));
    }
}
