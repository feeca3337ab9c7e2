/*
 * Opens the palette and gradient menus for a trowel stack on the server. Both first find the exact
 * stack's inventory slot and silently give up if it is not there. They then open the menu with
 * that slot written into the opening buffer. Opening the gradient menu also clears any pending
 * point selection before the menu opens.
 */
package com.valdetia.mechtrowel.network;

import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.gui.GradientMenu;
import com.valdetia.mechtrowel.gui.PaletteMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class TrowelMenus {
    private TrowelMenus() {}

    /**
     * Always true, so the guard in openGradientGui never returns early.
     */
    public static boolean hasGradientScreen() {
        return true;
    }

    public static void openPaletteGui(ServerPlayer player, ItemStack stack) {
        int slot = TrowelPacketTarget.findSlot(player.getInventory(), stack);
        // For example, a stack not held in the inventory gives -1 and no menu.
        if (slot < 0) {
            return;
        }
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.translatable("gui.mechtrowel.palette");
            }

            @Override
            public AbstractContainerMenu createMenu(int windowId, Inventory inv,
                                                    Player menuPlayer) {
                // The server menu wraps the resolved stack instance itself, not a copy.
                return new PaletteMenu(windowId, inv, stack);
            }

        }, buf -> buf.writeInt(slot)); // read by ModRegistry.PALETTE_MENU as a 4-byte int
    }

    public static void openGradientGui(ServerPlayer player, ItemStack stack) {
        if (!hasGradientScreen()) {
            return;
        }
        int slot = TrowelPacketTarget.findSlot(player.getInventory(), stack);
        if (slot < 0) {
            return;
        }
        TrowelData data = TrowelData.getOrCreate(stack);
        // Resets only when a point selection is pending, and saves only in that case.
        if (data.getPointSelectionMode() != TrowelData.PointSelectionMode.NONE) {
            data.setPointSelectionMode(TrowelData.PointSelectionMode.NONE);
            data.save(stack);
            player.getInventory().setChanged();
        }
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.translatable("gui.mechtrowel.gradient");
            }

            @Override
            public AbstractContainerMenu createMenu(int windowId, Inventory inv,
                                                    Player menuPlayer) {
                return new GradientMenu(windowId, inv, slot, stack);
            }

        }, buf -> buf.writeVarInt(slot)); // read by GradientMenu as a VarInt
    }
}
