// Stand-in for NeoForge's IItemHandler: only what MechTrowel calls.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

/** Slotted item storage, such as a container item's inventory. */
public interface IItemHandler {
    int getSlots();

    /** The stack in the slot; callers must not change it. */
    ItemStack getStackInSlot(int slot);

    /** Takes up to amount items from the slot (only reports when simulate); returns what was taken. */
    ItemStack extractItem(int slot, int amount, boolean simulate);

    /** Puts the stack into the slot (only reports when simulate); returns what did not fit. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);
}
