/*
 * Registers the mod's payload types and receivers with the networking API. init registers both
 * serverbound packets and the clientbound milestone packet along with the server receivers.
 * initClient registers only the client receiver for the milestone packet.
 */
package com.valdetia.mechtrowel.network;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public class ModNetworkFabric {

    public static void init() {
        PayloadTypeRegistry.serverboundPlay().register(
                TrowelPacket.TYPE, TrowelPacket.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(
                GradientUpdatePacket.TYPE, GradientUpdatePacket.STREAM_CODEC);
        // The milestone packet only travels to the client, so the server registers its codec here
        // but no receiver.
        PayloadTypeRegistry.clientboundPlay().register(
                GradientMilestonePacket.TYPE, GradientMilestonePacket.STREAM_CODEC);

        ServerPlayNetworking.registerGlobalReceiver(TrowelPacket.TYPE, TrowelPacket::handle);
        ServerPlayNetworking.registerGlobalReceiver(GradientUpdatePacket.TYPE, GradientUpdatePacket::handle);
    }

    public static void initClient() {
        ClientPlayNetworking.registerGlobalReceiver(GradientMilestonePacket.TYPE,
                GradientMilestonePacket::handle);
    }
}
