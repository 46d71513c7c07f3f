/*
 * Decides per entity whether shared ParCool stamina applies: only for players, only when
 * requested, and only when parcool is loaded and the bridge could be built. The bridge is loaded
 * reflectively at most once under a lock. A runtime failure in any bridge call nulls it and marks
 * loading as attempted, so the built-in system is used from then on. The read and consume methods
 * return Float.NaN to mean "not in use". Flags make each warning and status message log at most
 * once.
 */
package de.brivenor.compat.parcool;

import com.mojang.logging.LogUtils;

import de.brivenor.config.ArmStaminaConfig;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

/**
 * Bridges this mod's shared-stamina option to the version-specific ParCool bridge.
 *
 * <p>On the client, the setting synchronized by the server takes precedence;
 * without it the local config is used.
 */
public final class ParCoolCompat {
    public static final String MOD_ID = "parcool";

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Resolved by name only inside bridge(), after the mod-loaded check, so ParCool types are not
     * linked when parcool is absent.
     */
    private static final String BRIDGE_CLASS = "de.brivenor.compat.parcool.v1_20_1.ParCool1201StaminaBridge";

    private static volatile Bridge bridge;
    private static volatile boolean bridgeLoadAttempted;
    /**
     * Null means no setting has come from the server, and client checks then use the local config.
     */
    private static volatile Boolean clientServerSetting;
    private static volatile boolean missingModWarningLogged;
    private static volatile boolean runtimeFailureLogged;
    private static volatile boolean enabledStatusLogged;

    private ParCoolCompat() {
    }

    public static boolean useParCoolOnServer() {
        // Ignores any server-sent setting and looks only at the local config and the bridge.
        return ArmStaminaConfig.useParCoolStamina() && bridge() != null;
    }

    public static void validateConfiguration() {
        if (!ArmStaminaConfig.useParCoolStamina()) return;
        if (!ModList.get().isLoaded(MOD_ID)) {
            warnMissingModOnce();
            return;
        }
        if (bridge() != null && !enabledStatusLogged) {
            enabledStatusLogged = true;
            LOGGER.info("Shared ParCool stamina is enabled");
        }
    }

    public static boolean isUsingParCool(LivingEntity entity) {
        if (!(entity instanceof Player)) return false;

        boolean requested;
        // When m_9236_().f_46443_ is set and a server setting has arrived, that setting decides
        // instead of the local config.
        if (entity.m_9236_().f_46443_ && clientServerSetting != null) {
            requested = clientServerSetting;
        } else {
            requested = ArmStaminaConfig.useParCoolStamina();
        }
        if (!requested) return false;
        if (!ModList.get().isLoaded(MOD_ID)) {
            warnMissingModOnce();
            return false;
        }
        return bridge() != null;
    }

    public static float normalizedStamina(LivingEntity entity) {
        if (entity instanceof Player player && isUsingParCool(entity)) {
            try {
                return bridge().normalizedStamina(player);
            } catch (RuntimeException | LinkageError exception) {
                disableBridge(exception);
            }
        }
        return Float.NaN;
    }

    public static float consumeClient(LivingEntity entity, float fraction) {
        // Mutates ParCool stamina only when m_9236_().f_46443_ is set; otherwise NaN makes the
        // caller drain its own model.
        if (entity instanceof Player player && entity.m_9236_().f_46443_ && isUsingParCool(entity)) {
            try {
                return bridge().consumeClient(player, fraction);
            } catch (RuntimeException | LinkageError exception) {
                disableBridge(exception);
            }
        }
        return Float.NaN;
    }

    public static void applyClientServerSetting(boolean enabled) {
        // A changed setting after one was already known clears the bridge's drain remainders, so
        // no fractions carry across.
        if (clientServerSetting != null && clientServerSetting != enabled && bridge != null) {
            bridge.clearClientState();
        }
        clientServerSetting = enabled;
    }

    public static void clearClientServerSetting() {
        clientServerSetting = null;
        // Copied into a local so that a concurrent disableBridge cannot null it between the check
        // and the call.
        Bridge current = bridge;
        if (current != null) current.clearClientState();
    }

    private static Bridge bridge() {
        if (!ModList.get().isLoaded(MOD_ID)) return null;
        Bridge current = bridge;
        if (current != null || bridgeLoadAttempted) return current;
        synchronized (ParCoolCompat.class) {
            // Rechecked under the lock, so concurrent first callers build the bridge at most once.
            if (bridge != null || bridgeLoadAttempted) return bridge;
            // Set before the attempt, so a failed load is not retried and later calls return null
            // without locking.
            bridgeLoadAttempted = true;
            try {
                Class<?> bridgeType = Class.forName(BRIDGE_CLASS);
                bridge = (Bridge) bridgeType.getDeclaredConstructor().newInstance();
                LOGGER.info("ParCool stamina compatibility bridge is available");
            } catch (ReflectiveOperationException | LinkageError exception) {
                LOGGER.error("ParCool is installed, but its stamina API could not be loaded; using the built-in stamina system", exception);
            }
            return bridge;
        }
    }

    private static void warnMissingModOnce() {
        if (missingModWarningLogged) return;
        missingModWarningLogged = true;
        LOGGER.warn("ParCool stamina compatibility is enabled, but ParCool is not installed; using the built-in stamina system");
    }

    private static void disableBridge(Throwable exception) {
        // With the bridge null and loading marked as attempted, bridge() keeps returning null, so
        // isUsingParCool is false for every entity.
        bridge = null;
        bridgeLoadAttempted = true;
        if (runtimeFailureLogged) return;
        runtimeFailureLogged = true;
        LOGGER.error("ParCool stamina access failed; using the built-in stamina system", exception);
    }

    /** Version-specific stamina bridge, loaded reflectively. */
    public interface Bridge {
        float normalizedStamina(Player player);

        float consumeClient(Player player, float fraction);

        void clearClientState();
    }
}
