/*
 * Carries the client's local stamina to the server, which hands it to the sending player's
 * server-side state. Both construction and decode pass through sanitize, so the value the server
 * sees always lies between 0 and 1.
 */
package de.brivenor.network;

import de.brivenor.common.ArmStaminaState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Reports the local client stamina value to the server.
 */
public final class ServerboundStaminaSyncPacket {
    private final float stamina;

    public ServerboundStaminaSyncPacket(float stamina) {
        this.stamina = sanitize(stamina);
    }

    public static void encode(ServerboundStaminaSyncPacket packet, FriendlyByteBuf buffer) {
        buffer.writeFloat(packet.stamina);
    }

    public static ServerboundStaminaSyncPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundStaminaSyncPacket(buffer.readFloat());
    }

    public static void handle(ServerboundStaminaSyncPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer sender = context.getSender();
        // A context with no sending player has nothing to apply the value to, so the packet is
        // only marked as handled.
        if (sender != null) {
            ArmStaminaState.applyServerSync(sender, packet.stamina);
        }
        context.setPacketHandled(true);
    }

    private static float sanitize(float stamina) {
        // Non-finite input such as NaN or infinity becomes full stamina, and finite values are
        // clamped; for example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
        if (!Float.isFinite(stamina)) {
            return 1.0F;
        }

        return Math.max(0.0F, Math.min(1.0F, stamina));
    }
}
