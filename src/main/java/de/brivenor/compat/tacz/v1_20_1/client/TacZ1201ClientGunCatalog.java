/*
 * Builds the same id-sorted map of ids to display names as TacZ1201Bridge.getLoadedGunNames, but
 * reads TACZ's client gun index and passes each entry's name to TacZWeaponNames as the translation
 * key.
 */
package de.brivenor.compat.tacz.v1_20_1.client;

import com.tacz.guns.api.TimelessAPI;

import de.brivenor.compat.tacz.TacZWeaponNames;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public final class TacZ1201ClientGunCatalog {
    private TacZ1201ClientGunCatalog() {
    }

    public static Map<String, String> getLoadedGunNames() {
        TreeMap<String, String> weapons = new TreeMap<>();
        TimelessAPI.getAllClientGunIndex().forEach(entry -> {
            String weaponId = entry.getKey().toString();
            weapons.put(weaponId, TacZWeaponNames.resolve(weaponId, entry.getValue().getName()));
        });
        return new LinkedHashMap<>(weapons);
    }
}
