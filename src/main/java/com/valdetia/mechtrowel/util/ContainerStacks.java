/*
 * Reads and writes an item's CONTAINER data component as a fixed-size list of stacks. read starts
 * from a list of EMPTY stacks and copies any stored contents in. Callers edit that list and pass
 * it to write, since edits are not stored on the item until write replaces the component.
 */
package com.valdetia.mechtrowel.util;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/** Shared read/write helpers for vanilla item container components. */
public final class ContainerStacks {
    private ContainerStacks() {}

    public static NonNullList<ItemStack> read(ItemStack boxStack, int size) {
        NonNullList<ItemStack> items = NonNullList.withSize(size, ItemStack.EMPTY);
        ItemContainerContents contents = boxStack.get(DataComponents.CONTAINER);
        if (contents != null) contents.copyInto(items);
        return items;
    }

    public static void write(ItemStack boxStack, List<ItemStack> items) {
        boxStack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
    }

    public static ItemStack extract(ItemStack boxStack, int slot, ItemStack filterStack, int size) {
        if (slot < 0 || slot >= size) return ItemStack.EMPTY;
        NonNullList<ItemStack> items = read(boxStack, size);
        ItemStack stack = items.get(slot);
        if (stack.isEmpty() || !InventoryTransfer.sameItem(stack, filterStack)) return ItemStack.EMPTY;
        // split(1) removes one item from the list's stack, so the write below stores the slot one
        // smaller, or empty when it held only one.
        ItemStack result = stack.split(1);
        write(boxStack, items);
        return result;
    }
}
