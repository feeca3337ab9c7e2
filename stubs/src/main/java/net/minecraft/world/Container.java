// Stand-in for Minecraft's Container: only what MechTrowel calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** A fixed number of item slots. */
public interface Container {
    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    /** Takes up to count items out of the slot. */
    ItemStack removeItem(int slot, int count);

    void setItem(int slot, ItemStack stack);

    void setChanged();

    default int getMaxStackSize() {
        return 99;
    }

    void clearContent();
}
