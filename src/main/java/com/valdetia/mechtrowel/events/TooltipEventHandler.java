/*
 * Adds rotation-lock lines, on the client, to the tooltip of a block hovered in the palette
 * screen. It works out which palette slot is under the cursor from the raw mouse position and the
 * screen's grid geometry. It then finds the active palette's entry with that slot position and
 * reads its BlockRotationConfig. Lines go in right after the first tooltip line, and only when at
 * least one setting differs from its default.
 */
package com.valdetia.mechtrowel.events;

import com.valdetia.mechtrowel.data.BlockRotationConfig;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.RotationLockData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.gui.PaletteMenu;
import com.valdetia.mechtrowel.gui.PaletteScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "mechtrowel", value = Dist.CLIENT)
public class TooltipEventHandler {

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // Tooltips shown on any other screen are left untouched.
        if (!(mc.gui.screen() instanceof PaletteScreen paletteScreen)) return;
        
        ItemStack stack = event.getItemStack();
        if (stack.isEmpty() || !(stack.getItem() instanceof BlockItem)) return;
        
        if (!(paletteScreen.getMenu() instanceof PaletteMenu paletteMenu)) return;

        // Find which palette slot is hovered
        int hoveredSlot = findHoveredPaletteSlot(paletteScreen, mc.mouseHandler.xpos(), mc.mouseHandler.ypos());
        // -1 means the cursor is not over any visible palette slot, so nothing is added.
        if (hoveredSlot == -1) return;
        
        // Get the item in that slot from the container
        ItemStack hoveredStack = paletteMenu.paletteContainer.getItem(hoveredSlot);
        // Both the event's stack and the container's item at the computed slot must be block
        // items.
        if (hoveredStack.isEmpty() || !(hoveredStack.getItem() instanceof BlockItem)) return;

        // Get palette data
        TrowelData trowelData = paletteMenu.getTrowelData();
        PaletteData currentPalette = trowelData.getActivePalette();
        // With no active palette there is no rotation data to show.
        if (currentPalette == null) return;

        // Find block in palette
        PaletteData.WeightedBlock paletteBlock = null;
        // Linear scan by slot position; if two entries share a slot, the first one wins.
        for (PaletteData.WeightedBlock b : currentPalette.getBlocks()) {
            if (b.getSlotPosition() == hoveredSlot) {
                paletteBlock = b;
                break;
            }
        }

        // Entries without a rotation config keep the plain tooltip.
        if (paletteBlock == null || !paletteBlock.hasRotationConfig()) return;

        BlockRotationConfig rotConfig = paletteBlock.getRotationConfig();
        List<Component> customLines = new ArrayList<>();
        
        // This header line is always added and is counted in the size check before insertion.
        customLines.add(Component.translatable("tooltip.mechtrowel.palette.rotation").withStyle(ChatFormatting.GRAY));
        
        Direction lockedDir = rotConfig.getLockedHorizontalDirection();
        // A horizontal lock takes precedence; the vertical lock is shown only when no horizontal
        // one is set.
        if (lockedDir == null) lockedDir = rotConfig.getLockedVerticalDirection();
        
        if (lockedDir != null) {
            customLines.add(Component.translatable("tooltip.mechtrowel.palette.locked_direction", directionName(lockedDir)).withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        // Only non-AUTO modes are listed, so default settings add no lines.
        if (rotConfig.getStairMode() != RotationLockData.StairMode.AUTO) {
            customLines.add(Component.translatable("tooltip.mechtrowel.palette.stairs", rotConfig.getStairMode().label()).withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        if (rotConfig.getSlabMode() != RotationLockData.SlabMode.AUTO) {
            customLines.add(Component.translatable("tooltip.mechtrowel.palette.slabs", rotConfig.getSlabMode().label()).withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        if (rotConfig.getOpenMode() != RotationLockData.OpenMode.AUTO) {
            customLines.add(Component.translatable("tooltip.mechtrowel.palette.open_state", rotConfig.getOpenMode().label()).withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        // Stair link is mentioned only when it is turned off.
        if (!rotConfig.isStairLink()) {
            customLines.add(Component.translatable("tooltip.mechtrowel.palette.stair_link_off").withStyle(ChatFormatting.LIGHT_PURPLE));
        }

        List<Component> tooltip = event.getToolTip();
        // A size above 1 means at least one real setting besides the header, so a header alone is
        // never shown. Inserting from index 1 keeps the lines in order below the first tooltip
        // line.
        if (!tooltip.isEmpty() && customLines.size() > 1) {
            int insertIndex = 1;
            for (Component line : customLines) {
                tooltip.add(insertIndex++, line);
            }
        }
    }

    /**
     * Recomputes the slot layout from constants that must match how the palette screen lays out
     * its grid; if the two differ, the wrong slot is reported.
     */
    private static int findHoveredPaletteSlot(PaletteScreen screen, double screenMouseX, double screenMouseY) {
        // Convert raw mouse position to GUI-scaled coordinates
        int mouseX = (int) (screenMouseX * screen.getMinecraft().getWindow().getGuiScaledWidth() / screen.getMinecraft().getWindow().getScreenWidth());
        // For example, a raw x of 400 on a 1920-wide window with a GUI-scaled width of 480 gives
        // 400 * 480 / 1920 = 100.
        int mouseY = (int) (screenMouseY * screen.getMinecraft().getWindow().getGuiScaledHeight() / screen.getMinecraft().getWindow().getScreenHeight());

        final int SLOT_SIZE = 18;
        final int LOCK_WIDTH = 5;
        final int UNIT_GAP = 6;
        // Rows are 34 px apart: an 18-px slot plus 16 px.
        final int VERTICAL_SPACING = SLOT_SIZE + 16;
        final int PALETTE_COLUMNS = 7;
        final int UNIT_WIDTH = SLOT_SIZE + LOCK_WIDTH;
        // 7 * 23 + 6 * 6 = 197 px, centred inside the screen's image width.
        final int totalWidth = (PALETTE_COLUMNS * UNIT_WIDTH) + ((PALETTE_COLUMNS - 1) * UNIT_GAP);
        // Grid Y position is provided by the screen
        int startX = screen.getLeftPos() + (screen.getImageWidth() - totalWidth) / 2;
        int startY = screen.getCalculatedGridY();

        int scrollOffset = screen.getScrollOffset();
        int visibleRows = screen.getVisibleRows();

        for (int row = 0; row < visibleRows; row++) {
            int actualRow = row + scrollOffset;
            // Stops once scrolling passes the last palette row.
            if (actualRow >= screen.getMenu().paletteRows) break;

            for (int col = 0; col < PALETTE_COLUMNS; col++) {
                int slotIndex = actualRow * PALETTE_COLUMNS + col;
                // The last row may be partial; an index past the slot count ends that row.
                if (slotIndex >= screen.getMenu().paletteSlots) break;

                // Each column steps 29 px (23 + 6). The hit box below covers only the 18-px slot,
                // not the remaining 5 px of each unit.
                int slotX = startX + col * (UNIT_WIDTH + UNIT_GAP);
                // Uses the visible row index for position, because scrolling shifts which palette
                // row is drawn there.
                int slotY = startY + row * VERTICAL_SPACING;

                if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE &&
                    mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
                    // Returns the absolute index including scroll, e.g. visible row 0 with offset
                    // 2 and column 3 gives 2 * 7 + 3 = 17.
                    return slotIndex;
                }
            }
        }
        return -1;
    }
    private static Component directionName(Direction dir) {
        // The key is built from the serialized direction name, such as "north".
        return Component.translatable("gui.mechtrowel.direction." + dir.getSerializedName());
    }
}
