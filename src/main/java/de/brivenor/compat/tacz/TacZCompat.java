/*
 * Static facade that forwards every gun query to one bridge instance created when the class
 * initializes, so callers never reference TacZ1201Bridge directly.
 */
package de.brivenor.compat.tacz;

import de.brivenor.compat.tacz.v1_20_1.TacZ1201Bridge;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class TacZCompat {
    private static final TacZBridge BRIDGE = new TacZ1201Bridge();

    private TacZCompat() {
    }

    public static boolean isHoldingGun(LivingEntity shooter) {
        return BRIDGE.isHoldingGun(shooter);
    }

    public static boolean isAimingGun(LivingEntity shooter) {
        return BRIDGE.isAimingGun(shooter);
    }

    /**
     * Reads the gun id from the stack returned by shooter.m_21205_(), the same stack
     * TacZ1201Bridge checks for holding and aiming.
     */
    public static String getGunId(LivingEntity shooter) {
        return getGunId(shooter.m_21205_());
    }

    public static String getGunId(ItemStack gunStack) {
        return BRIDGE.getGunId(gunStack);
    }

    public static Map<String, String> getLoadedGunNames() {
        return BRIDGE.getLoadedGunNames();
    }
}
