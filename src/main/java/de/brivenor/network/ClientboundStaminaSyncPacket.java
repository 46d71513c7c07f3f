/*
 * Carries one player's server-side stamina to a client, identified by UUID and bounded by the Mth
 * call in the constructor with limits 0 and 1. Because decode goes through the same constructor, a
 * received value passes that bound again before the handler writes it into the client stamina
 * state.
 */
package de.brivenor.network;

import de.brivenor.common.ArmStaminaState;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sends the server-authoritative stamina value for one player to clients.
 */
public class ClientboundStaminaSyncPacket {
    private final UUID playerId;
    private final float stamina;

    public ClientboundStaminaSyncPacket(UUID playerId, float stamina) {
        this.playerId = playerId;
        this.stamina = Mth.m_14036_(stamina, 0.0F, 1.0F);
    }

    public static void encode(ClientboundStaminaSyncPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.playerId);
        buffer.writeFloat(packet.stamina);
    }

    public static ClientboundStaminaSyncPacket decode(FriendlyByteBuf buffer) {
        return new ClientboundStaminaSyncPacket(buffer.m_130259_(), buffer.readFloat());
    }

    public static void handle(ClientboundStaminaSyncPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // No enqueueWork is needed here because the channel registers this handler with
        // consumerMainThread, so it already runs on the main thread.
        ArmStaminaState.applyClientSync(packet.playerId, packet.stamina);
        context.setPacketHandled(true);
    }
}
