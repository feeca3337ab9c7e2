package com.valdetia.mechtrowel.network;

import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.gui.GradientMenu;
import com.valdetia.mechtrowel.item.MechTrowelItem;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Forge packet sent from client to server when gradient settings change.
 * Contains the trowel slot index and serialized gradient data.
 */
public class GradientUpdatePacketForge {
	private final int trowelSlot;
	private final CompoundTag gradientNbt;
	
	public GradientUpdatePacketForge(int trowelSlot, GradientData gradientData) {
		this.trowelSlot = trowelSlot;
		// A failed encode sends an empty compound instead of throwing.
		Tag tag = GradientData.CODEC.encodeStart(NbtOps.f_128958_, gradientData)
				.result()
				.orElse(new CompoundTag());
		this.gradientNbt = (CompoundTag) tag;
	}
	
	/**
	 * Used by decode so the received NBT is kept as is, without decoding and re-encoding on the
	 * network thread.
	 */
	private GradientUpdatePacketForge(int trowelSlot, CompoundTag gradientNbt) {
		this.trowelSlot = trowelSlot;
		this.gradientNbt = gradientNbt;
	}
	
	public static void encode(GradientUpdatePacketForge packet, FriendlyByteBuf buf) {
		// decode must read in this order: slot, then NBT.
		buf.m_130130_(packet.trowelSlot);
		buf.m_130079_(packet.gradientNbt);
	}
	
	public static GradientUpdatePacketForge decode(FriendlyByteBuf buf) {
		int slot = buf.m_130242_();
		CompoundTag nbt = buf.m_130260_();
		// A missing tag becomes an empty compound, so the handler never sees null.
		return new GradientUpdatePacketForge(slot, nbt != null ? nbt : new CompoundTag());
	}
	
	public static void handle(GradientUpdatePacketForge packet, Supplier<NetworkEvent.Context> ctxSupplier) {
		NetworkEvent.Context ctx = ctxSupplier.get();
		ctx.enqueueWork(() -> {
			ServerPlayer player = ctx.getSender();
			if (player == null) return;
			
			// Verify the player has the Gradient GUI open
			AbstractContainerMenu containerMenu = player.f_36096_;
			// Updates are dropped unless the sender has a GradientMenu open for the same trowel
			// slot and m_6875_ still passes for that player.
			if (!(containerMenu instanceof GradientMenu menu)) return;
			
			// Verify the slot index matches what the GUI has open
			if (menu.getTrowelSlot() != packet.trowelSlot) return;
			if (!menu.m_6875_(player)) return;
			
			// Get the trowel
			ItemStack stack = TrowelPacketTarget.resolve(player);
			// resolve may yield a stack that is not a trowel; such updates are ignored.
			if (!(stack.m_41720_() instanceof MechTrowelItem)) return;
			
			// Get or create the trowel data
			TrowelData trowelData = TrowelData.getOrCreate(stack);
			
			// Get current gradient data
			GradientData currentGradientData = trowelData.getGradientData();
			
			// Decode the incoming gradient data from NBT
			GradientData.CODEC.parse(NbtOps.f_128958_, packet.gradientNbt)
					.result()
					.ifPresent(decoded -> {
						// Copy all fields from decoded data to the current data
						currentGradientData.setSections(decoded.getSections());
						// Values are copied into the trowel's existing GradientData rather than
						// replacing it.
						currentGradientData.setAxis(decoded.getAxis());
						currentGradientData.setPositionMode(decoded.getPositionMode());
						currentGradientData.setStartPos(decoded.getStartPos());
						currentGradientData.setEndPos(decoded.getEndPos());
						currentGradientData.setRelativeDistance(decoded.getRelativeDistance());
						// Normalising runs last, after sections and all other fields are set. If
						// parsing fails, none of this runs, but the unchanged data is still saved
						// below.
						currentGradientData.normalizeSections();
					});
			
			// Save the updated data back to the trowel stack
			trowelData.save(stack);
		});
		// Marked handled at once; the queued work runs later on the server thread.
		ctx.setPacketHandled(true);
	}
}
