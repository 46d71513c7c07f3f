/*
 * Declares the gun queries the mod needs from TACZ: holding and aiming checks, a stack's gun id,
 * and the loaded gun names.
 */
package de.brivenor.compat.tacz;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Version-specific TACZ integration boundary.
 */
public interface TacZBridge {
    boolean isHoldingGun(LivingEntity shooter);

    boolean isAimingGun(LivingEntity shooter);

    String getGunId(ItemStack gunStack);

    Map<String, String> getLoadedGunNames();
}
