/*
 * Runs the mod through a scripted singleplayer session by posting Forge and TACZ events on the one
 * EVENT_BUS in the order a real game would. load prepares the static state every game reads:
 * config folder, dist, mod list, guns, the mod and its COMMON config. It must come first. An
 * instance then holds one server, a server and a client level, both players and one gun stack.
 * logIn creates serverPlayer, so tick, aim, shoot and print need it to have run. Packets queued
 * during one tick are delivered at the start of the next.
 */
package example;

import com.alrex.parcool.api.Stamina;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.event.BeforeRenderHandEvent;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.event.common.GunShootEvent;
import com.tacz.guns.api.item.GunItem;
import com.tacz.guns.entity.EntityKineticBullet;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import de.brivenor.ArmStaminaMod;
import de.brivenor.common.ArmStaminaState;
import de.brivenor.compat.tacz.TacZCompat;
import de.brivenor.compat.tacz.v1_20_1.mixin.TacZ1201EntityKineticBulletMixin;
import de.brivenor.config.WeaponStatsConfig;
import de.brivenor.core.StaminaRuleValues;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector2d;
import org.joml.Vector3f;

/**
 * The example start: plays Forge's part for one singleplayer game (a physical client with its integrated
 * server) on the stand-ins in stubs/, and runs the mod through one scripted session.
 * Arguments: a config folder, then the TACZ gun ids to load; --parcool also loads ParCool.
 */
public final class SingleplayerGame {
    /**
     * nameUUIDFromBytes gives the same id on every run; the server player, the client player and a
     * respawned player all carry it.
     */
    public static final UUID PLAYER_ID = UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8));
    /** Mixin can't run here: its handlers are called on this instance as the injection would call them. */
    private static final TacZ1201EntityKineticBulletMixin BULLET_MIXIN = new TacZ1201EntityKineticBulletMixin() {
    };

    /**
     * Created with the game and kept for its whole life; of the players only serverPlayer is ever
     * replaced.
     */
    public final MinecraftServer server = new MinecraftServer();
    public final Level serverLevel = new Level(false);
    public final Level clientLevel = new Level(true);
    public final LocalPlayer localPlayer = new LocalPlayer(clientLevel, PLAYER_ID);
    /**
     * One stack shared by the client player and every server player, so both sides hold the same
     * gun id.
     */
    public final ItemStack gun;
    /**
     * Null until logIn; after logOut it still refers to the player that was removed.
     */
    public ServerPlayer serverPlayer;

    /** What one shot did: the spread TACZ handed over, the one that reached the bullet, and its flight. */
    public record Shot(boolean fired, Vector2d gunSpread, Vector2d spread, Vec3 aimed, Vec3 joined) {
        /**
         * Defined only for a fired shot: a cancelled one holds null vectors and this throws
         * NullPointerException. A result of 0 means the bullet's motion did not turn when it
         * joined the level.
         */
        public double directionChangeDegrees() {
            double sine = aimed.m_82537_(joined).m_82553_() / (aimed.m_82553_() * joined.m_82553_());
            // The ratio is capped at 1.0 because Math.asin returns NaN above it; asin also keeps
            // the answer at most 90 degrees.
            return Math.toDegrees(Math.asin(Math.min(1.0D, sine)));
        }
    }

    public SingleplayerGame(String gunId) {
        this.gun = new ItemStack(new GunItem(new ResourceLocation(gunId)));
    }

    /** Forge's loading: config folder, physical client, loaded mods and guns, then the mod and its COMMON config. */
    public static void load(Path configDir, boolean parcool, List<String> gunIds) throws IOException {
        // Created first so later steps can resolve files under it, such as
        // tacz_arm_stamina/config.toml.
        Files.createDirectories(configDir);
        FMLPaths.CONFIGDIR.set(configDir);
        // A physical client: client-only code runs in the same process as the integrated server.
        FMLEnvironment.dist = Dist.CLIENT;
        List<String> mods = new ArrayList<>(List.of("forge", "minecraft", "tacz", ArmStaminaMod.MOD_ID));
        if (parcool) {
            mods.add("parcool");
        }
        ModList.get().setLoaded(mods.toArray(String[]::new));
        for (String gunId : gunIds) {
            ResourceLocation id = new ResourceLocation(gunId);
            // Each id is registered with a name key made by replacing ':' with '.', e.g. tacz:ak47
            // gets tacz.ak47.name.
            TimelessAPI.loadGun(id, id.toString().replace(':', '.') + ".name");
        }
        // The mod is constructed only after the folder, dist, mod list and guns are in place, so
        // its constructor sees them, and its COMMON config is loaded right after it.
        new ArmStaminaMod();
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON);
    }

    /**
     * Returns the bus's answer, true when a handler cancelled the event; shoot relies on it.
     */
    public static boolean post(Event event) {
        return MinecraftForge.EVENT_BUS.post(event);
    }

    public void startServer() {
        post(new ServerStartedEvent(server));
    }

    /** The player joins: the integrated server sends its data packs, then the player is logged in. */
    public void logIn() {
        // List membership, network connection and the client's player and level are all set before
        // any event is posted, so handlers of both events find them.
        serverPlayer = new ServerPlayer(serverLevel, PLAYER_ID);
        serverPlayer.mainHand = gun;
        localPlayer.mainHand = gun;
        if (ModList.get().isLoaded("parcool")) {
            // Only when ParCool is loaded: a 1000-point pool; tests may attach their own over it.
            Stamina.attach(serverPlayer, new Stamina(1000));
        }
        server.m_6846_().m_11314_().add(serverPlayer);
        NetworkRegistry.connect(serverPlayer);
        Minecraft.m_91087_().f_91074_ = localPlayer;
        Minecraft.m_91087_().f_91073_ = clientLevel;
        post(new OnDatapackSyncEvent(server.m_6846_(), serverPlayer));
        post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
    }

    /** One game tick: the packets sent during the last one arrive, then the server and the client tick. */
    public void tick() {
        // Delivered first, so what the server sent during the previous tick is seen by this tick's
        // client; a server change therefore reaches the client one tick later.
        NetworkRegistry.receivePackets();
        post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, serverPlayer));
        post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public void aim(boolean aiming) {
        serverPlayer.aim(aiming);
        localPlayer.aim(aiming);
    }

    /** One shot: TACZ's events on both sides, then its bullet is aimed and joins the server level. */
    public Shot shoot(Vector2d gunSpread) {
        // A cancelled server event stops the shot before the client event and before any bullet
        // exists.
        if (post(new GunShootEvent(serverPlayer, gun, LogicalSide.SERVER))) {
            return new Shot(false, gunSpread, null, null, null);
        }
        post(new GunFireEvent(localPlayer, gun, LogicalSide.CLIENT));
        EntityKineticBullet bullet = new EntityKineticBullet(serverLevel, serverPlayer);
        float pitch = 0.0F;
        float yaw = 0.0F;
        float velocity = 5.0F;
        // Each handler gets the value it may replace, then the shooter and shootFromRotation's own
        // arguments, as the injection would pass them; the three results replace pitch, yaw and
        // spread below.
        float jitteredPitch = (float) callBulletMixin("taczArmStamina$jitterScriptPitch", pitch, serverPlayer, pitch, yaw, 0.0F, velocity, gunSpread);
        float jitteredYaw = (float) callBulletMixin("taczArmStamina$jitterScriptYaw", yaw, serverPlayer, pitch, yaw, 0.0F, velocity, gunSpread);
        Vector2d spread = (Vector2d) callBulletMixin("taczArmStamina$scaleSpread", gunSpread, serverPlayer, pitch, yaw, 0.0F, velocity, gunSpread);
        bullet.shootFromRotation(serverPlayer, jitteredPitch, jitteredYaw, 0.0F, velocity, spread);
        // Read before the bullet joins the level and again after m_7967_, so
        // directionChangeDegrees can compare the two.
        Vec3 aimed = bullet.m_20184_();
        serverLevel.m_7967_(bullet);
        return new Shot(true, gunSpread, spread, aimed, bullet.m_20184_());
    }

    /**
     * Takes the first method declared on the mixin class with that name, so overloads are not told
     * apart and an unknown name throws NoSuchElementException. Anything the handler throws arrives
     * wrapped in IllegalStateException.
     */
    public static Object callBulletMixin(String handler, Object... arguments) {
        Method method = Arrays.stream(TacZ1201EntityKineticBulletMixin.class.getDeclaredMethods())
                .filter(candidate -> candidate.getName().equals(handler))
                .findFirst()
                .orElseThrow();
        method.setAccessible(true);
        try {
            return method.invoke(BULLET_MIXIN, arguments);
        } catch (IllegalAccessException | InvocationTargetException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /** The HUD of one frame on a 427x240 GUI over a grey backdrop. */
    public BufferedImage renderHud() {
        // ARGB at the GUI size; the opaque grey fill is drawn first so the overlay is painted over
        // it.
        BufferedImage image = new BufferedImage(427, 240, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(image);
        graphics.m_280509_(0, 0, 427, 240, 0xFF707070);
        post(new RenderGuiOverlayEvent.Post(new Window(427, 240), graphics));
        return image;
    }

    /** The pose the held gun is drawn with this frame. */
    public Matrix4f renderHand() {
        // A fresh PoseStack starts as the identity, so the returned matrix holds only what
        // BeforeRenderHandEvent's handlers applied.
        PoseStack poseStack = new PoseStack();
        post(new BeforeRenderHandEvent(poseStack));
        return poseStack.pose();
    }

    /** The player dies: the server copies it into a new player, which respawns. */
    public void dieAndRespawn() {
        // The new player takes the old one's place in the list; indexOf gives -1 if serverPlayer
        // is not listed, and set then throws. No ParCool pool is attached to it here.
        ServerPlayer respawned = new ServerPlayer(serverLevel, PLAYER_ID);
        respawned.mainHand = gun;
        server.m_6846_().m_11314_().set(server.m_6846_().m_11314_().indexOf(serverPlayer), respawned);
        serverPlayer = respawned;
        NetworkRegistry.connect(respawned);
        post(new PlayerEvent.Clone(respawned, true));
        post(new PlayerEvent.PlayerRespawnEvent(respawned));
    }

    public void logOut() {
        // Logged out while still listed, then removed; then the client side logs out and the
        // network and the client's player and level are cleared.
        post(new PlayerEvent.PlayerLoggedOutEvent(serverPlayer));
        server.m_6846_().m_11314_().remove(serverPlayer);
        post(new ClientPlayerNetworkEvent.LoggingOut());
        NetworkRegistry.connect(null);
        Minecraft.m_91087_().f_91074_ = null;
        Minecraft.m_91087_().f_91073_ = null;
    }

    public void stopServer() {
        post(new ServerStoppedEvent(server));
    }

    private void print(String phase) {
        System.out.printf("%-28s server %.3f  client %.3f%n", phase,
                ArmStaminaState.getServerStamina(serverPlayer), ArmStaminaState.getClientStamina(localPlayer));
    }

    public static void main(String[] args) throws IOException {
        List<String> arguments = new ArrayList<>(List.of(args));
        // remove(Object) drops the first --parcool wherever it stands and reports whether one was
        // there.
        boolean parcool = arguments.remove("--parcool");
        // Of what remains, the first is the config folder and the rest are gun ids; e.g. "cfg
        // tacz:m4a1 --parcool" gives folder cfg, gun tacz:m4a1 and ParCool, while a lone folder
        // falls back to the two default guns.
        Path configDir = Path.of(arguments.isEmpty() ? "run/config" : arguments.remove(0));
        List<String> gunIds = arguments.isEmpty() ? List.of("tacz:ak47", "tacz:glock_17") : arguments;
        load(configDir, parcool, gunIds);

        SingleplayerGame game = new SingleplayerGame(gunIds.get(0));
        game.startServer();
        game.logIn();
        String gunId = TacZCompat.getGunId(game.serverPlayer);
        System.out.println("Rules for " + gunId + ": " + StaminaRuleValues.from(WeaponStatsConfig.serverRules(gunId)));
        game.print("logged in");

        game.aim(true);
        for (int tick = 0; tick < 60; tick++) {
            game.tick();
        }
        game.print("aimed 60 ticks");

        for (int shotNumber = 1; shotNumber <= 5; shotNumber++) {
            // Each shot is followed by one tick so the packets it caused reach the client before
            // printing.
            Shot shot = game.shoot(new Vector2d(1.5D, 1.5D));
            game.tick();
            game.print("shot " + shotNumber);
            System.out.printf("  spread %.2f -> %.2f, bullet turned %.2f degrees on joining the level%n",
                    shot.gunSpread().x, shot.spread().x, shot.directionChangeDegrees());
        }
        Matrix4f pose = game.renderHand();
        Vector3f euler = pose.getNormalizedRotation(new Quaternionf()).getEulerAnglesXYZ(new Vector3f());
        System.out.printf("Sway pose: translation %s, rotation %.2f %.2f %.2f degrees%n",
                pose.getTranslation(new Vector3f()), Math.toDegrees(euler.x), Math.toDegrees(euler.y), Math.toDegrees(euler.z));
        Path hud = configDir.resolve("hud.png");
        ImageIO.write(game.renderHud(), "png", hud.toFile());
        System.out.println("HUD written to " + hud);

        game.aim(false);
        Stamina parCoolPool = Stamina.get(game.serverPlayer);
        for (int tick = 1; tick <= 1200 && ArmStaminaState.getServerStamina(game.serverPlayer) < 1.0F; tick++) {
            if (parCoolPool != null) {
                // ParCool's own part: its pool recovers while the player rests.
                parCoolPool.setValue(parCoolPool.getValue() + 5);
            }
            game.tick();
            if (tick % 20 == 0) {
                game.print("idle " + tick + " ticks");
            }
        }
        game.print("idle until full");

        game.dieAndRespawn();
        game.print("died and respawned");
        game.logOut();
        game.stopServer();
        System.out.println("Logged out and stopped the server");
    }
}
