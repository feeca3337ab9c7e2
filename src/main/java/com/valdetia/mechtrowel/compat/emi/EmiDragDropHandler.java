/*
 * Lets ingredients dragged from EMI be dropped onto PaletteScreen. Only the first stack of the
 * ingredient is used, and it must be a block item. dropStack tests the cursor against each ghost
 * slot, then the rename icon slot, then the copycat or framed material slot; the first hit wins.
 * render highlights the same targets with the same coordinate arithmetic, so the two methods must
 * change together when the layout moves. A ghost-slot drop also sends an UPDATE_GHOST_SLOT packet,
 * while the other targets change only screen-side state.
 */
package com.valdetia.mechtrowel.compat.emi;

import com.valdetia.mechtrowel.compat.create.CopycatBlockConfig;
import com.valdetia.mechtrowel.compat.create.CreateCompat;
import com.valdetia.mechtrowel.compat.framedblocks.FramedBlockConfig;
import com.valdetia.mechtrowel.compat.framedblocks.FramedBlocksCompat;
import com.valdetia.mechtrowel.gui.PaletteMenu;
import com.valdetia.mechtrowel.gui.PaletteScreen;
import com.valdetia.mechtrowel.gui.widget.GhostSlot;
import com.valdetia.mechtrowel.network.PacketSender;
import com.valdetia.mechtrowel.network.TrowelPacket;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

/**
 * Handles drag-and-drop from EMI to the MechTrowel GUI
 */
public class EmiDragDropHandler implements dev.emi.emi.api.EmiDragDropHandler<PaletteScreen> {
    
    @Override
    public boolean dropStack(PaletteScreen screen, EmiIngredient ingredient, int mouseX, int mouseY) {
        // An ingredient may hold several stacks; only the first one is considered.
        List<EmiStack> stacks = ingredient.getEmiStacks();
        if (stacks.isEmpty()) {
            return false;
        }

        EmiStack stack = stacks.get(0);
        ItemStack itemStack = stack.getItemStack();

        if (itemStack.isEmpty() || !(itemStack.getItem() instanceof BlockItem)) {
            return false;
        }
        
        int guiLeft = screen.getLeftPos();
        int guiTop = screen.getTopPos();

        PaletteMenu menu = screen.getMenu();
        // The indexed loop is needed because i is sent to the server as the slot index.
        for (int i = 0; i < menu.slots.size(); i++) {
            Slot slot = menu.slots.get(i);
            if (slot instanceof GhostSlot) {
                // Slot positions are relative to the GUI, so the left and top edges are added; the
                // hit box is 16 by 16 with exclusive right and bottom edges, e.g. slot.x 8 with
                // guiLeft 100 accepts mouseX 108 through 123.
                int slotX = guiLeft + slot.x;
                int slotY = guiTop + slot.y;

                if (mouseX >= slotX && mouseX < slotX + 16 &&
                    mouseY >= slotY && mouseY < slotY + 16) {

                    // The ghost copy is trimmed to one item so the dragged count does not show,
                    // and the dragged stack itself is left unchanged.
                    ItemStack ghostStack = itemStack.copy();
                    ghostStack.setCount(1);
                    slot.set(ghostStack);

                    // The slot index goes both as the packet argument and inside the tag, together
                    // with the item's registry id.
                    CompoundTag data = new CompoundTag();
                    data.putInt("slotIndex", i);
                    data.putString("blockId", BuiltInRegistries.ITEM.getKey(itemStack.getItem()).toString());
                    PacketSender.sendTrowelPacket(TrowelPacket.Action.UPDATE_GHOST_SLOT, i, data);
                    
                    return true;
                }
            }
        }

        if (screen.isRenaming()) {
            EditBox renameBox = screen.getRenameBox();
            if (renameBox != null) {
                // The icon slot is centred in the space between the rename box and the GUI's right
                // edge, assuming an 18-pixel frame: guiLeft 100, width 176 and a box ending at 250
                // give remainingSpace 26 and slotX 250 + 4 = 254.
                int remainingSpace = guiLeft + screen.getImageWidth() - (renameBox.getX() + renameBox.getWidth());
                int slotX = renameBox.getX() + renameBox.getWidth() + (remainingSpace - 18) / 2;
                int slotY = renameBox.getY() + 1;

                if (mouseX >= slotX && mouseX < slotX + 16 &&
                    mouseY >= slotY && mouseY < slotY + 16) {
                    
                    // Repeats the earlier BlockItem test so the block can be bound; it sets both
                    // the selected icon state and slot 0 of the icon container.
                    if (itemStack.getItem() instanceof BlockItem blockItem) {
                        screen.setSelectedIconBlock(blockItem.getBlock().defaultBlockState());
                        screen.getIconContainer().setItem(0, new ItemStack(blockItem));
                        return true;
                    }
                }
            }
        }

        if (screen.isConfiguringCopycat()) {
            // The material slot sits 10 pixels right of a 183-pixel box that starts 10 pixels
            // inside the GUI, so slotX is guiLeft + 203; the y position follows the dropdown, not
            // the GUI top.
            int boxX = guiLeft + 10;
            int boxY = screen.getDropdownY() + 5;
            int boxWidth = 183;

            int slotX = boxX + boxWidth + 10;
            int slotY = boxY + 1;

            if (mouseX >= slotX && mouseX < slotX + 16 &&
                mouseY >= slotY && mouseY < slotY + 16) {
                
                if (itemStack.getItem() instanceof BlockItem blockItem) {
                    // An invalid material only plays a break sound and does not return, so control
                    // falls through to the framed check and finally to false.
                    if (CreateCompat.isValidCopycatMaterial(blockItem.getBlock())) {
                        CopycatBlockConfig workingConfig = screen.getWorkingCopycatConfig();
                        if (workingConfig != null) {
                            workingConfig.setMaterial(blockItem.getBlock().defaultBlockState());
                            screen.updateCopycatConfigButtons();
                        }
                        // The drop counts as handled even when there is no working config and
                        // nothing changes.
                        return true;
                    } else {
                        // Play error sound for invalid material
                        Minecraft mc = Minecraft.getInstance();
                        if (mc != null && mc.player != null) {
                            mc.player.playSound(SoundEvents.ITEM_BREAK, 0.5f, 1.5f);
                        }
                    }
                }
            }
        }

        if (screen.isConfiguringFramed()) {
            int boxX = guiLeft + 10;
            int boxY = screen.getDropdownY() + 5;
            int boxWidth = 183;

            int slotX = boxX + boxWidth + 10;
            int slotY = boxY + 1;

            if (mouseX >= slotX && mouseX < slotX + 16 &&
                mouseY >= slotY && mouseY < slotY + 16) {
                
                if (itemStack.getItem() instanceof BlockItem blockItem) {
                    if (FramedBlocksCompat.isValidFramedCamo(blockItem.getBlock())) {
                        FramedBlockConfig workingConfig = screen.getWorkingFramedConfig();
                        if (workingConfig != null) {
                            // Unlike the copycat branch, no button refresh follows setting the
                            // camo.
                            workingConfig.setCamo(blockItem.getBlock().defaultBlockState());
                        }
                        return true;
                    } else {
                        // Play error sound for invalid material
                        Minecraft mc = Minecraft.getInstance();
                        if (mc != null && mc.player != null) {
                            mc.player.playSound(SoundEvents.ITEM_BREAK, 0.5f, 1.5f);
                        }
                    }
                }
            }
        }
        
        // False tells EMI that no target accepted the drop.
        return false;
    }

    @Override
    public void render(PaletteScreen screen, EmiIngredient dragged, GuiGraphics draw, int mouseX, int mouseY, float delta) {
        // Every target is highlighted at once, whatever the cursor position, as soon as a block
        // item is being dragged.
        List<EmiStack> stacks = dragged.getEmiStacks();
        if (stacks.isEmpty()) {
            return;
        }

        EmiStack stack = stacks.get(0);
        ItemStack itemStack = stack.getItemStack();

        if (itemStack.isEmpty() || !(itemStack.getItem() instanceof BlockItem)) {
            return;
        }

        int guiLeft = screen.getLeftPos();
        int guiTop = screen.getTopPos();
        
        PaletteMenu menu = screen.getMenu();
        for (Slot slot : menu.slots) {
            if (slot instanceof GhostSlot) {
                int slotX = guiLeft + slot.x;
                int slotY = guiTop + slot.y;
                // The colour is ARGB: green with alpha 0x44, so it is translucent.
                draw.fill(slotX, slotY, slotX + 16, slotY + 16, 0x4400FF00);
            }
        }

        if (screen.isRenaming()) {
            EditBox renameBox = screen.getRenameBox();
            if (renameBox != null) {
                int remainingSpace = guiLeft + screen.getImageWidth() - (renameBox.getX() + renameBox.getWidth());
                int slotX = renameBox.getX() + renameBox.getWidth() + (remainingSpace - 18) / 2;
                int slotY = renameBox.getY() + 1;
                draw.fill(slotX, slotY, slotX + 16, slotY + 16, 0x4400FF00);
            }
        }

        // One highlight serves both modes, because the copycat and framed slots share the same
        // position.
        if (screen.isConfiguringCopycat() || screen.isConfiguringFramed()) {
            int boxX = guiLeft + 10;
            int boxY = screen.getDropdownY() + 5;
            int boxWidth = 183;
            int slotX = boxX + boxWidth + 10;
            int slotY = boxY + 1;
            draw.fill(slotX, slotY, slotX + 16, slotY + 16, 0x4400FF00);
        }
    }
}
