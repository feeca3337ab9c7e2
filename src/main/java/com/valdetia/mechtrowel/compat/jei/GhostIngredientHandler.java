package com.valdetia.mechtrowel.compat.jei;

import com.valdetia.mechtrowel.gui.PaletteMenu;
import com.valdetia.mechtrowel.gui.PaletteScreen;
import com.valdetia.mechtrowel.gui.widget.GhostSlot;
import com.valdetia.mechtrowel.network.PacketSender;
import com.valdetia.mechtrowel.network.TrowelPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

/**
 * Unified handler for drag-and-drop ghost ingredients in the Mech Trowel GUI.
 *
 * This class consolidates the ghost ingredient logic for both palette slots
 * and the icon slot.
 */
public class GhostIngredientHandler {
    
    /**
     * Get all ghost ingredient targets for the Mech Trowel GUI.
     * 
     * @param gui The palette screen
     * @param ingredient The ingredient being dragged
     * @param doStart Whether we're starting the drag
     * @return List of valid targets
     */
    public List<Object> getTargets(PaletteScreen gui, Object ingredient, boolean doStart) {
        List<Object> targets = new ArrayList<>();
        
        // Only handle ItemStack ingredients
        if (!(ingredient instanceof ItemStack itemStack)) {
            return targets;
        }
        
        // Only allow BlockItems
        if (!(itemStack.getItem() instanceof BlockItem)) {
            return targets;
        }
        
        // Add all ghost slots as targets
        PaletteMenu menu = gui.getMenu();
        // The index into menu.slots is sent to the server as slotIndex, so it must match the
        // server's slot order.
        for (int i = 0; i < menu.slots.size(); i++) {
            Slot slot = menu.slots.get(i);
            if (slot instanceof GhostSlot ghostSlot) {
                GhostIngredientTarget target = new GhostIngredientTarget(gui, ghostSlot, i, TargetType.PALETTE_SLOT);
                targets.add(target);
            }
        }
        
        // Add icon slot as a target (only if in rename mode)
        if (gui.isRenaming()) {
            IconSlotTarget iconTarget = new IconSlotTarget(gui);
            targets.add(iconTarget);
        }
        
        return targets;
    }

    /**
     * Called when ghost ingredient drag completes.
     */
    public void onComplete() {
    }
    
    /**
     * Kind of ghost ingredient target.
     */
    public enum TargetType {
        PALETTE_SLOT,
        ICON_SLOT,
        COPYCAT_MATERIAL
    }
    
    /**
     * Target for palette ghost slots.
     */
    public static class GhostIngredientTarget {
        private final PaletteScreen screen;
        private final GhostSlot slot;
        private final int slotIndex;
        private final TargetType type;
        
        public GhostIngredientTarget(PaletteScreen screen, GhostSlot slot, int slotIndex, TargetType type) {
            this.screen = screen;
            this.slot = slot;
            this.slotIndex = slotIndex;
            this.type = type;
        }
        
        public Rect2i getArea() {
            int x = screen.getLeftPos() + slot.x;
            int y = screen.getTopPos() + slot.y;
            // The hit area is the 16x16 item square at the slot's top-left corner.
            return new Rect2i(x, y, 16, 16);
        }
        
        public void accept(Object ingredient) {
            if (!(ingredient instanceof ItemStack itemStack)) {
                return;
            }
            
            if (!(itemStack.getItem() instanceof BlockItem)) {
                return;
            }
            
            // Set in client container (visual only)
            ItemStack ghostStack = itemStack.copy();
            ghostStack.setCount(1);
            slot.set(ghostStack);
            
            // Send packet to server
            CompoundTag data = new CompoundTag();
            data.putInt("slotIndex", slotIndex);
            data.putString("blockId", BuiltInRegistries.ITEM.getKey(itemStack.getItem()).toString());
            PacketSender.sendTrowelPacket(TrowelPacket.Action.UPDATE_GHOST_SLOT, slotIndex, data);
        }
    }
    
    /**
     * Target for the icon slot (rename mode only).
     */
    public static class IconSlotTarget {
        private final PaletteScreen screen;
        
        public IconSlotTarget(PaletteScreen screen) {
            this.screen = screen;
        }
        
        public Rect2i getArea() {
            EditBox renameBox = screen.getRenameBox();
            if (renameBox == null) {
                // An empty rectangle gives no drop area while the rename box is absent.
                return new Rect2i(0, 0, 0, 0);
            }
            
            // This centres an 18-pixel slot in the gap right of the rename box. Example: left 100,
            // width 176, box x 150, box width 100 gives a gap of 26 and slotX = 250 + (26 - 18) /
            // 2 = 254.
            int remainingSpace = (screen.getLeftPos() + screen.getImageWidth()) - (renameBox.getX() + renameBox.getWidth());
            int slotX = renameBox.getX() + renameBox.getWidth() + (remainingSpace - 18) / 2;
            int slotY = renameBox.getY() + 1;
            
            return new Rect2i(slotX, slotY, 16, 16);
        }
        
        public void accept(Object ingredient) {
            if (!(ingredient instanceof ItemStack itemStack)) {
                return;
            }
            
            if (!(itemStack.getItem() instanceof BlockItem blockItem)) {
                return;
            }
            
            // Set the selected block and show the item
            screen.setSelectedIconBlock(blockItem.getBlock().defaultBlockState());
            // The icon is set on the client only; no packet is sent.
            screen.getIconContainer().setItem(0, new ItemStack(blockItem));
            
            // Visual-only (no server packet for icon)
        }
    }
}
