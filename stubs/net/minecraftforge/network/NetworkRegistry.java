// Stand-in for Forge's NetworkRegistry, with the one loopback connection of a singleplayer game: the
// server player whose client runs in this JVM, and the packets crossing it until the next tick takes them.
package net.minecraftforge.network;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    private static final List<SimpleChannel> CHANNELS = new CopyOnWriteArrayList<>();
    private static final Queue<Runnable> IN_FLIGHT = new ConcurrentLinkedQueue<>();
    private static volatile ServerPlayer connectedPlayer;

    private NetworkRegistry() {
    }

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
                                                 Predicate<String> clientAcceptedVersions,
                                                 Predicate<String> serverAcceptedVersions) {
        SimpleChannel channel = new SimpleChannel(name, version, clientAcceptedVersions, serverAcceptedVersions);
        CHANNELS.add(channel);
        return channel;
    }

    /** Joins the local client to this server player after each channel accepts the other side's version; null disconnects. */
    public static void connect(ServerPlayer player) {
        if (player != null) {
            CHANNELS.forEach(SimpleChannel::checkVersions);
        }
        connectedPlayer = player;
    }

    public static ServerPlayer connectedPlayer() {
        return connectedPlayer;
    }

    /** A sent packet reaches the other side's main thread on its next tick. */
    public static void send(Runnable arrival) {
        IN_FLIGHT.add(arrival);
    }

    /** The game's part at the start of a tick: both sides handle the packets sent since the last one. */
    public static void receivePackets() {
        for (int count = IN_FLIGHT.size(); count > 0; count--) {
            IN_FLIGHT.remove().run();
        }
    }
}
