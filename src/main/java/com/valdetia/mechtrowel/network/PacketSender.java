/*
 * Builds packets on the client and sends them to the server, one method for trowel actions and one
 * for gradient updates.
 */
package com.valdetia.mechtrowel.network;

import com.valdetia.mechtrowel.data.GradientData;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Client-side senders. Both go through ClientPacketDistributor.
 */
public class PacketSender {

    public static void sendTrowelPacket(TrowelPacket.Action action, int slotData, CompoundTag nbtData) {
        // A null payload is sent as an empty tag, so the packet never carries null.
        CompoundTag tag = nbtData != null ? nbtData : new CompoundTag();
        ClientPacketDistributor.sendToServer(new TrowelPacket(action, slotData, tag));
    }

    public static void sendGradientUpdate(int trowelSlot, GradientData gradientData) {
        ClientPacketDistributor.sendToServer(new GradientUpdatePacket(trowelSlot, gradientData));
    }
}
