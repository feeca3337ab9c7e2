/*
 * Carries every trowel action from client to server in one payload. An Action constant selects the
 * operation, while an int and a CompoundTag carry its arguments. handle queues the work, then
 * passes the fields to TrowelActions.handle for a server player.
 */
package com.valdetia.mechtrowel.network;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.registry.ModRegistry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Unified packet for trowel actions handled on the server.
 */
public record TrowelPacket(
    Action action,
    int intData,
    CompoundTag nbtData
) implements CustomPacketPayload {

    public static final Type<TrowelPacket> TYPE = new Type<>(ModRegistry.modLoc("trowel_packet"));

    /**
     * The wire order is the enum, then a 4-byte int, then NBT. Writer and reader must keep this
     * same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TrowelPacket> STREAM_CODEC = StreamCodec.composite(
        StreamCodec.of(
            (buf, value) -> buf.writeEnum(value),
            buf -> buf.readEnum(Action.class)
        ), TrowelPacket::action,
        StreamCodec.of(
            (buf, value) -> buf.writeInt(value),
            buf -> buf.readInt()
        ), TrowelPacket::intData,
        StreamCodec.of(
            (buf, value) -> buf.writeNbt(value != null ? value : new CompoundTag()),
            buf -> {
                // A missing tag decodes as an empty one, and the writer likewise substitutes an
                // empty tag for null. As a result, nbtData is never null after decoding.
                CompoundTag tag = buf.readNbt();
                return tag != null ? tag : new CompoundTag();
            }
        ), TrowelPacket::nbtData,
        TrowelPacket::new
    );

    /**
     * writeEnum sends the ordinal, so reordering or inserting constants changes which action a
     * mismatched peer runs. New actions belong at the end.
     */
    public enum Action {
        SAVE_PALETTE,
        CREATE_PALETTE,
        DELETE_PALETTE,
        RENAME_PALETTE,
        SWITCH_PALETTE,
        SAVE_ROTATION,
        TOGGLE_GRADIENT,
        CYCLE_PALETTE,
        TOGGLE_BUILD_MODE,
        TOGGLE_REPLACE,
        TOGGLE_CHIPPED,
        OPEN_PALETTE_GUI,
        OPEN_GRADIENT_GUI,
        UPDATE_COPYCAT_CONFIG,
        UPDATE_FRAMED_CONFIG,
        UPDATE_BLOCK_ROTATION_CONFIG,
        UNDO_WAND,
        SET_GRADIENT_START_POINT,
        SET_GRADIENT_END_POINT,
        CONFIRM_GRADIENT,
        UNCONFIRM_GRADIENT,
        UPDATE_GHOST_SLOT,
        TOGGLE_CAPACITY,
        TOGGLE_REACH,
        TOGGLE_AE2,
        TOGGLE_RS,
        IMPORT_PALETTE,
        SWITCH_TO_LAST_MODE,
        CYCLE_PLACEMENT_RESTRICTION,
        COPY_STATE,
    }

    public static void handle(TrowelPacket packet, IPayloadContext ctx) {
        // enqueueWork moves the handling onto the main game thread, so TrowelActions does not
        // touch world state from the network thread.
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // Any player that is not a ServerPlayer only logs a warning, and nothing runs.
            if (player instanceof ServerPlayer serverPlayer) {
                TrowelActions.handle(serverPlayer, packet.action, packet.intData, packet.nbtData);
            } else {
                MechTrowel.LOGGER.warn("TrowelPacket received on wrong side or invalid player");
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
