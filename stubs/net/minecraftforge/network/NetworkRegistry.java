// Stand-in for Forge's NetworkRegistry, with the one loopback connection of a singleplayer game: the
// server player whose client runs in this JVM.
package net.minecraftforge.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    private static final List<SimpleChannel> CHANNELS = new CopyOnWriteArrayList<>();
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
}
