// Stand-in for Traveler's Backpack's BackpackWrapper: only the members MechTrowel looks up.
package com.tiviacz.travelersbackpack.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import standin.StoredItems;

/**
 * A backpack stack's inventories: 27 storage slots and 2 tool slots, kept in its custom data
 * under "Storage" and "Tools" (see {@link StoredItems}). Changes are written to the stack at once;
 * saveHandler writes both again.
 */
public class BackpackWrapper {
    private final Handler storage;
    private final Handler tools;
    private final Runnable saveHandler;

    private BackpackWrapper(ItemStack backpack) {
        storage = new Handler(backpack, "Storage", 27);
        tools = new Handler(backpack, "Tools", 2);
        saveHandler = () -> {
            storage.save();
            tools.save();
        };
    }

    public static BackpackWrapper fromStack(ItemStack backpack) {
        return new BackpackWrapper(backpack);
    }

    public Handler getStorage() {
        return storage;
    }

    public Handler getTools() {
        return tools;
    }

    /** Slotted item storage backed by the backpack stack. */
    public static class Handler {
        private final ItemStack backpack;
        private final String key;
        private final NonNullList<ItemStack> items;

        Handler(ItemStack backpack, String key, int size) {
            this.backpack = backpack;
            this.key = key;
            this.items = StoredItems.read(backpack, key, size);
        }

        public int getSlots() {
            return items.size();
        }

        public ItemStack getStackInSlot(int slot) {
            return items.get(slot);
        }

        public void setStackInSlot(int slot, ItemStack stack) {
            items.set(slot, stack);
            save();
        }

        void save() {
            StoredItems.write(backpack, key, items);
        }
    }
}
