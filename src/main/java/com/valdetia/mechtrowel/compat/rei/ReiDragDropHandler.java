/*
 * Lets REI drag an item from its browser onto the palette screen, accepting only block items and
 * only two kinds of target: each ghost template slot in the menu, and the icon square beside the
 * rename box while renaming. getDraggableAcceptingBounds tells REI where a drop may land, and
 * acceptDraggedStack tests the drop point against the same rectangles and applies the result. Both
 * methods compute the slot and icon rectangles separately with the same formulas, so a layout
 * change must be made in both or the drop areas and the accepted drops will disagree.
 */
package com.valdetia.mechtrowel.compat.rei;

import com.valdetia.mechtrowel.gui.PaletteMenu;
import com.valdetia.mechtrowel.gui.PaletteScreen;
import com.valdetia.mechtrowel.gui.widget.GhostSlot;
import com.valdetia.mechtrowel.network.PacketSender;
import com.valdetia.mechtrowel.network.TrowelPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.drag.DraggableStack;
import me.shedaniel.rei.api.client.gui.drag.DraggableStackVisitor;
import me.shedaniel.rei.api.client.gui.drag.DraggedAcceptorResult;
import me.shedaniel.rei.api.client.gui.drag.DraggingContext;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.entry.type.VanillaEntryTypes;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

/**
 * REI drag-and-drop handler for the PaletteScreen.
 * Allows dragging items from the REI item browser onto template slots and the rename icon slot.
 *
 * Implements DraggableStackVisitor<PaletteScreen> to integrate with REI's drag-drop API.
 */
public class ReiDragDropHandler implements DraggableStackVisitor<PaletteScreen> {

    /**
     * Claims only PaletteScreen, the screen type this visitor is parameterised on.
     */
    @Override
    public <R extends Screen> boolean isHandingScreen(R screen) {
        return screen instanceof PaletteScreen;
    }

    /**
     * Builds the drop rectangles in screen coordinates; a drag that is not a block item gets none.
     */
    @Override
    public Stream<BoundsProvider> getDraggableAcceptingBounds(
            DraggingContext<PaletteScreen> context,
            DraggableStack stack) {

        PaletteScreen screen = context.getScreen();
        List<BoundsProvider> bounds = new ArrayList<>();

        // Only allow block items
        EntryStack<?> entryStack = stack.getStack();
        // Non-item entries yield no targets at all.
        if (entryStack.getType() != VanillaEntryTypes.ITEM) {
            return Stream.empty();
        }

        ItemStack itemStack = entryStack.castValue();
        if (itemStack.isEmpty() || !(itemStack.getItem() instanceof BlockItem)) {
            return Stream.empty();
        }

        // Slot x and y are relative to the container's top-left corner, so adding the screen's
        // left and top positions gives screen coordinates that match the mouse.
        int guiLeft = screen.getLeftPos();
        int guiTop = screen.getTopPos();

        // Add bounds for ghost slots (template slots)
        PaletteMenu menu = screen.getMenu();
        for (var slot : menu.slots) {
            if (slot instanceof GhostSlot) {
                // Every ghost slot gets a 16 by 16 box, the size of an item icon.
                int slotX = guiLeft + slot.x;
                int slotY = guiTop + slot.y;

                bounds.add(BoundsProvider.ofRectangle(
                    new Rectangle(slotX, slotY, 16, 16)
                ));
            }
        }

        // Add bounds for rename icon slot (visible in rename mode)
        if (screen.isRenaming()) {
            var renameBox = screen.getRenameBox();
            if (renameBox != null) {
                // Places the 16-pixel icon at the start of an 18-pixel cell centred in the gap
                // between the rename box's right edge and the container's right edge. Example:
                // guiLeft 100 and imageWidth 176 put the right edge at 276; a box ending at 240
                // leaves 36, minus 18 is 18, halved is 9, so iconX is 249. Integer division drops
                // an odd half pixel.
                int iconX = renameBox.getX() + renameBox.getWidth() +
                    (guiLeft + screen.getImageWidth() - (renameBox.getX() + renameBox.getWidth()) - 18) / 2;
                int iconY = renameBox.getY() + 1;

                bounds.add(BoundsProvider.ofRectangle(
                    new Rectangle(iconX, iconY, 16, 16)
                ));
            }
        }

        // An empty stream, with no ghost slots and not renaming, means the dragged block has
        // nowhere to land.
        return bounds.stream();
    }

    /**
     * Repeats the item and block checks, then tests the current cursor position: ghost slots are
     * tried in menu order and the first hit wins, and only then is the rename icon considered.
     * PASS leaves the drop unhandled by this visitor.
     */
    @Override
    public DraggedAcceptorResult acceptDraggedStack(
            DraggingContext<PaletteScreen> context,
            DraggableStack stack) {

        PaletteScreen screen = context.getScreen();

        // Only accept block items
        EntryStack<?> entryStack = stack.getStack();
        if (entryStack.getType() != VanillaEntryTypes.ITEM) {
            return DraggedAcceptorResult.PASS;
        }

        ItemStack itemStack = entryStack.castValue();
        if (itemStack.isEmpty() || !(itemStack.getItem() instanceof BlockItem)) {
            return DraggedAcceptorResult.PASS;
        }

        int guiLeft = screen.getLeftPos();
        int guiTop = screen.getTopPos();
        double mouseX = context.getCurrentPosition().x;
        double mouseY = context.getCurrentPosition().y;

        // Check if dropping on a ghost slot (template slot)
        PaletteMenu menu = screen.getMenu();
        for (int i = 0; i < menu.slots.size(); i++) {
            var slot = menu.slots.get(i);
            if (slot instanceof GhostSlot ghostSlot) {
                int slotX = guiLeft + slot.x;
                int slotY = guiTop + slot.y;

                // Half-open bounds: the column at slotX + 16 and the row at slotY + 16 fall
                // outside the slot.
                if (mouseX >= slotX && mouseX < slotX + 16 &&
                    mouseY >= slotY && mouseY < slotY + 16) {

                    // Create a ghost copy (don't remove from inventory)
                    ItemStack ghostStack = itemStack.copy();
                    // A ghost slot holds a single-item template, so the count is forced to 1
                    // whatever the size of the dragged stack.
                    ghostStack.setCount(1);
                    ghostSlot.set(ghostStack);

                    // Send packet to server
                    CompoundTag data = new CompoundTag();
                    // The index is the position in menu.slots, counting every slot and not just
                    // ghost slots; it is sent both as the packet's index argument and inside the
                    // tag, along with the item's registry id.
                    data.putInt("slotIndex", i);
                    data.putString("blockId", BuiltInRegistries.ITEM.getKey(itemStack.getItem()).toString());
                    // The slot is set locally first, and the same change then goes to the server
                    // as an UPDATE_GHOST_SLOT action.
                    PacketSender.sendTrowelPacket(TrowelPacket.Action.UPDATE_GHOST_SLOT, i, data);

                    return DraggedAcceptorResult.ACCEPTED;
                }
            }
        }

        // Check if dropping on the rename icon slot
        if (screen.isRenaming()) {
            var renameBox = screen.getRenameBox();
            if (renameBox != null) {
                int iconX = renameBox.getX() + renameBox.getWidth() +
                    (guiLeft + screen.getImageWidth() - (renameBox.getX() + renameBox.getWidth()) - 18) / 2;
                int iconY = renameBox.getY() + 1;

                if (mouseX >= iconX && mouseX < iconX + 16 &&
                    mouseY >= iconY && mouseY < iconY + 16) {

                    // Set as icon block
                    if (itemStack.getItem() instanceof BlockItem blockItem) {
                        // The rename icon takes the block's default state, ignoring any data on
                        // the dragged stack, and slot 0 of the icon container shows a fresh
                        // one-item stack of it; no packet is sent on this path.
                        screen.setSelectedIconBlock(blockItem.getBlock().defaultBlockState());
                        screen.getIconContainer().setItem(0, new ItemStack(blockItem));
                        return DraggedAcceptorResult.ACCEPTED;
                    }
                }
            }
        }

        // Reached when the cursor is over neither a ghost slot nor the icon, or when the icon is
        // not shown because the screen is not renaming.
        return DraggedAcceptorResult.PASS;
    }
}
