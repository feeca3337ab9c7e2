/*
 * Carries one trowel action from client to server as an enum, an integer and an NBT compound. The
 * encode and decode methods must read and write the fields in the same order. The handle method
 * passes the fields unchanged to the shared action handler, with the sending player, on the work
 * queue.
 */
package com.valdetia.mechtrowel.network;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Forge implementation of TrowelPacket.
 * Carries an action, an integer and an NBT payload from client to server.
 */
public class TrowelPacketForge {
	/**
	 * The meaning of intData and nbtData depends on the action, and TrowelActions reads them
	 * according to it.
	 */
	private final TrowelPacket.Action action;
	private final int intData;
	private final CompoundTag nbtData;
	
	public TrowelPacketForge(TrowelPacket.Action action, int intData, CompoundTag nbtData) {
		this.action = action;
		this.intData = intData;
		this.nbtData = nbtData;
	}
	
	/**
	 * Order on the wire is the action, then a 4-byte int, then the NBT; decode reads them back in
	 * exactly that order.
	 */
	public static void encode(TrowelPacketForge packet, FriendlyByteBuf buf) {
		buf.m_130068_(packet.action);
		buf.writeInt(packet.intData);
		buf.m_130079_(packet.nbtData);
	}
	
	public static TrowelPacketForge decode(FriendlyByteBuf buf) {
		TrowelPacket.Action action = buf.m_130066_(TrowelPacket.Action.class);
		int intData = buf.readInt();
		CompoundTag nbtData = buf.m_130260_();
		// A null NBT read is replaced with an empty compound, so the action handler never receives
		// null.
		return new TrowelPacketForge(action, intData, nbtData != null ? nbtData : new CompoundTag());
	}
	
	public static void handle(TrowelPacketForge packet, Supplier<NetworkEvent.Context> ctxSupplier) {
		NetworkEvent.Context ctx = ctxSupplier.get();
		// Work is queued instead of being run in the network callback, so the player and world are
		// touched on the main server thread.
		ctx.enqueueWork(() -> {
			ServerPlayer player = ctx.getSender();
			// With no sending server player there is nobody to act for, so the packet is dropped.
			if (player == null) return;
			TrowelActions.handle(player, packet.action, packet.intData, packet.nbtData);
		});
		// The packet is marked handled at once, even though the queued action runs later.
		ctx.setPacketHandled(true);
	}
}
