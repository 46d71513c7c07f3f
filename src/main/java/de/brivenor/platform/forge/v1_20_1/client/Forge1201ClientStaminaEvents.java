/*
 * Keeps a client-side prediction of the local player's arm stamina and drives the stamina bar's
 * fade and the held-weapon sway from it. Each end-of-tick client tick resets the fields on a
 * player change, adopts any newer server-synced value, advances the prediction according to
 * aiming, updates the visibility timers and bar alpha, and sends the value to the server when it
 * has moved enough. Gun-fire events drain stamina at once and force a send. The overlay and
 * hand-render handlers only read what the tick wrote. Logout clears the shared client state along
 * with these fields.
 */
package de.brivenor.platform.forge.v1_20_1.client;

import com.mojang.math.Axis;
import com.tacz.guns.api.client.event.BeforeRenderHandEvent;
import com.tacz.guns.api.event.common.GunFireEvent;

import de.brivenor.common.ArmStaminaState;
import de.brivenor.compat.tacz.TacZCompat;
import de.brivenor.compat.tacz.v1_20_1.client.TacZ1201ClientGunCatalog;
import de.brivenor.config.ArmStaminaConfig;
import de.brivenor.config.WeaponStatsConfig;
import de.brivenor.core.StaminaRules;
import de.brivenor.network.ArmStaminaNetwork;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;

public class Forge1201ClientStaminaEvents {
    /**
     * Ticks the bar is kept fading in after stamina reaches zero; counted down only in
     * updateBarFade, and only while not aiming.
     */
    private static final int EMPTY_VISIBILITY_TICKS = 20;
    /**
     * Ticks the bar stays shown once recovery begins after aiming or firing.
     */
    private static final int POST_REGEN_VISIBILITY_TICKS = 18;
    /**
     * Alpha steps per tick: 0.18 reaches full from zero in 6 ticks, 0.08 fades out in 13, and the
     * slow 0.025 empty-regen fade takes 40.
     */
    private static final float FADE_IN_PER_TICK = 0.18F;
    private static final float FADE_OUT_PER_TICK = 0.08F;
    private static final float EMPTY_REGEN_FADE_OUT_PER_TICK = 0.025F;

    private float stamina = 1.0F;
    private float barAlpha = 0.0F;
    private int ticksSinceAim = 0;
    private int emptyVisibilityTicks = 0;
    private int postRegenVisibilityTicks = 0;
    private boolean aiming = false;
    private boolean waitingForRegenToFade = false;
    private boolean emptyRegenFade = false;
    private boolean holdingGun = false;
    /**
     * Phase counter for the sway waves; it grows by one per active tick, and zero disables
     * onBeforeRenderHand.
     */
    private float shakeTicks = 0.0F;
    private UUID activePlayerId;
    /**
     * Revision last adopted from ArmStaminaState; a different stored revision means the server
     * pushed a new value.
     */
    private int lastServerSyncRevision = -1;
    /**
     * Starts at 100, so the first tick's increment to 101 triggers a weapon-stats refresh
     * immediately.
     */
    private int statsRefreshTicks = 100;
    /**
     * -1 lies outside 0..1, so the first sync always differs by at least 0.01 and is sent.
     */
    private float lastSentStamina = -1.0F;
    private int staminaSyncTicks = 0;

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so the logic executes once per client tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();

        // The refresh sits before the player check, so it still runs every 100 ticks when no
        // player is loaded.
        if (++this.statsRefreshTicks >= 100) {
            this.statsRefreshTicks = 0;
            WeaponStatsConfig.refreshIfWeaponSetChanged(TacZ1201ClientGunCatalog.getLoadedGunNames());
        }

        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null || minecraft.m_91104_()) {
            return;
        }

        // The session check comes first so a new player's revision becomes the baseline and is not
        // treated as a fresh server push.
        updatePlayerSession(player);
        applyServerSync(player);

        // The previous tick's aiming flag, used to detect the tick on which aim is released.
        boolean wasAiming = this.aiming;
        this.holdingGun = TacZCompat.isHoldingGun(player);
        this.aiming = TacZCompat.isAimingGun(player);
        StaminaRules rules = getLocalRules(player);
        // Only the ParCool branch reads this, to tell whether this tick's prediction rose.
        float staminaBeforeTick = this.stamina;

        // While aiming, every post-aim timer is cleared, so visibility rests on aiming alone.
        if (this.aiming) {
            this.ticksSinceAim = 0;
            this.postRegenVisibilityTicks = 0;
            this.waitingForRegenToFade = false;
            this.emptyRegenFade = false;
            this.stamina = ArmStaminaState.tickClientPrediction(player, true, rules);

            if (this.stamina <= 0.0F) {
                this.emptyVisibilityTicks = EMPTY_VISIBILITY_TICKS;
            }
        } else {
            // Releasing aim on an empty bar holds it visible for another 20 ticks.
            if (wasAiming && this.stamina <= 0.0F) {
                this.emptyVisibilityTicks = EMPTY_VISIBILITY_TICKS;
            }

            if (wasAiming) {
                this.waitingForRegenToFade = true;
            }

            this.ticksSinceAim++;
            this.stamina = ArmStaminaState.tickClientPrediction(player, false, rules);

            // With ParCool stamina, recovery counts as started once the value rises or is full;
            // otherwise it starts once ticksSinceAim reaches the rule's delay, e.g. the 40th idle
            // tick for a delay of 40.
            boolean recoveryStarted = ArmStaminaState.isUsingParCoolStamina(player)
                    ? this.stamina > staminaBeforeTick || this.stamina >= 1.0F
                    : this.ticksSinceAim >= rules.recoveryDelayTicks();

            if (recoveryStarted) {
                if (this.waitingForRegenToFade) {
                    this.postRegenVisibilityTicks = POST_REGEN_VISIBILITY_TICKS;
                    this.waitingForRegenToFade = false;
                }

                // If recovery starts while the empty hold is still counting and stamina is partly
                // refilled, the bar switches to the slow fade-out.
                if (this.stamina > 0.0F && this.stamina < 1.0F && this.emptyVisibilityTicks > 0) {
                    this.emptyRegenFade = true;
                }
            }
        }

        syncStaminaToServer(false);
        updateBarFade();

        // Sway only advances while a gun is held, sway is enabled and the jitter intensity is
        // positive.
        if (this.holdingGun && ArmStaminaConfig.enableWeaponSway() && ArmStaminaState.getJitterIntensity(player, rules) > 0.0F) {
            this.shakeTicks += 1.0F;
        } else {
            this.shakeTicks = 0.0F;
        }
    }

    @SubscribeEvent
    public void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // Nothing is drawn when the bar is fully faded or disabled in config.
        if (this.barAlpha <= 0.0F || !ArmStaminaConfig.showStaminaBar()) {
            return;
        }

        LocalPlayer player = Minecraft.m_91087_().f_91074_;

        if (player != null) {
            Forge1201StaminaHudRenderer.render(event, player, this.stamina, this.barAlpha);
        }
    }

    @SubscribeEvent
    public void onGunFire(GunFireEvent event) {
        // Only client-side shots fired by the local player drain the local prediction.
        if (event.getLogicalSide() != LogicalSide.CLIENT) {
            return;
        }

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null || event.getShooter() != player) {
            return;
        }

        // Rules come from the fired gun's stack rather than from the held item.
        StaminaRules rules = WeaponStatsConfig.clientRules(TacZCompat.getGunId(event.getGunItemStack()));
        if (rules.shotDrain() <= 0.0F) {
            return;
        }

        // A shot acts like aiming activity: timers restart and the bar waits for recovery before
        // fading.
        this.stamina = ArmStaminaState.drainClientShot(player, rules);
        this.ticksSinceAim = 0;
        this.postRegenVisibilityTicks = 0;
        this.waitingForRegenToFade = true;
        this.emptyRegenFade = false;

        if (this.stamina <= 0.0F) {
            this.emptyVisibilityTicks = EMPTY_VISIBILITY_TICKS;
        }

        // Forced, so the server sees the drain at once regardless of the change thresholds.
        syncStaminaToServer(true);
    }

    @SubscribeEvent
    public void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        resetClientSession();
    }

    @SubscribeEvent
    public void onBeforeRenderHand(BeforeRenderHandEvent event) {
        if (this.shakeTicks <= 0.0F) {
            return;
        }

        float strength = (float) ArmStaminaConfig.weaponSwayStrength();
        float intensity = getLocalJitterIntensity();
        if (intensity <= 0.0F) {
            return;
        }

        // Hip fire scales sway by the configured multiplier and slows every wave by 0.72.
        float stanceMultiplier = this.aiming ? 1.0F : (float) ArmStaminaConfig.hipFireSwayMultiplier();
        float phaseMultiplier = this.aiming ? 1.0F : 0.72F;
        float swayStrength = strength * stanceMultiplier * intensity;
        // Three waves at different frequencies keep the motion irregular; Y uses cosine, and Y and
        // Z are damped to 55% and 35% of X.
        float waveX = Mth.m_14031_(this.shakeTicks * 1.7F * phaseMultiplier) * swayStrength;
        float waveY = Mth.m_14089_(this.shakeTicks * 1.25F * phaseMultiplier) * swayStrength * 0.55F;
        float waveZ = Mth.m_14031_(this.shakeTicks * 0.95F * phaseMultiplier) * swayStrength * 0.35F;

        // The translation uses heavily scaled-down wave values, while the three rotations reuse
        // the raw wave values on separate axes.
        event.getPoseStack().m_252880_(waveX * 0.004F, waveY * 0.003F, 0.0F);
        event.getPoseStack().m_252781_(Axis.f_252529_.m_252977_(waveY));
        event.getPoseStack().m_252781_(Axis.f_252436_.m_252977_(waveX));
        event.getPoseStack().m_252781_(Axis.f_252403_.m_252977_(waveZ));
    }

    /**
     * Recomputed at render time from the currently held gun, so sway follows weapon switches
     * between ticks.
     */
    private float getLocalJitterIntensity() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        return player == null ? 0.0F : ArmStaminaState.getJitterIntensity(player, getLocalRules(player));
    }

    private static StaminaRules getLocalRules(LocalPlayer player) {
        return WeaponStatsConfig.clientRules(TacZCompat.getGunId(player));
    }

    /**
     * Priority order: aiming fades in; then the empty hold; then fade-out once no recovery is
     * pending; otherwise the bar keeps fading in.
     */
    private void updateBarFade() {
        if (this.aiming) {
            this.barAlpha = Mth.m_14036_(this.barAlpha + FADE_IN_PER_TICK, 0.0F, 1.0F);
            return;
        }

        if (this.emptyVisibilityTicks > 0 && !this.emptyRegenFade) {
            this.emptyVisibilityTicks--;
            this.barAlpha = Mth.m_14036_(this.barAlpha + FADE_IN_PER_TICK, 0.0F, 1.0F);
            return;
        }

        // Fade-out only starts once recovery has begun and the post-regen hold has expired;
        // reaching zero alpha or a full bar clears every visibility flag.
        if (!this.waitingForRegenToFade && this.postRegenVisibilityTicks <= 0) {
            float fadeOut = this.emptyRegenFade ? EMPTY_REGEN_FADE_OUT_PER_TICK : FADE_OUT_PER_TICK;
            this.barAlpha = Mth.m_14036_(this.barAlpha - fadeOut, 0.0F, 1.0F);
            if (this.barAlpha <= 0.0F || this.stamina >= 1.0F) {
                this.emptyRegenFade = false;
                this.emptyVisibilityTicks = 0;
                this.postRegenVisibilityTicks = 0;
                this.waitingForRegenToFade = false;
            }
            return;
        }

        if (this.postRegenVisibilityTicks > 0) {
            this.postRegenVisibilityTicks--;
        }
        this.barAlpha = Mth.m_14036_(this.barAlpha + FADE_IN_PER_TICK, 0.0F, 1.0F);
    }

    /**
     * A changed UUID, including the first tick after logout when activePlayerId is null, resets
     * the fields and seeds stamina and revision from ArmStaminaState.
     */
    private void updatePlayerSession(LocalPlayer player) {
        UUID playerId = player.m_20148_();
        if (playerId.equals(this.activePlayerId)) {
            return;
        }

        this.activePlayerId = playerId;
        this.lastServerSyncRevision = ArmStaminaState.getClientSyncRevision(playerId);
        this.stamina = ArmStaminaState.getClientStamina(player);
        this.barAlpha = 0.0F;
        this.ticksSinceAim = 0;
        this.emptyVisibilityTicks = 0;
        this.postRegenVisibilityTicks = 0;
        this.aiming = false;
        this.waitingForRegenToFade = false;
        this.emptyRegenFade = false;
        this.holdingGun = false;
        this.shakeTicks = 0.0F;
        this.lastSentStamina = -1.0F;
        this.staminaSyncTicks = 0;
    }

    /**
     * The stored server value overwrites the local prediction only when its revision changes; a
     * drop from positive to empty starts the empty hold.
     */
    private void applyServerSync(LocalPlayer player) {
        int revision = ArmStaminaState.getClientSyncRevision(player.m_20148_());
        if (revision == this.lastServerSyncRevision) {
            return;
        }

        float previousStamina = this.stamina;
        this.stamina = ArmStaminaState.getClientStamina(player);
        this.lastServerSyncRevision = revision;

        if (previousStamina > 0.0F && this.stamina <= 0.0F) {
            this.emptyVisibilityTicks = EMPTY_VISIBILITY_TICKS;
        }
    }

    /**
     * statsRefreshTicks is the only field left untouched, so the periodic stats refresh keeps its
     * rhythm.
     */
    private void resetClientSession() {
        ArmStaminaState.clearClient();
        WeaponStatsConfig.clearClientSync();
        this.stamina = 1.0F;
        this.barAlpha = 0.0F;
        this.ticksSinceAim = 0;
        this.emptyVisibilityTicks = 0;
        this.postRegenVisibilityTicks = 0;
        this.aiming = false;
        this.waitingForRegenToFade = false;
        this.emptyRegenFade = false;
        this.holdingGun = false;
        this.shakeTicks = 0.0F;
        this.activePlayerId = null;
        this.lastServerSyncRevision = -1;
        this.lastSentStamina = -1.0F;
        this.staminaSyncTicks = 0;
    }

    /**
     * A send happens when forced, on a change of at least 0.01, after 10 calls without a send, or
     * when stamina reaches 0 or 1 at a new value; e.g. lastSent 0.995 and stamina 1.0 differ by
     * only 0.005 but are still sent as an endpoint.
     */
    private void syncStaminaToServer(boolean force) {
        this.staminaSyncTicks++;
        boolean changedEnough = Math.abs(this.stamina - this.lastSentStamina) >= 0.01F;
        boolean periodicSync = this.staminaSyncTicks >= 10;
        boolean endpointChanged = (this.stamina <= 0.0F || this.stamina >= 1.0F) && Float.compare(this.stamina, this.lastSentStamina) != 0;
        if (!force && !changedEnough && !periodicSync && !endpointChanged) {
            return;
        }

        this.staminaSyncTicks = 0;
        this.lastSentStamina = this.stamina;
        ArmStaminaNetwork.sendStaminaToServer(this.stamina);
    }
}
