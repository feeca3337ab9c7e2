// Stand-in for Minecraft's Inventory: only what MechTrowel calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * A player's inventory: slots 0-8 hotbar, 9-35 main, 36-39 armour (feet, legs, chest, head),
 * 40 offhand. The selected hotbar slot is the main hand.
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private static final int SELECTION_SIZE = 9;

    public final Player player;
    private final List<ItemStack> slots = new ArrayList<>();
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        for (int i = 0; i < 41; i++) {
            slots.add(ItemStack.EMPTY);
        }
    }

    public static int getSelectionSize() {
        return SELECTION_SIZE;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < SELECTION_SIZE;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (!isHotbarSlot(slot)) {
            throw new IllegalArgumentException("Invalid selected slot " + slot);
        }
        this.selected = slot;
    }

    @Override
    public int getContainerSize() {
        return slots.size();
    }

    @Override
    public boolean isEmpty() {
        return slots.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < slots.size() ? slots.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        slots.set(slot, stack);
        setChanged();
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || count <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = stack.split(count);
        if (stack.isEmpty()) {
            slots.set(slot, ItemStack.EMPTY);
        }
        setChanged();
        return taken;
    }

    /**
     * This does nothing here, whereas the game's Inventory counts each change.
     */
    @Override
    public void setChanged() {
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < slots.size(); i++) {
            slots.set(i, ItemStack.EMPTY);
        }
        setChanged();
    }

    /** First main-inventory slot holding the same item and components, or -1. */
    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            ItemStack here = slots.get(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the stack to the main inventory, topping up matching stacks (selected slot and
     * offhand first) and then empty slots. The stack shrinks by what was added; true when all fit.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        List<Integer> order = new ArrayList<>();
        order.add(selected);
        order.add(SLOT_OFFHAND);
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            order.add(i);
        }
        for (int i : order) {
            ItemStack here = slots.get(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                int room = Math.min(here.getMaxStackSize(), getMaxStackSize()) - here.getCount();
                int moved = Math.min(room, stack.getCount());
                if (moved > 0) {
                    here.grow(moved);
                    stack.shrink(moved);
                }
            }
            if (stack.isEmpty()) {
                setChanged();
                return true;
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (slots.get(i).isEmpty()) {
                slots.set(i, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
            }
        }
        setChanged();
        // Creative players get no special case here, where the game empties a stack that found no
        // room and reports success.
        return stack.isEmpty();
    }

    /** Adds the stack to the inventory and drops what does not fit. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) {
            player.drop(stack.copy(), false, Prediction.SERVER_ONLY);
            stack.setCount(0);
        }
    }
}
