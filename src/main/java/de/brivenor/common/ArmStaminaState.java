/*
 * Keeps arm stamina per entity in two UUID-keyed concurrent maps, one for the server and one for
 * client prediction, and creates a fresh StaminaModel on first lookup. The server tick and the
 * client read, tick and shot drain first ask ParCoolCompat for a shared value. A finite result is
 * returned and the local model is synchronized to it, while NaN falls back to the local model.
 * Client entries also keep the last server-synced value and a revision counter. The spread and
 * jitter queries feed whichever stamina applies to StaminaEffects.
 */
package de.brivenor.common;

import de.brivenor.compat.parcool.ParCoolCompat;
import de.brivenor.core.StaminaEffects;
import de.brivenor.core.StaminaModel;
import de.brivenor.core.StaminaRules;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

public final class ArmStaminaState {
    /**
     * Server models keyed by entity UUID; an entry lives until resetServer replaces it,
     * removeServer drops it or clearServer empties the map.
     */
    private static final Map<UUID, StaminaModel> SERVER_STATES = new ConcurrentHashMap<>();
    private static final Map<UUID, ClientState> CLIENT_STATES = new ConcurrentHashMap<>();

    private ArmStaminaState() {
    }

    public static float getStamina(LivingEntity entity) {
        // When the entity's m_9236_().f_46443_ flag is set, the client store is read, with ParCool
        // taking precedence; otherwise the server model is read.
        if (entity.m_9236_().f_46443_) return getClientStamina(entity);
        return getServerStamina(entity);
    }

    public static float getServerStamina(LivingEntity entity) {
        // Reads the local model directly and never consults ParCool, unlike tickServer.
        return getServerState(entity.m_20148_()).stamina();
    }

    public static float getClientStamina(LivingEntity entity) {
        float shared = ParCoolCompat.normalizedStamina(entity);
        // NaN from ParCoolCompat means shared stamina is off, unavailable or has failed; only then
        // is the predicted local model used.
        if (Float.isFinite(shared)) return shared;
        return getClientState(entity.m_20148_()).model.stamina();
    }

    public static float tickServer(LivingEntity entity, boolean aiming, StaminaRules rules) {
        StaminaModel model = getServerState(entity.m_20148_());
        float shared = ParCoolCompat.normalizedStamina(entity);
        if (Float.isFinite(shared)) {
            // Synchronizing keeps the local model at the shared value, so it resumes from there if
            // ParCool stops answering; the model's own tick is skipped.
            model.synchronize(shared);
            return shared;
        }
        return model.tick(aiming, rules);
    }

    public static float drainServerShot(LivingEntity entity, StaminaRules rules) {
        return getServerState(entity.m_20148_()).drainShot(rules);
    }

    public static void applyServerSync(LivingEntity entity, float stamina) {
        getServerState(entity.m_20148_()).synchronize(stamina);
    }

    public static void resetServer(LivingEntity entity) {
        SERVER_STATES.put(entity.m_20148_(), new StaminaModel());
    }

    public static void removeServer(LivingEntity entity) {
        SERVER_STATES.remove(entity.m_20148_());
    }

    public static void clearServer() {
        SERVER_STATES.clear();
    }

    public static void applyClientSync(UUID playerId, float stamina) {
        ClientState state = getClientState(playerId);
        // syncedStamina holds the clamped server value apart from the model, which later predicted
        // ticks may move away from it.
        state.syncedStamina = StaminaModel.clamp(stamina);
        state.model.synchronize(stamina);
        // Bumped on every sync, even when the value repeats, so a caller comparing revisions sees
        // each sync.
        state.syncRevision++;
    }

    public static float tickClientPrediction(LivingEntity entity, boolean aiming, StaminaRules rules) {
        StaminaModel model = getClientState(entity.m_20148_()).model;
        // While aiming, the per-tick aim drain is spent from ParCool's pool; otherwise the shared
        // value is only read.
        float shared = aiming ? ParCoolCompat.consumeClient(entity, rules.aimDrainPerTick()) : ParCoolCompat.normalizedStamina(entity);
        if (Float.isFinite(shared)) {
            model.synchronize(shared);
            return shared;
        }
        return model.tick(aiming, rules);
    }

    public static float drainClientShot(LivingEntity entity, StaminaRules rules) {
        StaminaModel model = getClientState(entity.m_20148_()).model;
        float shared = ParCoolCompat.consumeClient(entity, rules.shotDrain());
        if (Float.isFinite(shared)) {
            model.synchronize(shared);
            return shared;
        }
        return model.drainShot(rules);
    }

    public static float getClientSyncedStamina(UUID playerId) {
        return getClientState(playerId).syncedStamina;
    }

    public static int getClientSyncRevision(UUID playerId) {
        return getClientState(playerId).syncRevision;
    }

    public static void clearClient() {
        CLIENT_STATES.clear();
        // Also forgets the server-sent ParCool setting and the bridge's per-player remainders, so
        // later checks use the local config again.
        ParCoolCompat.clearClientServerSetting();
    }

    public static boolean isUsingParCoolStamina(LivingEntity entity) {
        return ParCoolCompat.isUsingParCool(entity);
    }

    public static float getSpreadMultiplier(LivingEntity entity, StaminaRules rules) {
        return StaminaEffects.spreadMultiplier(getStamina(entity), rules);
    }

    public static float getDirectionJitterDegrees(LivingEntity entity, StaminaRules rules) {
        return StaminaEffects.directionJitterDegrees(getStamina(entity), rules);
    }

    public static float getJitterIntensity(LivingEntity entity, StaminaRules rules) {
        return StaminaEffects.jitterIntensity(getStamina(entity), rules);
    }

    private static StaminaModel getServerState(UUID playerId) {
        // computeIfAbsent stores a new model for an unknown UUID, so callers never receive null.
        return SERVER_STATES.computeIfAbsent(playerId, ignored -> new StaminaModel());
    }

    private static ClientState getClientState(UUID playerId) {
        return CLIENT_STATES.computeIfAbsent(playerId, ignored -> new ClientState());
    }

    /**
     * Before any sync, the last server value reads as full (1.0) and the revision is 0.
     */
    private static final class ClientState {
        private final StaminaModel model = new StaminaModel();
        private float syncedStamina = 1.0f;
        private int syncRevision = 0;
    }
}
