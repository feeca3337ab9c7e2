/*
 * Client-to-server payload that replaces the gradient settings stored on a trowel. The codec
 * writes the slot as a var-int, followed by the gradient data. On receipt the handler runs on the
 * main thread, checks that the player still has a valid GradientMenu open for the same slot, and
 * resolves the trowel stack. It then copies each gradient field into the trowel's existing
 * GradientData, normalizes the sections and saves the data back onto the stack.
 */
package com.valdetia.mechtrowel.network;

import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.gui.GradientMenu;
import com.valdetia.mechtrowel.item.MechTrowelItem;

import java.util.ArrayList;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record GradientUpdatePacket(
        int trowelSlot,
        GradientData gradientData
) implements CustomPacketPayload {

    public static final Type<GradientUpdatePacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("mechtrowel", "gradient_update")
    );

    /**
     * The field order here fixes the wire order, slot first and gradient second, and the
     * constructor takes them in that order.
     */
    public static final StreamCodec<FriendlyByteBuf, GradientUpdatePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, GradientUpdatePacket::trowelSlot,
            GradientData.STREAM_CODEC, GradientUpdatePacket::gradientData,
            GradientUpdatePacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext context) {
        // The work is queued rather than run inline, so menu and stack access happens on the main
        // thread.
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player != null) {
                handleGradientUpdate(player);
            }
        });
    }

    private void handleGradientUpdate(Player player) {
        if (!(player.containerMenu instanceof GradientMenu gradientMenu)) {
            return;
        }

        // A stale packet for a different slot, or one arriving after the menu became invalid, is
        // dropped.
        if (gradientMenu.getTrowelSlot() != this.trowelSlot || !gradientMenu.stillValid(player)) {
            return;
        }

        // The target stack comes from TrowelPacketTarget rather than from trowelSlot, which only
        // serves to match the open menu.
        ItemStack stack = TrowelPacketTarget.resolve(player);
        if (!(stack.getItem() instanceof MechTrowelItem)) {
            return;
        }

        TrowelData trowelData = TrowelData.getOrCreate(stack);
        GradientData currentGradientData = trowelData.getGradientData();

        // Fields are copied into the stored GradientData instead of replacing it, and the sections
        // go into a fresh list so the trowel does not share the packet's list.
        currentGradientData.setSections(new ArrayList<>(gradientData.getSections()));
        currentGradientData.setAxis(gradientData.getAxis());
        currentGradientData.setPositionMode(gradientData.getPositionMode());
        currentGradientData.setStartPos(gradientData.getStartPos());
        currentGradientData.setEndPos(gradientData.getEndPos());
        currentGradientData.setRelativeDistance(gradientData.getRelativeDistance());
        // Normalizing happens after all fields are set, so it sees the final section list.
        currentGradientData.normalizeSections();

        // Without this save, changes to the TrowelData object would not reach the stack.
        trowelData.save(stack);
    }
}
