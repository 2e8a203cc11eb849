// Stand-in for Forge 47 (not the game): a loopback message channel between the integrated server and the local client.
package net.minecraftforge.network.simple;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class SimpleChannel {
    private record Message<M>(int id, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final boolean versionsAccepted;
    private final Map<Class<?>, Message<?>> byClass = new HashMap<>();
    private final Map<Integer, Class<?>> byId = new HashMap<>();

    /** Plain: a channel; when the protocol versions are not accepted, messages are dropped. */
    public SimpleChannel(ResourceLocation name, boolean versionsAccepted) {
        this.name = name;
        this.versionsAccepted = versionsAccepted;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        // Only PLAYER is handled; Forge supports other targets, such as all players.
        if (target.getDistributor() != PacketDistributor.PLAYER)
            throw new UnsupportedOperationException("Only PacketDistributor.PLAYER is supported");
        ServerPlayer player = (ServerPlayer) target.getInput();
        Message<M> msg = lookup(message, NetworkDirection.PLAY_TO_CLIENT);
        // Only the local client's player gets the message; Forge sends to any named player over
        // its connection.
        if (!versionsAccepted || FMLEnvironment.dist != Dist.CLIENT || !isLocalPlayer(player)) return;
        deliver(msg, message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
    }

    public <M> void sendToServer(M message) {
        Message<M> msg = lookup(message, NetworkDirection.PLAY_TO_SERVER);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no integrated server the message is dropped; Forge sends it to the connected
        // server.
        if (!versionsAccepted || server == null) return;
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        if (players.isEmpty()) return;
        // The sender is always the first player on the integrated server rather than the
        // connection's own player.
        deliver(msg, message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, players.get(0)));
    }

    /** The local client is the first player of the integrated server. */
    private static boolean isLocalPlayer(ServerPlayer player) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return true;
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        return players.isEmpty() || players.get(0) == player;
    }

    @SuppressWarnings("unchecked")
    private <M> Message<M> lookup(M message, NetworkDirection direction) {
        Message<M> msg = (Message<M>) byClass.get(message.getClass());
        if (msg == null)
            throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on " + name);
        if (msg.direction() != direction)
            throw new IllegalStateException("Message " + message.getClass().getName() + " is registered for " + msg.direction());
        return msg;
    }

    private static <M> void deliver(Message<M> msg, M message, NetworkEvent.Context context) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        msg.encoder().accept(message, buf);
        M decoded = msg.decoder().apply(buf);
        // The handler runs at once on this thread and the packet stays unmarked; Forge's
        // consumerMainThread queues it on the receiver's main thread and marks it handled.
        msg.handler().accept(decoded, () -> context);
    }

    private synchronized <M> void add(Class<M> type, Message<M> message) {
        if (byId.containsKey(message.id()) || byClass.containsKey(type))
            throw new IllegalArgumentException("Duplicate message id " + message.id() + " or type " + type.getName() + " on " + name);
        byId.put(message.id(), type);
        byClass.put(type, message);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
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

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.handler = handler;
            return this;
        }

        public void add() {
            if (encoder == null || decoder == null || handler == null)
                throw new IllegalStateException("Message " + type.getName() + " needs an encoder, a decoder and a consumer");
            channel.add(type, new Message<>(id, direction, encoder, decoder, handler));
        }
    }
}
