/*
 * Implements the ParCool bridge over ParCool's Stamina API. Reads return value divided by max,
 * clamped to 0..1, or NaN when the player has no Stamina or the max is not positive. Client drains
 * arrive as fractions of the max and are turned into whole points by a per-player
 * FractionalDrainAccumulator. The points are applied through consume and setValue, which are
 * looked up reflectively only on the client dist; elsewhere these fields stay null and mutation
 * calls do nothing.
 */
package de.brivenor.compat.parcool.v1_20_1;

import com.alrex.parcool.api.Stamina;

import de.brivenor.compat.parcool.ParCoolCompat;
import de.brivenor.core.FractionalDrainAccumulator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** ParCool stamina access; the client-only mutators are looked up reflectively. */
public final class ParCool1201StaminaBridge implements ParCoolCompat.Bridge {
    /**
     * Per-player leftover fractional drain, removed on exhaustion and emptied by clearClientState.
     */
    private final Map<UUID, FractionalDrainAccumulator> drainRemainders = new ConcurrentHashMap<>();
    private final Method consumeMethod;
    private final Method setValueMethod;

    public ParCool1201StaminaBridge() throws NoSuchMethodException {
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // A missing method throws NoSuchMethodException and fails construction, and
            // ParCoolCompat's reflective load then leaves the built-in system in use.
            consumeMethod = Stamina.class.getMethod("consume", int.class);
            setValueMethod = Stamina.class.getMethod("setValue", int.class);
        } else {
            consumeMethod = null;
            setValueMethod = null;
        }
    }

    @Override
    public float normalizedStamina(Player player) {
        Stamina stamina = Stamina.get(player);
        if (stamina == null) return Float.NaN;
        return normalized(stamina);
    }

    @Override
    public float consumeClient(Player player, float fraction) {
        Stamina stamina = Stamina.get(player);
        if (stamina == null) return Float.NaN;

        // Once exhausted, any positive drain pins the value at zero and discards the player's
        // remainder instead of consuming more.
        if (fraction > 0.0F && stamina.isExhausted()) {
            invokeClientMutation(setValueMethod, stamina, 0, "hold exhausted ParCool stamina at zero");
            drainRemainders.remove(player.m_20148_());
            return normalized(stamina);
        }

        int maximum = stamina.getMaxValue();
        int drain = drainRemainders.computeIfAbsent(player.m_20148_(), ignored -> new FractionalDrainAccumulator()).take(fraction, maximum);
        // A drain of zero whole points skips the reflective call.
        if (drain > 0 && consumeMethod != null) {
            invokeClientMutation(consumeMethod, stamina, drain, "consume ParCool stamina");
        }
        return normalized(stamina);
    }

    @Override
    public void clearClientState() {
        drainRemainders.clear();
    }

    private static void invokeClientMutation(Method method, Stamina stamina, int value, String action) {
        if (method == null) return;
        try {
            method.invoke(stamina, value);
        } catch (IllegalAccessException | InvocationTargetException exception) {
            // Rethrown unchecked, so ParCoolCompat catches it as a RuntimeException and disables
            // the bridge.
            throw new IllegalStateException("Could not " + action + " through ParCool's client API", exception);
        }
    }

    private static float normalized(Stamina stamina) {
        int maximum = stamina.getMaxValue();
        // A non-positive max would make the division meaningless, so NaN signals a fallback; for
        // example, 300 of 1000 gives 0.3 and 1200 of 1000 clamps to 1.0.
        if (maximum <= 0) return Float.NaN;
        return Math.max(0.0F, Math.min(1.0F, (float) stamina.getValue() / maximum));
    }
}
