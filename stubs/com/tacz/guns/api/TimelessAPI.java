// Stand-in for TACZ's TimelessAPI (the gun mod is not rebuilt): the guns its gun packs loaded, in the
// common and the client index.
package com.tacz.guns.api;

import com.tacz.guns.client.resource.index.ClientGunIndex;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.GunIndexPOJO;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class TimelessAPI {
    private static final Map<ResourceLocation, CommonGunIndex> COMMON_GUNS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, ClientGunIndex> CLIENT_GUNS = new ConcurrentHashMap<>();

    private TimelessAPI() {
    }

    public static Set<Map.Entry<ResourceLocation, CommonGunIndex>> getAllCommonGunIndex() {
        return COMMON_GUNS.entrySet();
    }

    public static Set<Map.Entry<ResourceLocation, ClientGunIndex>> getAllClientGunIndex() {
        return CLIENT_GUNS.entrySet();
    }

    /** A gun pack's part: loads one gun, named by a translation key or a plain name, on both sides. */
    public static void loadGun(ResourceLocation gunId, String name) {
        COMMON_GUNS.put(gunId, new CommonGunIndex(new GunIndexPOJO(name)));
        CLIENT_GUNS.put(gunId, new ClientGunIndex(name));
    }
}
