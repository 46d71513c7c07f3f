// Stand-in for Forge's NetworkEvent.Context: what a packet consumer is handed.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public final class NetworkEvent {
    private NetworkEvent() {
    }

    public static final class Context {
        private final ServerPlayer sender;
        private boolean packetHandled;

        /** The sending player on the server side, null on the client side. */
        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** Consumers already run on the game thread here, so the work runs at once. */
        public void enqueueWork(Runnable work) {
            work.run();
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }

        public ServerPlayer getSender() {
            return sender;
        }
    }
}
