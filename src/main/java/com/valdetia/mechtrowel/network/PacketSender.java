package com.valdetia.mechtrowel.network;

import com.valdetia.mechtrowel.data.GradientData;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.nbt.CompoundTag;

/**
 * Client-side senders. Both go through ClientPlayNetworking.
 */
public class PacketSender {

    public static void sendTrowelPacket(TrowelPacket.Action action, int slotData, CompoundTag nbtData) {
        // A null payload becomes an empty tag, so the packet always carries one.
        CompoundTag tag = nbtData != null ? nbtData : new CompoundTag();
        ClientPlayNetworking.send(new TrowelPacket(action, slotData, tag));
    }

    public static void sendGradientUpdate(int trowelSlot, GradientData gradientData) {
        ClientPlayNetworking.send(new GradientUpdatePacket(trowelSlot, gradientData));
    }
}
