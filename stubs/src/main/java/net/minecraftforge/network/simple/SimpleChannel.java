// Stand-in for Forge 1.20.1 (stubs/): a mod's message channel. Client and server live in one process:
// a sent message is written (id byte, then its encoder) into a FriendlyByteBuf over netty's ByteBuf,
// read back by id with its decoder, and handed to its consumer on the receiving side, synchronously
// (except that what the client sends while the host hands it an input waits until that input is handled).
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleChannel {

    private static final Logger LOG = LoggerFactory.getLogger(SimpleChannel.class);

    private record Message<M>(Class<M> type, int id, NetworkDirection direction,
                              BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    // Client sends held back while the host hands the client an input; null when not holding.
    @Nullable
    private static List<Runnable> heldClientSends;

    // For the host: a real connection answers only after the client's input handler has returned, so
    // what the client sends during an input (a click, a key) is delivered when the input is done.
    public static void holdClientSends() {
        heldClientSends = new ArrayList<>();
    }

    public static void releaseClientSends() {
        List<Runnable> held = heldClientSends;
        heldClientSends = null;
        if (held != null) {
            held.forEach(Runnable::run);
        }
    }

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    // The other end of a connection always has this channel: both ends are this process.
    public boolean isRemotePresent(Connection connection) {
        return true;
    }

    // Client to server, from the player of the client's connection; dropped when not connected.
    public <M> void sendToServer(M message) {
        FriendlyByteBuf buf = encode(message);
        if (heldClientSends != null) {
            heldClientSends.add(() -> deliverToServer(buf));
            return;
        }
        deliverToServer(buf);
    }

    private void deliverToServer(FriendlyByteBuf buf) {
        try {
            ServerPlayer sender = clientConnectionPlayer();
            if (sender != null) {
                receive(buf, NetworkDirection.PLAY_TO_SERVER, sender);
            }
        } finally {
            buf.release();
        }
    }

    // Server to client; delivered only when the client is connected as the target player.
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        FriendlyByteBuf buf = encode(message);
        try {
            // Any target but PLAYER is dropped without a word, unlike Forge, which sends to every
            // target kind.
            if (target.getDistributor() == PacketDistributor.PLAYER
                    && target.getTarget() instanceof ServerPlayer player
                    && player.f_8906_ != null
                    && clientConnection() != null
                    && clientConnection() == player.f_8906_.f_9742_) {
                receive(buf, NetworkDirection.PLAY_TO_CLIENT, null);
            }
        } finally {
            buf.release();
        }
    }

    @Nullable
    private static Connection clientConnection() {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientPacketListener listener = minecraft == null ? null : minecraft.m_91403_();
        return listener == null ? null : listener.m_104910_();
    }

    @Nullable
    private static ServerPlayer clientConnectionPlayer() {
        Connection connection = clientConnection();
        return connection == null ? null : connection.player();
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        Message<M> registered = (Message<M>) byType.get(message.getClass());
        if (registered == null) {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName()
                    + " on channel " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(registered.id());
        registered.encoder().accept(message, buf);
        return buf;
    }

    private void receive(FriendlyByteBuf buf, NetworkDirection direction, @Nullable ServerPlayer sender) {
        int id = buf.readUnsignedByte();
        Message<?> registered = byId.get(id);
        if (registered == null) {
            LOG.error("Received unknown message id {} on channel {}", id, name);
            return;
        }
        if (registered.direction() != direction) {
            LOG.error("Received message {} on channel {} going {}, but it is registered {}",
                    registered.type().getName(), name, direction, registered.direction());
            return;
        }
        // Delivery is synchronous, so a decoder or handler exception reaches the sending call; in
        // Forge it never does.
        handle(registered, buf, new NetworkEvent.Context(sender));
    }

    private static <M> void handle(Message<M> registered, FriendlyByteBuf buf, NetworkEvent.Context context) {
        M message = registered.decoder().apply(buf);
        registered.consumer().accept(message, () -> context);
    }

    private <M> void add(Message<M> message) {
        if (message.id() < 0 || message.id() > 255) {
            throw new IllegalArgumentException("Message id " + message.id() + " out of range 0-255");
        }
        if (byId.containsKey(message.id()) || byType.containsKey(message.type())) {
            throw new IllegalStateException("Message " + message.type().getName() + " or id " + message.id()
                    + " already registered on channel " + name);
        }
        byId.put(message.id(), message);
        byType.put(message.type(), message);
    }

    public static class MessageBuilder<M> {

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

        // The handler runs on the receiving side's main thread: here, at once.
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = handler;
            return this;
        }

        public void add() {
            if (encoder == null || decoder == null || consumer == null) {
                throw new IllegalStateException("Message " + type.getName()
                        + " needs an encoder, a decoder and a consumer");
            }
            channel.add(new Message<>(type, id, direction, encoder, decoder, consumer));
        }
    }
}
