package com.valdetia.mechtrowel.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ShulkerBoxBlock;

/**
 * Inventory helpers for inserting items into and taking items from a player's inventory.
 */
public final class InventoryTransfer {

    private InventoryTransfer() {
    }

    /** Give an item to a player, dropping it if no space remains. */
    public static void giveOrDrop(Player player, ItemStack stack) {
        // Whatever insert could not place is dropped at the player.
        ItemStack remainder = insert(player, stack);

        if (!remainder.isEmpty()) {
            player.drop(remainder, false, Prediction.SERVER_ONLY);
        }
    }

    /**
     * Tries to add the entire stack to a player's inventory.
     * <p>
     * Performs multiple passes to fill partially filled slots first - and if possible, nested within nestable items.
     *
     * @return the unadded portion (empty if everything fit)
     */
    public static ItemStack insert(Player player, ItemStack itemStack) {
        ItemStack remainder = insertInternal(player, itemStack);
        // The inventory is marked changed even when nothing fit.
        player.getInventory().setChanged();
        return remainder;
    }

    private static ItemStack insertInternal(Player player, ItemStack itemStack) {
        if (itemStack.isEmpty()) {
            return ItemStack.EMPTY;
        }

        // The caller's stack is never modified. The returned remainder is a separate stack.
        ItemStack remaining = itemStack.copy();

        // Try to add to main inventory first (stackable items)
        remaining = addToMainInventory(player, remaining, true);
        if (remaining.isEmpty()) return ItemStack.EMPTY;

        // Try to add to nestable items in main inventory (stackable items)
        remaining = addToShulkerBoxes(player, remaining, true);
        if (remaining.isEmpty()) return ItemStack.EMPTY;

        // Try to add to modded nestable items (backpacks, bags, etc.) in main inventory (stackable items)
        remaining = addToModdedContainers(player, remaining, true);
        if (remaining.isEmpty()) return ItemStack.EMPTY;

        // Try to add to Curios containers (stackable items)
        if (PlatformUtil.isModLoaded("curios")) {
            remaining = addToCuriosContainers(player, remaining, true);
            if (remaining.isEmpty()) return ItemStack.EMPTY;
        }

        // Try to add to main inventory (empty slots)
        remaining = addToMainInventory(player, remaining, false);
        if (remaining.isEmpty()) return ItemStack.EMPTY;

        // Try to add to nestable items in main inventory (empty slots)
        remaining = addToShulkerBoxes(player, remaining, false);
        if (remaining.isEmpty()) return ItemStack.EMPTY;

        // Try to add to modded nestable items in main inventory (empty slots)
        remaining = addToModdedContainers(player, remaining, false);
        if (remaining.isEmpty()) return ItemStack.EMPTY;

        // Try to add to Curios containers (empty slots)
        if (PlatformUtil.isModLoaded("curios")) {
            remaining = addToCuriosContainers(player, remaining, false);
            if (remaining.isEmpty()) return ItemStack.EMPTY;
        }

        player.getInventory().setChanged();

        return remaining;
    }

    private static ItemStack addToMainInventory(Player player, ItemStack itemStack, boolean stackOnly) {
        Inventory inventory = player.getInventory();

        if (stackOnly) {
            // First pass: try to stack with existing items in main inventory
            for (int i = 0; i < Math.min(36, inventory.getContainerSize()); i++) {
                ItemStack existing = inventory.getItem(i);
                if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, itemStack)) {
                    // The smaller of both limits is used, so a stack is never grown past what
                    // either side allows.
                    int maxStackSize = Math.min(itemStack.getMaxStackSize(), existing.getMaxStackSize());
                    int canAdd = maxStackSize - existing.getCount();
                    if (canAdd > 0) {
                        int toAdd = Math.min(canAdd, itemStack.getCount());
                        existing.grow(toAdd);
                        itemStack.shrink(toAdd);
                        if (itemStack.isEmpty()) return ItemStack.EMPTY;
                    }
                }
            }
        } else {
            // Second pass: try to place into empty slots in main inventory
            for (int i = 0; i < Math.min(36, inventory.getContainerSize()); i++) {
                ItemStack existing = inventory.getItem(i);
                if (existing.isEmpty()) {
                    // Oversized input is split across empty slots: 100 items with a max stack size
                    // of 64 gives 64 in the first empty slot and 36 in the next.
                    int count = Math.min(itemStack.getCount(), itemStack.getMaxStackSize());
                    inventory.setItem(i, itemStack.copyWithCount(count));
                    itemStack.shrink(count);
                    if (itemStack.isEmpty()) return ItemStack.EMPTY;
                }
            }
        }

        return itemStack;
    }

    private static ItemStack addToShulkerBoxes(Player player, ItemStack itemStack, boolean stackOnly) {
        Inventory inventory = player.getInventory();

        // Unlike the main-inventory passes, this scans every slot, so shulker boxes in armor or
        // offhand slots are filled too.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack shulkerBox = inventory.getItem(i);
            if (!shulkerBox.isEmpty() &&
                    shulkerBox.getItem() instanceof BlockItem blockItem &&
                    blockItem.getBlock() instanceof ShulkerBoxBlock
            ) {
                itemStack = addToShulkerBox(shulkerBox, itemStack, stackOnly);
                if (itemStack.isEmpty()) return ItemStack.EMPTY;
            }
        }

        return itemStack;
    }

    static ItemStack addToShulkerBox(ItemStack shulkerBox, ItemStack itemStack, boolean stackOnly) {
        // Items that refuse nesting, such as shulker boxes themselves, are returned untouched.
        if (!itemStack.getItem().canFitInsideContainerItems()) {
            return itemStack;
        }

        List<ItemStack> items = ContainerStacks.read(shulkerBox, 27);
        boolean changed = false;

        for (int slot = 0; slot < 27 && !itemStack.isEmpty(); slot++) {
            ItemStack existing = items.get(slot);
            boolean eligible = stackOnly
                    ? !existing.isEmpty() && sameItem(existing, itemStack)
                    : existing.isEmpty();
            if (!eligible) continue;

            // In the empty-slot pass the existing count is 0, so up to a full stack is placed.
            // When stacking onto 60 of 64 with 10 incoming, 4 are added and 6 remain.
            int count = Math.min(itemStack.getCount(), itemStack.getMaxStackSize() - existing.getCount());
            if (count > 0) {
                items.set(slot, itemStack.copyWithCount(existing.getCount() + count));
                itemStack.shrink(count);
                changed = true;
            }
        }

        // Contents are edited in a read-out list, so they must be written back to the box. This is
        // skipped when nothing was placed.
        if (changed) {
            ContainerStacks.write(shulkerBox, items);
        }

        return itemStack;
    }

    public static boolean sameItem(ItemStack a, ItemStack b) {
        return ItemStack.isSameItemSameComponents(a, b);
    }

    /**
     * Withdraw the given stacks from the player's main inventory (slots 0-35 only).
     * All-or-nothing: if any stack cannot be covered, nothing is taken.
     *
     * @return {@code true} if the whole list was taken, {@code false} if not all items were available in main inventory.
     */
    public static boolean takeFromMain(Player player, List<ItemStack> requested) {
        Inventory inventory = player.getInventory();
        // Removal is planned on copies and committed only after every request is covered, so a
        // failure leaves the inventory untouched.
        List<ItemStack> planned = new ArrayList<>();
        for (int i = 0; i < Math.min(36, inventory.getContainerSize()); i++) {
            planned.add(inventory.getItem(i).copy());
        }
        for (ItemStack wanted : requested) {
            int remaining = wanted.getCount();
            // Requests draw from the same planned copies, so repeated requests add up. Two
            // requests of 10 against 15 available fail as a whole.
            for (ItemStack available : planned) {
                if (!available.isEmpty() && sameItem(available, wanted)) {
                    int count = Math.min(remaining, available.getCount());
                    available.shrink(count);
                    remaining -= count;
                }
                if (remaining == 0) break;
            }
            if (remaining > 0) {
                return false;
            }
        }
        // The planned counts go back into the slots' own stacks, so every other stack (the trowel
        // an open menu is bound to) stays the same instance.
        for (int i = 0; i < planned.size(); i++) {
            inventory.getItem(i).setCount(planned.get(i).getCount());
        }
        inventory.setChanged();
        return true;
    }

    // Mod compatibility

    private static ItemStack addToModdedContainers(Player player, ItemStack itemStack, boolean stackOnly) {
        Inventory inventory = player.getInventory();

        // Check main inventory for modded containers
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack container = inventory.getItem(i);
            if (!container.isEmpty() && isModdedContainer(container)) {
                itemStack = addToModdedContainer(container, itemStack, stackOnly);
                if (itemStack.isEmpty()) return ItemStack.EMPTY;
            }
        }

        // Check equipped armor for modded containers
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Only worn armor slots are searched, not the hands.
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
                ItemStack equipped = player.getItemBySlot(slot);
                if (!equipped.isEmpty() && isModdedContainer(equipped)) {
                    itemStack = addToModdedContainer(equipped, itemStack, stackOnly);
                    if (itemStack.isEmpty()) return ItemStack.EMPTY;
                }
            }
        }

        return itemStack;
    }

    private static ItemStack addToModdedContainer(ItemStack container, ItemStack itemStack, boolean stackOnly) {
        // Stub: modded containers are not supported, the stack is returned unchanged
        return itemStack;
    }

    private static ItemStack addToCuriosContainers(Player player, ItemStack itemStack, boolean stackOnly) {
        // Stub: Curios containers are not supported, the stack is returned unchanged
        return itemStack;
    }

    private static boolean isModdedContainer(ItemStack stack) {
        // Check for known mod containers like Sophisticated Backpacks
        if (PlatformUtil.isModLoaded("sophisticatedbackpacks")) {
            String itemClass = stack.getItem().getClass().getName();
            if (itemClass.contains("sophisticatedbackpacks")) {
                return true;
            }
        }
        
        // Generic check: look for items with "backpack", "bag", or similar in their names/classes
        String itemClass = stack.getItem().getClass().getName().toLowerCase();
        String itemId = stack.getItem().toString().toLowerCase();
        String registryName = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().toLowerCase();
        
        if (itemClass.contains("backpack") || itemClass.contains("bag") || itemClass.contains("pouch") ||
            itemId.contains("backpack") || itemId.contains("bag") || itemId.contains("pouch") ||
            registryName.contains("backpack") || registryName.contains("bag") || registryName.contains("pouch")) {
            // Name-based matches are not treated as containers without specific mod support
            return false;
        }
        
        return false;
    }
}
