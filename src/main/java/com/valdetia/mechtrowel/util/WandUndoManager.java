/*
 * Keeps a short per-player undo history for wand placements on the server and reverts them on
 * request. recordAction drops placements that involve block entities or multi-block states, then
 * waits for PlacementTransaction to commit before storing the batch. undoLastAction works only on
 * the newest batch: it reverts each placement whose block is still exactly as recorded, taking
 * back the drop items and returning the consumed ones. All calls share one static map keyed by
 * player UUID.
 */
package com.valdetia.mechtrowel.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class WandUndoManager {
    /**
     * One block changed by the wand: its position, the states before and after, the items spent to
     * place it and the items the placement yielded. Both item lists hold copies, so later changes
     * to the caller's stacks do not alter the record.
     */
    public static final class BlockPlacement {
        public final BlockPos pos;
        public final BlockState originalState;
        public final BlockState placedState;
        private final List<ItemStack> consumed;
        private final List<ItemStack> drops;

        public BlockPlacement(BlockPos pos, BlockState originalState, BlockState placedState, List<ItemStack> consumed, List<ItemStack> drops) {
            this.pos = pos.immutable();
            this.originalState = originalState;
            this.placedState = placedState;
            this.consumed = consumed.stream().map(ItemStack::copy).toList();
            this.drops = drops.stream().map(ItemStack::copy).toList();
        }

        /**
         * Single-item form: a null or empty stack records no consumed items, and the drops list
         * starts empty.
         */
        public BlockPlacement(BlockPos pos, BlockState originalState, BlockState placedState, ItemStack consumed, CompoundTag blockEntityData) {
            this(pos, originalState, placedState, consumed == null || consumed.isEmpty() ? List.of() : List.of(consumed), List.of());
        }
    }

    /**
     * Once a player has more than three batches, the oldest ones are discarded.
     */
    private static final int MAX_UNDO_ACTIONS = 3;
    private static final Map<UUID, LinkedList<WandAction>> HISTORY = new HashMap<>();

    public static void recordAction(ServerPlayer player, List<BlockPlacement> placements) {
        List<BlockPlacement> safe = placements.stream()
            .filter(p -> !p.originalState.hasBlockEntity() && !p.placedState.hasBlockEntity())
            .filter(p -> !WorldEditSafety.isMultiBlock(p.originalState) && !WorldEditSafety.isMultiBlock(p.placedState))
            .toList();
        if (safe.size() != placements.size()) {
            PlacementTransaction.afterCommit(player, () -> PlatformUtil.sendClientMessage(
                player, Component.translatable("message.mechtrowel.wand_undo_excluded"), true));
        }
        if (safe.isEmpty()) {
            return;
        }
        Level level = player.level();
        PlacementTransaction.afterCommit(player, () -> {
            // If the position still holds the placed block, its current state replaces the
            // recorded one, so undo's exact state comparison still matches after any property
            // changes made during placement. Otherwise the original record is kept.
            List<BlockPlacement> accepted = safe.stream().map(p -> {
                BlockState actual = level.getBlockState(p.pos);
                return actual.is(p.placedState.getBlock()) ? new BlockPlacement(p.pos, p.originalState, actual, p.consumed, p.drops) : p;
            }).toList();
            LinkedList<WandAction> history = HISTORY.computeIfAbsent(player.getUUID(), key -> new LinkedList<>());
            history.addFirst(new WandAction(player, level, new ArrayList<>(accepted)));
            // The newest batch sits at the front, so recording a fourth batch pushes the first one
            // off the end.
            while (history.size() > MAX_UNDO_ACTIONS) {
                history.removeLast();
            }
        });
    }

    public static boolean undoLastAction(ServerPlayer player) {
        LinkedList<WandAction> history = HISTORY.get(player.getUUID());
        if (history == null || history.isEmpty()) {
            return false;
        }
        WandAction action = history.getFirst();
        // This is a reference comparison: a different ServerPlayer instance or a change of level
        // leaves the batch untouched and reports failure.
        if (action.player != player || action.level != player.level()) {
            return false;
        }
        boolean undone = false;
        // The loop walks backwards so that removing index i never shifts entries not yet visited.
        // A placement is reverted only if the player may edit there, the state still equals the
        // recorded placed state, no block entity exists, and the drop items could be taken from
        // the main inventory.
        for (int i = action.placements.size() - 1; i >= 0; i--) {
            BlockPlacement placement = action.placements.get(i);
            if (WorldEditSafety.mayEdit(action.level, placement.pos, player)
                && action.level.getBlockState(placement.pos).equals(placement.placedState)
                && action.level.getBlockEntity(placement.pos) == null
                && InventoryTransfer.takeFromMain(player, placement.drops)) {
                // If the restore fails after the drops were taken, they are handed back. On
                // success, the consumed items are refunded and the placement leaves the batch.
                if (!WorldEditSafety.restore(action.level, placement.pos, placement.originalState, player)) {
                    PlacementTransaction.refund(player, placement.drops);
                } else {
                    PlacementTransaction.refund(player, placement.consumed);
                    action.placements.remove(i);
                    undone = true;
                }
            }
        }
        // A partly undone batch stays at the front, so a later call retries its remaining
        // placements.
        if (action.placements.isEmpty()) {
            history.removeFirst();
        }
        if (history.isEmpty()) {
            HISTORY.remove(player.getUUID());
        }
        // The result is true if at least one placement was reverted.
        return undone;
    }

    public static int getUndoCount(UUID playerId) {
        LinkedList<WandAction> history = HISTORY.get(playerId);
        return history == null ? 0 : history.size();
    }

    public static void clearHistory(UUID playerId) {
        HISTORY.remove(playerId);
    }

    public static void clearAll() {
        HISTORY.clear();
    }

    private record WandAction(ServerPlayer player, Level level, List<BlockPlacement> placements) {
    }
}
