// Stand-in for NeoForge's NetworkRegistry: the payload table and the in-JVM transport.
package net.neoforged.neoforge.network.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The registered payload types, and their delivery. Client and server share one JVM, so sending
 * encodes the payload with its codec into a fresh buffer, decodes a new payload from it (so a
 * payload that does not survive its own codec fails here as it would on a real connection) and
 * hands that to the other side's handler at once, run as that side.
 */
public final class NetworkRegistry {
    private static final Map<Identifier, PayloadEntry<?>> PAYLOADS = new LinkedHashMap<>();
    private static Supplier<? extends Player> serverPlayer;
    private static int sentToServer;

    private NetworkRegistry() {
    }

    /** One registered payload type. */
    record PayloadEntry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> serverHandler, IPayloadHandler<T> clientHandler, String version) {
    }

    static void register(PayloadEntry<?> entry) {
        Identifier id = entry.type().id();
        if (PAYLOADS.containsKey(id)) {
            throw new IllegalStateException("Payload " + id + " is already registered");
        }
        PAYLOADS.put(id, entry);
    }

    /** Host side: the ids of the registered payload types, in registration order. */
    public static List<Identifier> payloadTypes() {
        return new ArrayList<>(PAYLOADS.keySet());
    }

    /** Host side: the server's player, i.e. the sender of every client-to-server payload. */
    public static void setServerPlayer(Supplier<? extends Player> player) {
        serverPlayer = player;
    }

    /** Host side: how many payloads the client has sent to the server so far. */
    public static int sentToServer() {
        return sentToServer;
    }

    /** Client to server: handled by the server handler, with the server's player as sender. */
    public static void sendToServer(CustomPacketPayload payload) {
        sentToServer++;
        if (serverPlayer == null || serverPlayer.get() == null) {
            throw new IllegalStateException("No server player to receive " + payload.type().id());
        }
        deliver(entryFor(payload), payload, true, serverPlayer.get());
    }

    /** Server to the given player's client: handled by the client handler. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // One JVM: the client's player is the very same object as the server's.
        deliver(entryFor(payload), payload, false, player);
    }

    private static PayloadEntry<?> entryFor(CustomPacketPayload payload) {
        PayloadEntry<?> entry = PAYLOADS.get(payload.type().id());
        if (entry == null) {
            throw new IllegalStateException("Unregistered payload type " + payload.type().id());
        }
        return entry;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(PayloadEntry<T> entry, CustomPacketPayload payload,
            boolean toServer, Player player) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        entry.codec().encode(buf, (T) payload);
        T received = entry.codec().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + entry.type().id() + " left "
                    + buf.readableBytes() + " bytes unread");
        }
        IPayloadHandler<T> handler = toServer ? entry.serverHandler() : entry.clientHandler();
        Level.runOn(!toServer, () -> handler.handle(received, new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public void enqueueWork(Runnable work) {
                work.run();
            }
        }));
    }
}
