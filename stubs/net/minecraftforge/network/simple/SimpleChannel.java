// Stand-in for Forge's SimpleChannel as a loopback connection: each message is encoded, and on the next tick
// decoded and handed to the other side's consumer.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Class<?>, MessageBuilder<?>> byType = new ConcurrentHashMap<>();
    private final Map<Integer, MessageBuilder<?>> byId = new ConcurrentHashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version,
                         Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    /** Delivers to the client only when the target is the connected player; other players have no client here. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.player() != null && target.player() == NetworkRegistry.connectedPlayer()) {
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    public <M> void sendToServer(M message) {
        ServerPlayer sender = NetworkRegistry.connectedPlayer();
        if (sender != null) {
            deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
        }
    }

    public void checkVersions() {
        String offered = version.get();
        // Both predicates are tested against this channel's own version and a refusal throws here;
        // Forge compares the versions each side offers while the client logs in and disconnects it
        // on a mismatch.
        if (!clientAcceptedVersions.test(offered) || !serverAcceptedVersions.test(offered)) {
            throw new IllegalStateException("Channel " + name + " refused version " + offered);
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        MessageBuilder<M> sent = (MessageBuilder<M>) byType.get(message.getClass());
        if (sent == null || sent.direction != direction) {
            throw new IllegalArgumentException(message.getClass().getName() + " is not registered for " + direction);
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        buffer.m_130130_(sent.id);
        sent.encoder.accept(message, buffer);
        NetworkRegistry.send(() -> receive(buffer, sender));
    }

    @SuppressWarnings("unchecked")
    private void receive(FriendlyByteBuf buffer, ServerPlayer sender) {
        MessageBuilder<Object> received = (MessageBuilder<Object>) byId.get(buffer.m_130242_());
        Object decoded = received.decoder.apply(buffer);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException(buffer.readableBytes() + " bytes left after decoding " + decoded);
        }
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        // The consumer runs at once on the thread that drains the packets, and the packet is never
        // marked handled; Forge's consumerMainThread queues the consumer with enqueueWork and sets
        // packetHandled to true itself.
        received.consumer.accept(decoded, () -> context);
    }

    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            if (channel.byId.putIfAbsent(id, this) != null) {
                throw new IllegalStateException("Packet id " + id + " is taken on " + channel.name);
            }
            channel.byType.put(type, this);
        }
    }
}
