package com.valdetia.mechtrowel.gui;

import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.valdetia.mechtrowel.registry.ModRegistry;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class RotationMenu extends AbstractContainerMenu {

    /**
     * The stack is read from this slot on every call rather than held, so changes to the trowel
     * are seen live.
     */
    private final int trowelSlot;
    private final Inventory playerInventory;
    private TrowelData trowelData;
    private CompoundTag lastKnownNBT;

    // Constructor that locates the trowel's slot from the given stack
    public RotationMenu(int windowId, Inventory playerInventory, ItemStack trowelStack) {
        super(ModRegistry.ROTATION_MENU.get(), windowId);
        this.playerInventory = playerInventory;
        this.trowelSlot = playerInventory.findSlotMatchingItem(trowelStack);

        // Initialize with player's current state
        this.trowelData = TrowelData.getOrCreate(getTrowelStack());
        // The snapshot is a separate copy, so later edits to the stack's custom data cannot change
        // what it is compared against.
        this.lastKnownNBT = getTrowelStack().getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().copy();
    }

    // Constructor that takes the trowel's inventory slot directly
    public RotationMenu(int windowId, Inventory playerInventory, int trowelSlot) {
        super(ModRegistry.ROTATION_MENU.get(), windowId);
        this.playerInventory = playerInventory;
        this.trowelSlot = trowelSlot;

        // Initialize with player's current state
        this.trowelData = TrowelData.getOrCreate(getTrowelStack());
        this.lastKnownNBT = getTrowelStack().getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().copy();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // No item slots to move.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // This GUI is valid as long as the trowel slot still holds a trowel.
        return this.getTrowelStack().getItem() instanceof MechTrowelItem;
    }

    public TrowelData getTrowelData() {
        ItemStack currentStack = getTrowelStack();
        // This is checked against the snapshot below; an equal tag means the cached data is reused
        // instead of rebuilt on each call.
        CompoundTag currentNBT = currentStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

        // Only recreate if the NBT actually changed
        if (trowelData == null || !currentNBT.equals(lastKnownNBT)) {
            trowelData = TrowelData.getOrCreate(currentStack);
            // Copied so the stored snapshot does not share state with the tag just read.
            lastKnownNBT = currentNBT.copy();
        }

        return trowelData;
    }

    public ItemStack getTrowelStack() {
        return playerInventory.getItem(trowelSlot);
    }
}
