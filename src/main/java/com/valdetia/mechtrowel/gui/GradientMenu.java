package com.valdetia.mechtrowel.gui;

import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.valdetia.mechtrowel.network.TrowelPacketTarget;
import com.valdetia.mechtrowel.registry.ModRegistry;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Container menu for editing gradients.
 */
public class GradientMenu extends AbstractContainerMenu {
    
    private final ItemStack trowelStack;
    private final int trowelSlot;
    private GradientData gradientData;
    private TrowelData trowelData;
    private final Player player;
    
    // Client constructor (from network)
    public GradientMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // The server must write exactly one var-int, the trowel slot index, when it opens this
        // menu.
        this(containerId, playerInventory, extraData.readVarInt());
    }
    
    /**
     * Load a trowel from a slot in the player's inventory.
     */
    private GradientMenu(int containerId, Inventory playerInventory, int trowelSlot) {
        // The client finds its own trowel stack from the slot index it was sent.
        this(containerId, playerInventory, trowelSlot, TrowelPacketTarget.itemInSlotOrMainHand(playerInventory, trowelSlot));
    }
    
    /**
     * Constructor with an already resolved trowel stack.
     */
    public GradientMenu(int containerId, Inventory playerInventory, int trowelSlot, ItemStack trowelStack) {
        super(ModRegistry.GRADIENT_MENU_TYPE.get(), containerId);
        this.trowelSlot = trowelSlot;
        this.trowelStack = trowelStack;
        // Both data objects are read once here. A different stack put in the slot later is not
        // picked up.
        this.trowelData = TrowelData.getOrCreate(trowelStack);
        this.gradientData = this.trowelData.getGradientData();
        this.player = playerInventory.player;
    }
    
    @Override
    public boolean stillValid(Player player) {
        // The range check comes first so getItem never gets an out-of-range index.
        if (this.trowelSlot < 0 || this.trowelSlot >= player.getInventory().getContainerSize()) {
            return false;
        }
        ItemStack currentStack = player.getInventory().getItem(this.trowelSlot);
        if (!(currentStack.getItem() instanceof MechTrowelItem)) {
            return false;
        }
        if (player instanceof ServerPlayer) {
            // This is an identity check on the server. Replacing the stack object in the slot,
            // even with an equal stack, closes the menu. The client only checks the item type.
            return currentStack == this.trowelStack;
        }
        return true;
    }
    
    /**
     * The menu has no slots, so shift-click never moves anything.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // No slots in this menu
        return ItemStack.EMPTY;
    }
    
    /**
     * Get the gradient data being edited.
     */
    public GradientData getGradientData() {
        return gradientData;
    }
    
    /**
     * Get the trowel data.
     */
    public TrowelData getTrowelData() {
        return trowelData;
    }
    
    /**
     * Get the trowel slot index in the player's inventory.
     */
    public int getTrowelSlot() {
        return trowelSlot;
    }
    
    /**
     * Get the trowel stack this menu is editing.
     */
    public ItemStack getTrowelStack() {
        return trowelStack;
    }
    
}
