package com.valdetia.mechtrowel.network;

import com.valdetia.mechtrowel.gui.GradientMenu;
import com.valdetia.mechtrowel.gui.PaletteMenu;
import com.valdetia.mechtrowel.item.MechTrowelItem;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Resolves the trowel stack a trowel packet acts on and locates its inventory slot.
 */
public final class TrowelPacketTarget {
    private TrowelPacketTarget() {}

    /**
     * Finds the player's trowel, whether inside an open trowel screen or in a hand. Returns {@link ItemStack#EMPTY} if none.
     */
    public static ItemStack resolve(Player player) {
        // An open trowel menu takes precedence over the hands. If that menu is no longer valid,
        // EMPTY is returned without falling back to the hands.
        if (player.containerMenu instanceof PaletteMenu menu) {
            return menu.stillValid(player) ? menu.getTrowelStack() : ItemStack.EMPTY;
        }
        if (player.containerMenu instanceof GradientMenu menu) {
            return menu.stillValid(player) ? menu.getTrowelStack() : ItemStack.EMPTY;
        }
        // Main hand is checked before offhand.
        ItemStack main = player.getMainHandItem();
        if (main.getItem() instanceof MechTrowelItem) {
            return main;
        }
        ItemStack off = player.getOffhandItem();
        return off.getItem() instanceof MechTrowelItem ? off : ItemStack.EMPTY;
    }

    /**
     * Finds the inventory slot currently holding the exact stack instance.
     */
    public static int findSlot(Inventory inventory, ItemStack stack) {
        // Empty stacks never match, so -1 is returned.
        if (stack.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            // Identity, not content equality: a copy with identical contents is not found.
            if (inventory.getItem(i) == stack) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the item in the requested inventory slot, or the player's main hand when the slot is invalid.
     */
    public static ItemStack itemInSlotOrMainHand(Inventory inventory, int slot) {
        // A negative or too-large slot falls back to the main-hand item.
        return (slot >= 0 && slot < inventory.getContainerSize())
                ? inventory.getItem(slot)
                : inventory.player.getMainHandItem();
    }
}
