package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.data.TrowelData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Per-thread transaction frames for trowel placement side effects.
 *
 * <p>Items consumed inside a frame are refunded if the operation is rejected; registered
 * commit actions run only when the operation is accepted.</p>
 */
public final class PlacementTransaction {
    /**
     * Frames form a per-thread stack, so begin and finish must pair up in last-in, first-out
     * order.
     */
    private static final ThreadLocal<ArrayDeque<Frame>> FRAMES = ThreadLocal.withInitial(ArrayDeque::new);

    private PlacementTransaction() {}

    public static void begin(Player player) {
        begin(player, true);
    }

    public static void begin(Player player, boolean trowel) {
        FRAMES.get().push(new Frame(player, trowel));
    }

    public static void finish(boolean accepted) {
        ArrayDeque<Frame> frames = FRAMES.get();
        // A finish with no matching begin does nothing.
        if (frames.isEmpty()) return;
        Frame frame = frames.pop();
        // The ThreadLocal is dropped once the stack is empty, so no deque stays attached to the
        // thread.
        if (frames.isEmpty()) FRAMES.remove();

        if (accepted) {
            for (Runnable action : frame.commits) action.run();
        } else {
            // On rejection the commit actions are discarded and only the consumed items are
            // returned.
            refund(frame.player, frame.consumed);
        }
    }

    public static void clear() {
        FRAMES.remove();
    }

    public static void afterCommit(Player player, Runnable action) {
        Frame frame = current(player);
        // Outside a matching trowel frame the action runs at once instead of being deferred.
        if (frame == null) action.run();
        else frame.commits.add(action);
    }

    public static void recordConsumption(Player player, ItemStack actual) {
        Frame frame = current(player);
        // A copy is stored so later changes to the caller's stack do not alter the refund.
        if (frame != null && !actual.isEmpty()) frame.consumed.add(actual.copy());
    }

    /**
     * Extracts the full requested amount from the player's inventory. If any extraction fails,
     * everything taken so far is refunded and null is returned. Creative players get an empty list.
     */
    public static List<ItemStack> reserve(Player player, Block block, int count, TrowelData data) {
        List<ItemStack> actual = new ArrayList<>();
        // Creative returns an empty list, never null; null always means the extraction failed and
        // was undone.
        if (player.isCreative()) return actual;
        for (int i = 0; i < count; i++) {
            ItemStack extracted = InventorySearchHelper.extractBlockWithVariantFallback(player, block, data);
            if (extracted.isEmpty()) {
                refund(player, actual);
                return null;
            }
            actual.add(extracted.copy());
        }
        return actual;
    }

    public static void refund(Player player, List<ItemStack> items) {
        for (ItemStack stack : items) InventoryTransfer.giveOrDrop(player, stack);
    }

    private static Frame current(Player player) {
        Frame frame = FRAMES.get().peek();
        // Only the innermost frame is used, and only if it is a trowel frame for the same player
        // object.
        return frame != null && frame.trowel && frame.player == player ? frame : null;
    }

    private static final class Frame {
        final Player player;
        final boolean trowel;
        final List<ItemStack> consumed = new ArrayList<>();
        final List<Runnable> commits = new ArrayList<>();
        Frame(Player player, boolean trowel) {
            this.player = player;
            this.trowel = trowel;
        }
    }
}
