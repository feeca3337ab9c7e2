// Stand-in for NeoForge's ClientPacketDistributor: only what MechTrowel calls.
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Client-side sending; see {@link NetworkRegistry} for the in-JVM delivery. */
public class ClientPacketDistributor {
    public static void sendToServer(CustomPacketPayload payload) {
        NetworkRegistry.sendToServer(payload);
    }
}
