/*
 * Wires the mod into Forge at startup. It registers the common config file, listens on the mod
 * event bus for config events, registers the network messages and attaches the server event
 * handler to the Forge bus. The client event handler is attached only on a client distribution, so
 * a dedicated server never constructs it.
 */
package de.brivenor.platform.forge.v1_20_1;

import de.brivenor.compat.parcool.ParCoolCompat;
import de.brivenor.config.ArmStaminaConfig;
import de.brivenor.network.ArmStaminaNetwork;
import de.brivenor.platform.forge.v1_20_1.client.Forge1201ClientStaminaEvents;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Registers all Minecraft 1.20.1 Forge adapters for the shared stamina core.
 */
public final class Forge1201Bootstrap {
    private Forge1201Bootstrap() {
    }

    public static void initialize() {
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON,
                ArmStaminaConfig.SPEC,
                ArmStaminaConfig.FILE_NAME
        );
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.addListener(Forge1201Bootstrap::onConfigEvent);
        ArmStaminaNetwork.register();
        MinecraftForge.EVENT_BUS.register(new Forge1201CommonStaminaEvents());

        if (FMLEnvironment.dist == Dist.CLIENT) {
            MinecraftForge.EVENT_BUS.register(new Forge1201ClientStaminaEvents());
        }
    }

    private static void onConfigEvent(ModConfigEvent event) {
        // Config events for other mods' configs also reach this listener, so any config that does
        // not use this mod's spec is ignored.
        if (event.getConfig().getSpec() != ArmStaminaConfig.SPEC) {
            return;
        }
        if (event instanceof ModConfigEvent.Unloading) {
            ArmStaminaConfig.untrack(event.getConfig());
        } else {
            ArmStaminaConfig.track(event.getConfig());
            ParCoolCompat.validateConfiguration();
        }
    }
}
