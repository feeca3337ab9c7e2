package com.valdetia.mechtrowel.network;

import com.valdetia.mechtrowel.client.GradientMilestoneRenderer;
import com.valdetia.mechtrowel.registry.ModRegistry;
import com.valdetia.mechtrowel.util.GradientSelector;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent from server to client when a gradient milestone is reached.
 * Shows a milestone effect at the given position.
 */
public record GradientMilestonePacket(
    BlockPos pos,
    GradientSelector.MilestoneInfo.MilestoneType milestoneType
) implements CustomPacketPayload {

    public static final Type<GradientMilestonePacket> TYPE = new Type<>(ModRegistry.modLoc("gradient_milestone"));

    /**
     * Wire order is the position, then the milestone type.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GradientMilestonePacket> STREAM_CODEC = StreamCodec.of(
        (buf, packet) -> {
            buf.writeBlockPos(packet.pos);
            buf.writeEnum(packet.milestoneType);
        },
        buf -> new GradientMilestonePacket(buf.readBlockPos(),
            buf.readEnum(GradientSelector.MilestoneInfo.MilestoneType.class))
    );

    public static void handle(GradientMilestonePacket packet, IPayloadContext ctx) {
        // The effect is queued onto the client main thread, where the preview state lives.
        ctx.enqueueWork(() -> GradientMilestoneRenderer.queueMilestoneEffect(packet.pos));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
