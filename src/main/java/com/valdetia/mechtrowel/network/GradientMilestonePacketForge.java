package com.valdetia.mechtrowel.network;

import com.valdetia.mechtrowel.util.GradientSelector;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Forge packet sent from server to client when a gradient milestone is reached.
 * Spawns a particle burst at the given position.
 */
public class GradientMilestonePacketForge {
	private final BlockPos pos;
	private final GradientSelector.MilestoneInfo.MilestoneType milestoneType;
	
	public GradientMilestonePacketForge(BlockPos pos, GradientSelector.MilestoneInfo.MilestoneType milestoneType) {
		this.pos = pos;
		this.milestoneType = milestoneType;
	}
	
	/**
	 * decode must read fields in the order written here: position, then milestone type.
	 */
	public static void encode(GradientMilestonePacketForge packet, FriendlyByteBuf buf) {
		buf.m_130064_(packet.pos);
		buf.m_130068_(packet.milestoneType);
	}
	
	public static GradientMilestonePacketForge decode(FriendlyByteBuf buf) {
		BlockPos pos = buf.m_130135_();
		GradientSelector.MilestoneInfo.MilestoneType type =
			buf.m_130066_(GradientSelector.MilestoneInfo.MilestoneType.class);
		return new GradientMilestonePacketForge(pos, type);
	}
	
	public static void handle(GradientMilestonePacketForge packet, Supplier<NetworkEvent.Context> ctxSupplier) {
		NetworkEvent.Context ctx = ctxSupplier.get();
		// The burst is queued onto the client main thread, since network handlers do not run there
		// and particles must be added there.
		ctx.enqueueWork(() -> {
			// Add particle effect at the milestone position
			Minecraft mc = Minecraft.m_91087_();
			// When f_91073_ is null there is nowhere to show the burst, so the packet does
			// nothing.
			if (mc.f_91073_ != null) {
				// Create particles at the milestone marker position
				double x = packet.pos.m_123341_() + 0.5;
				double y = packet.pos.m_123342_() + 0.5;
				double z = packet.pos.m_123343_() + 0.5;
				
				// Create a burst of particles
				for (int i = 0; i < 20; i++) {
					// Velocity is a tenth of each offset, so particles drift outward away from the
					// centre.
					double offsetX = (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.8;
					double offsetY = (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.8;
					double offsetZ = (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.8;
					
					mc.f_91073_.m_7106_(
							ParticleTypes.f_123809_,
							x + offsetX,
							y + offsetY,
							z + offsetZ,
							offsetX * 0.1,
							offsetY * 0.1,
							offsetZ * 0.1
					);
				}
				
				// Add a smaller, motionless burst of a second particle type
				for (int i = 0; i < 10; i++) {
					// A tighter spread (0.6 instead of 0.8) and zero velocity keep these particles
					// in place.
					double offsetX = (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.6;
					double offsetY = (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.6;
					double offsetZ = (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.6;
					
					mc.f_91073_.m_7106_(
							ParticleTypes.f_123810_,
							x + offsetX,
							y + offsetY,
							z + offsetZ,
							0, 0, 0
					);
				}
			}
		});
		// Marked handled at once; the queued work runs later.
		ctx.setPacketHandled(true);
	}
}
