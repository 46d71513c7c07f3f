/*
 * Sets up one Forge SimpleChannel for the mod and wraps its sends. The register method assigns
 * message ids from a running counter in call order, so both sides must register the three packet
 * types in the same order before anything is sent. The server pushes stamina and rule packets to
 * one player or to every online player, and the client reports its own stamina back. Rule packets
 * are built from the current config snapshots at the moment of sending.
 */
package de.brivenor.network;

import de.brivenor.ArmStaminaMod;
import de.brivenor.compat.parcool.ParCoolCompat;
import de.brivenor.config.WeaponStatsConfig;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Network channel helper for the TACZ stamina side channel.
 */
public final class ArmStaminaNetwork {
    /**
     * Both the client and the server predicate accept only this exact string, so the channel
     * refuses a connection whose other side reports a different version.
     */
    private static final String PROTOCOL_VERSION = "8";
    /**
     * Incremented once per registered message: the first registration gets id 0, the next gets 1,
     * and the last gets 2.
     */
    private static int packetId = 0;

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(ArmStaminaMod.MOD_ID, "main"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version)
    );

    private ArmStaminaNetwork() {
    }

    public static void register() {
        CHANNEL.messageBuilder(ClientboundStaminaSyncPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundStaminaSyncPacket::encode)
                .decoder(ClientboundStaminaSyncPacket::decode)
                .consumerMainThread(ClientboundStaminaSyncPacket::handle)
                .add();

        CHANNEL.messageBuilder(ClientboundRulesSyncPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundRulesSyncPacket::encode)
                .decoder(ClientboundRulesSyncPacket::decode)
                .consumerMainThread(ClientboundRulesSyncPacket::handle)
                .add();

        CHANNEL.messageBuilder(ServerboundStaminaSyncPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ServerboundStaminaSyncPacket::encode)
                .decoder(ServerboundStaminaSyncPacket::decode)
                .consumerMainThread(ServerboundStaminaSyncPacket::handle)
                .add();
    }

    public static void sendStaminaToPlayer(ServerPlayer player, float stamina) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ClientboundStaminaSyncPacket(player.m_20148_(), stamina));
    }

    public static void sendStaminaToServer(float stamina) {
        CHANNEL.sendToServer(new ServerboundStaminaSyncPacket(stamina));
    }

    public static void sendRulesToPlayer(ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), currentRulesPacket());
    }

    /**
     * The packet is built once, and that same instance goes to each player in the server's player
     * list, so every player receives the same snapshot.
     */
    public static void sendRulesToAll(MinecraftServer server) {
        ClientboundRulesSyncPacket packet = currentRulesPacket();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }

    /**
     * Reads the base rules, the per-weapon stats and the ParCool setting as they are at call time;
     * the packet constructor then copies the weapon map into its own.
     */
    private static ClientboundRulesSyncPacket currentRulesPacket() {
        return new ClientboundRulesSyncPacket(
                WeaponStatsConfig.serverBaseRulesSnapshot(),
                WeaponStatsConfig.serverWeaponStatsSnapshot(),
                ParCoolCompat.useParCoolOnServer()
        );
    }
}
