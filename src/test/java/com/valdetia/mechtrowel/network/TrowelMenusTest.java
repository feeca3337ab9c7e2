/*
 * Checks that menus opened from the server bind to the trowel's own slot even when it sits in the
 * offhand. It also checks that ghost slots in the palette menu add and remove palette entries.
 * Each add or remove keeps the active palette's weights summing to 100 and consumes no items.
 */
package com.valdetia.mechtrowel.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.valdetia.mechtrowel.HostTest;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.gui.GradientMenu;
import com.valdetia.mechtrowel.gui.PaletteMenu;

import java.util.List;

import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Job 2: the menus opened from the server bind the client to the same slot; ghost slots edit the palette. */
class TrowelMenusTest extends HostTest {

    /**
     * Rounds each weight to an int, so the sum-to-100 checks tolerate float rounding.
     */
    private List<Integer> weights(ItemStack trowel) {
        PaletteData palette = TrowelData.getOrCreate(trowel).getActivePalette();
        return palette.getBlocks().stream().map(b -> Math.round(b.getWeight())).toList();
    }

    @Test
    void menusOpenOnTheTrowelSlotAndGhostSlotsRebalance() {
        // The trowel in the offhand (slot 40), something else in the main hand: the client must not
        // fall back to the main hand.
        run("give mechtrowel:mech_trowel 1 40", "give minecraft:cobblestone 64 0");
        ItemStack trowel = host.player.getInventory().getItem(40);
        PacketSender.sendTrowelPacket(TrowelPacket.Action.OPEN_PALETTE_GUI, 0, null);
        PaletteMenu menu = (PaletteMenu) host.player.containerMenu;
        // The menu must hold the very stack in slot 40, not a copy and not the main-hand item.
        assertSame(trowel, menu.getTrowelStack());
        int before = TrowelData.getOrCreate(trowel).getActivePalette().getBlocks().size();

        // Clicking menu slot 20 with button 0 while carrying dirt adds dirt as a palette entry.
        // Emptying the carried stack afterwards keeps the dirt out of the later steps.
        menu.setCarried(new ItemStack(net.minecraft.world.level.block.Blocks.DIRT.asItem()));
        menu.clicked(20, 0, ContainerInput.PICKUP, host.player);
        menu.setCarried(ItemStack.EMPTY);
        // Menu index paletteSlots + 27 is hotbar slot 0. It comes after the palette slots and the
        // 27 main inventory slots. Shift-moving the cobblestone adds it as an entry.
        menu.quickMoveStack(host.player, menu.paletteSlots + 27); // hotbar slot 0: cobblestone
        assertEquals(before + 2, weights(trowel).size());
        assertEquals(100, weights(trowel).stream().mapToInt(Integer::intValue).sum());
        // The cobblestone count is still 64, so adding an entry through a ghost slot takes nothing
        // from the inventory.
        assertEquals(64, host.player.getInventory().getItem(0).getCount());

        // Button 1 on the same slot removes one entry. The remaining weights are rebalanced back
        // to a total of 100.
        menu.clicked(20, 1, ContainerInput.PICKUP, host.player);
        assertEquals(before + 1, weights(trowel).size());
        assertEquals(100, weights(trowel).stream().mapToInt(Integer::intValue).sum());

        PacketSender.sendTrowelPacket(TrowelPacket.Action.OPEN_GRADIENT_GUI, 0, null);
        GradientMenu gradient = (GradientMenu) host.player.containerMenu;
        assertEquals(40, gradient.getTrowelSlot());
        assertSame(trowel, gradient.getTrowelStack());
    }
}
