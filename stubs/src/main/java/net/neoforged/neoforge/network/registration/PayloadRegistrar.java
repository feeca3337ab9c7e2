// Stand-in for NeoForge's PayloadRegistrar: only what MechTrowel calls.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Registers payload types of one network version into {@link NetworkRegistry}. */
public class PayloadRegistrar {
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    /**
     * A payload that may travel both ways: serverHandler handles it on the server (sent by a
     * client), clientHandler on the client (sent by the server).
     */
    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> serverHandler, IPayloadHandler<T> clientHandler) {
        NetworkRegistry.register(new NetworkRegistry.PayloadEntry<>(type, codec, serverHandler, clientHandler, version));
        return this;
    }
}
