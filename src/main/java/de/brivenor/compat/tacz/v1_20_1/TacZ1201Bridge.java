/*
 * Implements the gun queries against the TACZ API. Holding and aiming checks go through IGun and
 * IGunOperator, and the name map is built from the common gun index, with display names resolved
 * by TacZWeaponNames.
 */
package de.brivenor.compat.tacz.v1_20_1;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;

import de.brivenor.compat.tacz.TacZBridge;
import de.brivenor.compat.tacz.TacZWeaponNames;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class TacZ1201Bridge implements TacZBridge {
    @Override
    public boolean isHoldingGun(LivingEntity shooter) {
        return IGun.getIGunOrNull(shooter.m_21205_()) != null;
    }

    @Override
    public boolean isAimingGun(LivingEntity shooter) {
        // The short-circuit reads the operator's aiming flag only when a gun is held, so without a
        // gun the result is false whatever the flag says.
        return isHoldingGun(shooter) && IGunOperator.fromLivingEntity(shooter).getSynIsAiming();
    }

    @Override
    public String getGunId(ItemStack gunStack) {
        IGun gun = IGun.getIGunOrNull(gunStack);
        // Returns null both for a non-gun stack and for a gun whose id is null.
        return gun != null && gun.getGunId(gunStack) != null ? gun.getGunId(gunStack).toString() : null;
    }

    @Override
    public Map<String, String> getLoadedGunNames() {
        TreeMap<String, String> weapons = new TreeMap<>();
        TimelessAPI.getAllCommonGunIndex().forEach(entry -> {
            String weaponId = entry.getKey().toString();
            String translationKey = entry.getValue().getPojo().getName();
            weapons.put(weaponId, TacZWeaponNames.resolve(weaponId, translationKey));
        });
        // The TreeMap sorts entries by id, and copying them into a LinkedHashMap keeps that order
        // for callers.
        return new LinkedHashMap<>(weapons);
    }
}
