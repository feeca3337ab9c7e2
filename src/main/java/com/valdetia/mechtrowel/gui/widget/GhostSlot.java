/*
 * Holds a one-item copy of a block item that carries no extra data, acting as a marker rather than
 * storage. Inserting copies the offered stack into the slot and leaves the original untouched,
 * while any attempt to take from it clears the slot and yields nothing. mayPlace rejects empty
 * stacks, non-block items and stacks that carry data.
 */
package com.valdetia.mechtrowel.gui.widget;

import com.valdetia.mechtrowel.util.ItemStackDataHelper;

import java.util.Optional;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

/** Ghost slot that holds a single display copy of a block item and never hands items out. */
public class GhostSlot extends Slot {
    public GhostSlot(Container container, int index, int x, int y) { super(container, index, x, y); }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof BlockItem && !ItemStackDataHelper.carriesData(stack);
    }
    /**
     * Pickup is refused, and the removal paths below clear the slot and return an empty stack, so
     * no item ever leaves it.
     */
    public boolean mayPickup(Player player) { return false; }
    public ItemStack remove(int count) { this.set(ItemStack.EMPTY); return ItemStack.EMPTY; }
    public void onTake(Player player, ItemStack stack) { this.set(ItemStack.EMPTY); }

    public void setByPlayer(ItemStack newItem, ItemStack originalItem) {
        if (!newItem.isEmpty() && this.mayPlace(newItem)) {
            // A copy trimmed to count 1 is stored, so the player's stack is not consumed; an
            // invalid stack leaves the current contents in place.
            ItemStack ghostStack = newItem.copy();
            ghostStack.setCount(1);
            this.set(ghostStack);
        }
    }

    public ItemStack safeInsert(ItemStack stack, int count) {
        if (!stack.isEmpty() && this.mayPlace(stack)) {
            ItemStack ghostStack = stack.copy();
            ghostStack.setCount(1);
            this.set(ghostStack);
        }
        // Returns the offered stack unchanged, so the caller keeps every item it tried to insert.
        return stack;
    }

    public ItemStack safeTake(int amount, int maxAmount, Player player) { this.set(ItemStack.EMPTY); return ItemStack.EMPTY; }
    /**
     * Yields nothing even though safeTake clears the slot.
     */
    public Optional<ItemStack> tryRemove(int amount, int maxAmount, Player player) { return Optional.empty(); }

    /**
     * Both overloads cap the slot at one item, matching the single copy it stores.
     */
    @Override public int getMaxStackSize() { return 1; }
    @Override public int getMaxStackSize(ItemStack stack) { return 1; }
    @Override public boolean allowModification(Player player) { return true; }
}
