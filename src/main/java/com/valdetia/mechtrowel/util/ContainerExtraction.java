package com.valdetia.mechtrowel.util;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Extracts a single item from one slot of a container item, either directly
 * or from a shulker box stored in that slot.
 */
final class ContainerExtraction {
    private ContainerExtraction() {}

    static ItemStack extract(ItemStack boxStack, int slot, ItemStack filterStack, boolean includeShulkerBoxes) {
        // A null stack or negative slot returns EMPTY without touching anything.
        if (boxStack == null || slot < 0) return ItemStack.EMPTY;
        if (boxStack.has(DataComponents.CONTAINER)) {
            if (!includeShulkerBoxes) {
                // Flat path: take one item straight from the slot. The component is read as at
                // most 256 slots.
                return ContainerStacks.extract(boxStack, slot, filterStack, 256);
            }
            // Guards the list index, since read always returns exactly 256 entries.
            if (slot >= 256) return ItemStack.EMPTY;
            NonNullList<ItemStack> items = ContainerStacks.read(boxStack, 256);
            // extractNested edits the box in the list in place, so writing the list back saves the
            // reduced box contents.
            ItemStack extracted = extractNested(items.get(slot), filterStack);
            if (!extracted.isEmpty()) ContainerStacks.write(boxStack, items);
            return extracted;
        }

        // Items without a CONTAINER component go through the item handler capability instead.
        IItemHandler storage = boxStack.getCapability(Capabilities.ItemHandler.ITEM);
        if (storage == null || slot >= storage.getSlots()) return ItemStack.EMPTY;

        ItemStack originalStack = storage.getStackInSlot(slot);
        if (originalStack.isEmpty()) return ItemStack.EMPTY;
        // Only the copy is edited, so the handler still holds the stored box when it is
        // extracted.
        ItemStack mutableStack = originalStack.copy();
        ItemStack result = includeShulkerBoxes
                ? extractNested(mutableStack, filterStack)
                : matches(originalStack, filterStack)
                ? originalStack.copyWithCount(1)
                : ItemStack.EMPTY;
        if (result.isEmpty()) return ItemStack.EMPTY;

        // Swap the stored box for its updated copy. If the extract moves anything other than
        // exactly 1, nothing is changed; a refused insert puts the original box back.
        if (storage.extractItem(slot, 1, true).getCount() != 1) return ItemStack.EMPTY;
        ItemStack original = storage.extractItem(slot, 1, false);
        if (includeShulkerBoxes && !storage.insertItem(slot, mutableStack, false).isEmpty()) {
            storage.insertItem(slot, original, false);
            return ItemStack.EMPTY;
        }
        return result;
    }

    private static boolean matches(ItemStack stack, ItemStack filterStack) {
        // Stacks for which carriesData is true are never taken.
        return !stack.isEmpty()
                && !ItemStackDataHelper.carriesData(stack)
                && InventoryTransfer.sameItem(stack, filterStack);
    }

    private static ItemStack extractNested(ItemStack boxStack, ItemStack filterStack) {
        // Only a single box is opened; changing the contents of a stack would change every box in
        // it.
        if (boxStack.getCount() != 1
                || !(boxStack.getItem() instanceof BlockItem blockItem)
                || !(blockItem.getBlock() instanceof ShulkerBoxBlock)) return ItemStack.EMPTY;
        NonNullList<ItemStack> items = ContainerStacks.read(boxStack, 27);
        for (int i = 0; i < items.size(); i++) {
            if (!matches(items.get(i), filterStack)) continue;
            // split(1) shrinks the list entry, and the write stores that. The first matching slot
            // wins.
            ItemStack extracted = items.get(i).split(1);
            ContainerStacks.write(boxStack, items);
            return extracted;
        }
        return ItemStack.EMPTY;
    }
}
