// Stand-in for Minecraft's Slot: only what MechTrowel calls.
package net.minecraft.world.inventory;

import java.util.Optional;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu: a view on one slot of a container, drawn at (x, y) in the screen. */
public class Slot {
    private final int slot;
    public final Container container;
    /** Position of this slot in its menu's slot list. */
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public boolean allowModification(Player player) {
        return mayPickup(player) && mayPlace(getItem());
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setByPlayer(ItemStack stack) {
        setByPlayer(stack, getItem());
    }

    public void setByPlayer(ItemStack newItem, ItemStack originalItem) {
        set(newItem);
    }

    public void setChanged() {
        container.setChanged();
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    public ItemStack remove(int count) {
        return container.removeItem(slot, count);
    }

    public void onTake(Player player, ItemStack stack) {
        setChanged();
    }

    /** Takes up to min(count, maxAmount) items out, if the player may. */
    public Optional<ItemStack> tryRemove(int count, int maxAmount, Player player) {
        if (!mayPickup(player)) {
            return Optional.empty();
        }
        if (!allowModification(player) && maxAmount < getItem().getCount()) {
            return Optional.empty();
        }
        ItemStack removed = remove(Math.min(count, maxAmount));
        if (removed.isEmpty()) {
            return Optional.empty();
        }
        if (getItem().isEmpty()) {
            setByPlayer(ItemStack.EMPTY, removed);
        }
        return Optional.of(removed);
    }

    public ItemStack safeTake(int count, int maxAmount, Player player) {
        Optional<ItemStack> removed = tryRemove(count, maxAmount, player);
        removed.ifPresent(stack -> onTake(player, stack));
        return removed.orElse(ItemStack.EMPTY);
    }

    public ItemStack safeInsert(ItemStack stack) {
        return safeInsert(stack, stack.getCount());
    }

    /** Moves up to count items of the stack into this slot; returns what is left of the stack. */
    public ItemStack safeInsert(ItemStack stack, int count) {
        if (stack.isEmpty() || !mayPlace(stack)) {
            return stack;
        }
        ItemStack current = getItem();
        int moved = Math.min(Math.min(count, stack.getCount()), getMaxStackSize(stack) - current.getCount());
        if (moved <= 0) {
            return stack;
        }
        if (current.isEmpty()) {
            setByPlayer(stack.split(moved));
        } else if (ItemStack.isSameItemSameComponents(current, stack)) {
            stack.shrink(moved);
            current.grow(moved);
            setByPlayer(current);
        }
        return stack;
    }
}
