/*
 * Runs the server-side stamina loop and keeps clients in step with it. Each player tick updates
 * stamina from the aiming state and the held gun's rules, and shots drain it. syncStamina decides
 * when to send the value using two per-player maps, which logout and server stop clear. Rule
 * changes detected on the server tick, datapack syncs and server start send rule packets, and
 * newly spawned TACZ bullets get their direction randomly tilted when the shooter's stamina calls
 * for jitter.
 */
package de.brivenor.platform.forge.v1_20_1;

import com.mojang.logging.LogUtils;
import com.tacz.guns.api.event.common.GunShootEvent;
import com.tacz.guns.entity.EntityKineticBullet;

import de.brivenor.common.ArmStaminaState;
import de.brivenor.compat.parcool.ParCoolCompat;
import de.brivenor.compat.tacz.TacZCompat;
import de.brivenor.config.ArmStaminaConfig;
import de.brivenor.config.WeaponStatsConfig;
import de.brivenor.core.RuleSyncTracker;
import de.brivenor.core.StaminaRuleValues;
import de.brivenor.core.StaminaRules;
import de.brivenor.network.ArmStaminaNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;

import org.slf4j.Logger;

/**
 * Shared server-side event handling for the Minecraft 1.20.1 Forge adapter.
 */
public class Forge1201CommonStaminaEvents {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * A value that changed by at least SYNC_EPSILON is sent at most every 2 ticks, unless it
     * reaches 0 or 1 or the send is forced.
     */
    private static final int CHANGE_SYNC_INTERVAL_TICKS = 2;
    /**
     * After 20 ticks without a send, the current value is sent even if it has not changed. The
     * tick counter is capped at this value, and a player with no counter defaults to it.
     */
    private static final int AUTHORITATIVE_SYNC_INTERVAL_TICKS = 20;
    private static final float SYNC_EPSILON = 0.001F;

    /**
     * Holds the last value sent to each player; a missing entry means nothing has been sent yet,
     * which syncStamina treats as a change.
     */
    private final Map<UUID, Float> lastSyncedStamina = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> ticksSinceSync = new ConcurrentHashMap<>();
    private final RuleSyncTracker ruleSyncTracker = new RuleSyncTracker();

    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof EntityKineticBullet bullet)) {
            return;
        }

        Entity owner = bullet.m_19749_();
        if (!(owner instanceof LivingEntity shooter)) {
            return;
        }

        float jitterDegrees = ArmStaminaState.getDirectionJitterDegrees(shooter, effectRules(shooter));
        Vec3 originalMovement = bullet.m_20184_();
        // Bullets with near-zero motion are left alone because they have no usable direction to
        // tilt.
        if (jitterDegrees > 0.0F && originalMovement.m_82556_() >= 1.0e-7D) {
            bullet.m_20256_(jitterVector(originalMovement, shooter, jitterDegrees));
        }
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        boolean aiming = TacZCompat.isAimingGun(player);
        StaminaRules rules = WeaponStatsConfig.serverRules(TacZCompat.getGunId(player));
        ArmStaminaState.tickServer(player, aiming, rules);
        // Counts the ticks since the last send, starting at 1 for a new player and capped at 20;
        // for example, 19 becomes 20 and 20 stays 20.
        ticksSinceSync.compute(player.m_20148_(),
                (playerId, ticks) -> ticks == null ? 1 : Math.min(AUTHORITATIVE_SYNC_INTERVAL_TICKS, ticks + 1));
        syncStamina(player, false);
    }

    /**
     * Lowest priority with receiveCanceled false means this listener runs after the others and
     * never sees a shot that another listener canceled.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = false)
    public void onGunShoot(GunShootEvent event) {
        if (event.getLogicalSide() != LogicalSide.SERVER || !(event.getShooter() instanceof ServerPlayer player)) {
            return;
        }

        StaminaRules rules = WeaponStatsConfig.serverRules(TacZCompat.getGunId(event.getGunItemStack()));
        // A gun with no shot drain changes nothing, so the forced sync is skipped as well.
        if (rules.shotDrain() <= 0.0F) {
            return;
        }

        ArmStaminaState.drainServerShot(player, rules);
        syncStamina(player, true);
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ArmStaminaNetwork.sendRulesToPlayer(player);
        syncStamina(player, true);
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        WeaponStatsConfig.refreshLoadedWeapons(TacZCompat.getLoadedGunNames());
        // Records the current base rules and ParCool flag in the tracker before the broadcast, so
        // the server tick compares later config against what was just sent.
        rememberCurrentRules();
        ArmStaminaNetwork.sendRulesToAll(event.getServer());
    }

    @SubscribeEvent
    public void onDatapackSync(OnDatapackSyncEvent event) {
        WeaponStatsConfig.refreshLoadedWeapons(TacZCompat.getLoadedGunNames());
        // A non-null player means only that player is being synced, as on join; otherwise the
        // event covers every online player, as after a reload.
        if (event.getPlayer() != null) {
            ArmStaminaNetwork.sendRulesToPlayer(event.getPlayer());
            return;
        }
        for (ServerPlayer player : event.getPlayers()) {
            ArmStaminaNetwork.sendRulesToPlayer(player);
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // Config files are checked for changes on every server tick, and together statsChanged and
        // the tracker result decide whether rule packets go out.
        ArmStaminaConfig.reloadIfChanged();
        boolean statsChanged = WeaponStatsConfig.reloadIfChanged();
        StaminaRuleValues baseRules = WeaponStatsConfig.serverBaseRulesSnapshot();
        boolean useParCoolStamina = ParCoolCompat.useParCoolOnServer();
        boolean baseRulesChanged = ruleSyncTracker.update(baseRules, useParCoolStamina);
        if (baseRulesChanged) {
            // Rules are stored per tick, so multiplying by 20 logs them per second; for example,
            // 0.0025 per tick logs as 0.05 per second.
            LOGGER.info(
                    "Global TACZ stamina config changed: aimDrainPerSecond={}, drainPerShot={}, regenDelayTicks={}, regenPerSecond={}, useParCoolStamina={}",
                    baseRules.aimDrainPerTick() * 20.0F,
                    baseRules.shotDrain(),
                    baseRules.recoveryDelayTicks(),
                    baseRules.recoveryPerTick() * 20.0F,
                    useParCoolStamina
            );
        }

        if (statsChanged || baseRulesChanged) {
            ArmStaminaNetwork.sendRulesToAll(event.getServer());
        }
    }

    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        if (!event.isWasDeath() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Only a death resets stamina; a clone that is not a death keeps the current value.
        ArmStaminaState.resetServer(player);
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Respawns and dimension changes force a send, so the client sees the current value right
        // away, including the value left by a death reset.
        syncStamina(player, true);
    }

    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        syncStamina(player, true);
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID playerId = event.getEntity().m_20148_();
        // Both sync maps are cleared for this player, so a later login starts as never synced and
        // is sent at once.
        ArmStaminaState.removeServer(event.getEntity());
        lastSyncedStamina.remove(playerId);
        ticksSinceSync.remove(playerId);
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        ArmStaminaState.clearServer();
        lastSyncedStamina.clear();
        ticksSinceSync.clear();
        ruleSyncTracker.reset();
    }

    private void syncStamina(ServerPlayer player, boolean force) {
        UUID playerId = player.m_20148_();
        float stamina = ArmStaminaState.getServerStamina(player);
        Float lastSynced = lastSyncedStamina.get(playerId);
        int elapsedTicks = ticksSinceSync.getOrDefault(playerId, AUTHORITATIVE_SYNC_INTERVAL_TICKS);
        boolean changed = lastSynced == null || Math.abs(stamina - lastSynced) >= SYNC_EPSILON;
        // A real change that lands on 0 or 1 is sent at once, so the client shows empty or full
        // without waiting.
        boolean reachedEndpoint = changed && (stamina <= 0.0F || stamina >= 1.0F);
        boolean correctionDue = elapsedTicks >= AUTHORITATIVE_SYNC_INTERVAL_TICKS;
        // Skips the send only when nothing forces one. For example, after a last send of 0.4995, a
        // value of 0.500 differs by 0.0005, which is below the epsilon, so it is not sent at 5
        // elapsed ticks. A value of 0.498 is a real change, but at 1 elapsed tick it waits until
        // tick 2.
        if (!force && !reachedEndpoint && !correctionDue && (!changed || elapsedTicks < CHANGE_SYNC_INTERVAL_TICKS)) {
            return;
        }

        ArmStaminaNetwork.sendStaminaToPlayer(player, stamina);
        lastSyncedStamina.put(playerId, stamina);
        ticksSinceSync.put(playerId, 0);
    }

    private static StaminaRules effectRules(LivingEntity shooter) {
        String weaponId = TacZCompat.getGunId(shooter);
        boolean aiming = TacZCompat.isAimingGun(shooter);
        // This runs for bullets on both sides, so the level's f_46443_ flag decides between client
        // and server effect rules.
        return shooter.m_9236_().f_46443_
                ? WeaponStatsConfig.clientEffectRules(weaponId, aiming)
                : WeaponStatsConfig.serverEffectRules(weaponId, aiming);
    }

    private static Vec3 jitterVector(Vec3 movement, LivingEntity shooter, float jitterDegrees) {
        Vec3 direction = movement.m_82541_();
        // The reference axis switches to x when the direction's y component exceeds 0.9 in
        // magnitude, so the derived side axes stay well defined for shots aimed nearly straight up
        // or down.
        Vec3 referenceUp = Math.abs(direction.f_82480_) > 0.9D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 right = direction.m_82537_(referenceUp).m_82541_();
        Vec3 up = right.m_82537_(direction).m_82541_();
        // The yaw and pitch offsets are each drawn from -jitterDegrees to +jitterDegrees. With a 4
        // degree offset, about 0.07 (tan 4°) of that side axis is added before the direction is
        // renormalized.
        double yawJitter = Math.toRadians(randomSigned(shooter, jitterDegrees));
        double pitchJitter = Math.toRadians(randomSigned(shooter, jitterDegrees));
        Vec3 jitteredDirection = direction
                .m_82549_(right.m_82490_(Math.tan(yawJitter)))
                .m_82549_(up.m_82490_(Math.tan(pitchJitter)))
                .m_82541_();
        return jitteredDirection.m_82490_(movement.m_82553_());
    }

    private static float randomSigned(LivingEntity shooter, float amount) {
        // Turns the shooter's random float r into (2r - 1) times amount; for example, r = 0.75
        // with amount 4 gives 2.
        return (shooter.m_217043_().m_188501_() * 2.0F - 1.0F) * amount;
    }

    private void rememberCurrentRules() {
        ruleSyncTracker.update(WeaponStatsConfig.serverBaseRulesSnapshot(), ParCoolCompat.useParCoolOnServer());
    }
}
