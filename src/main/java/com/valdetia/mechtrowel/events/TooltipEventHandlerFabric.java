/*
 * Adds extra lines to block-item tooltips while the palette screen is open. It finds the palette
 * grid slot under the mouse, looks up the active palette's entry stored at that slot, and inserts
 * that entry's copycat material or framed camo, its rotation settings, or a configure prompt just
 * below the item name. findHoveredPaletteSlot recomputes the grid layout in scaled GUI
 * coordinates, so its spacing constants must match the way the palette screen draws its slots.
 * formatDirection turns a direction into the word shown on the Direction line.
 */
package com.valdetia.mechtrowel.events;

import com.valdetia.mechtrowel.compat.create.CopycatBlockConfig;
import com.valdetia.mechtrowel.compat.create.CreateCompat;
import com.valdetia.mechtrowel.compat.framedblocks.FramedBlockConfig;
import com.valdetia.mechtrowel.compat.framedblocks.FramedBlocksCompat;
import com.valdetia.mechtrowel.data.BlockRotationConfig;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.RotationLockData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.gui.PaletteMenu;
import com.valdetia.mechtrowel.gui.PaletteScreen;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_124;
import net.minecraft.class_1703;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public class TooltipEventHandlerFabric {

    public static void register() {
        // This runs for every tooltip the client builds. Each early return leaves the existing
        // lines untouched, so tooltips outside the palette screen or for non-block items come out
        // unchanged.
        ItemTooltipCallback.EVENT.register((stack, context, tooltipType, lines) -> {
            class_310 mc = class_310.method_1551();
            if (!(mc.field_1755 instanceof PaletteScreen paletteScreen)) return;
            if (stack.method_7960()) return;

            class_1792 item = stack.method_7909();
            if (!(item instanceof class_1747 blockItem)) return;

            // Copycat and framed status comes from the stack whose tooltip is being built, while
            // the config shown below comes from the palette entry at the hovered slot.
            boolean isCopycat = CreateCompat.isCopycatBlock(blockItem.method_7711());
            boolean isFramed = FramedBlocksCompat.isFramedBlock(blockItem.method_7711());

            // Check if hovering over a palette slot
            class_1703 container = paletteScreen.method_17577();
            if (!(container instanceof PaletteMenu paletteMenu)) return;

            // Mouse position is in window pixels, slot positions are in GUI scale coords
            // The mouse is converted to GUI scale coords for slot detection
            int hoveredSlot = findHoveredPaletteSlot(paletteScreen, mc.field_1729.method_1603(), mc.field_1729.method_1604());
            // A result of -1 means the mouse is over no visible slot square, which includes the
            // lock strip beside each slot and the gaps between units.
            if (hoveredSlot == -1) return;

            class_1799 hoveredStack = paletteMenu.paletteContainer.method_5438(hoveredSlot);
            if (hoveredStack.method_7960()) return;

            class_1792 hoveredItem = hoveredStack.method_7909();
            if (!(hoveredItem instanceof class_1747 hoveredBlockItem)) return;

            // Get trowel data to find the palette block at this slot
            TrowelData trowelData = paletteMenu.getTrowelData();
            PaletteData currentPalette = trowelData.getActivePalette();
            if (currentPalette == null) return;

            PaletteData.WeightedBlock paletteBlock = null;
            // Entries are matched by their stored slot position, not by list index, and the first
            // entry with that position is used.
            for (PaletteData.WeightedBlock block : currentPalette.getBlocks()) {
                if (block.getSlotPosition() == hoveredSlot) {
                    paletteBlock = block;
                    break;
                }
            }
            if (paletteBlock == null) return;

            // Build custom tooltip lines — always show the mode that has config
            List<class_2561> customLines = new ArrayList<>();

            // Copycat config is checked first, so a block that is both copycat and framed shows
            // only the Material section.
            if (isCopycat && paletteBlock.getCopycatConfig() != null && paletteBlock.getCopycatConfig().isConfigured()) {
                CopycatBlockConfig config = paletteBlock.getCopycatConfig();

                // Material section
                customLines.add(class_2561.method_43470("Material: ").method_27692(class_124.field_1080)
                        .method_10852(class_2561.method_43470(config.getMaterial().method_26204().method_9518().getString()).method_27692(class_124.field_1060)));
                if (config.isLit()) {
                    customLines.add(class_2561.method_43470("  Lit").method_27692(class_124.field_1054));
                }
                if (config.getAxisMode() != CopycatBlockConfig.AxisMode.OFF) {
                    customLines.add(class_2561.method_43470("  Axis: " + config.getAxisMode().getDisplayName()).method_27692(class_124.field_1075));
                }

            } else if (isFramed && paletteBlock.getFramedConfig() != null && paletteBlock.getFramedConfig().isConfigured()) {
                FramedBlockConfig config = paletteBlock.getFramedConfig();
                customLines.add(class_2561.method_43470("Camo: ").method_27692(class_124.field_1080)
                        .method_10852(class_2561.method_43470(config.getCamo().method_26204().method_9518().getString()).method_27692(class_124.field_1060)));
            }

            // Rotation config section (shown for any block type with rotation config)
            if (paletteBlock.hasRotationConfig()) {
                BlockRotationConfig rotConfig = paletteBlock.getRotationConfig();
                customLines.add(class_2561.method_43470("Rotation: ").method_27692(class_124.field_1080));

                // A horizontal lock takes precedence; the vertical lock is shown only when no
                // horizontal direction is set.
                class_2350 lockedDir = rotConfig.getLockedHorizontalDirection();
                if (lockedDir == null) lockedDir = rotConfig.getLockedVerticalDirection();
                if (lockedDir != null) {
                    customLines.add(class_2561.method_43470("  Direction: " + formatDirection(lockedDir)).method_27692(class_124.field_1076));
                }
                // Each mode line appears only when it differs from AUTO, and Stair Link appears
                // only when it is off. A rotation config left at all defaults therefore shows just
                // the Rotation header.
                if (rotConfig.getStairMode() != RotationLockData.StairMode.AUTO) {
                    customLines.add(class_2561.method_43470("  Stairs: " + rotConfig.getStairMode().getName()).method_27692(class_124.field_1076));
                }
                if (rotConfig.getSlabMode() != RotationLockData.SlabMode.AUTO) {
                    customLines.add(class_2561.method_43470("  Slabs: " + rotConfig.getSlabMode().getName()).method_27692(class_124.field_1076));
                }
                if (rotConfig.getOpenMode() != RotationLockData.OpenMode.AUTO) {
                    customLines.add(class_2561.method_43470("  Open: " + rotConfig.getOpenMode().getName()).method_27692(class_124.field_1076));
                }
                if (!rotConfig.isStairLink()) {
                    customLines.add(class_2561.method_43470("  Stair Link: Off").method_27692(class_124.field_1076));
                }
            }

            // If block has no config on either side, show unconfigured prompt
            if ((isCopycat || isFramed) && customLines.isEmpty()) {
                // The prompt appears only when no line was added above, so rotation lines alone
                // are enough to suppress it even for an unconfigured copycat or framed block.
                customLines.add(class_2561.method_43470("Left-click to configure").method_27692(class_124.field_1080));
            }

            // Inserting at index 1 needs at least one existing line (the item name), so an empty
            // line list returns here, as does an empty custom list.
            if (lines.isEmpty() || customLines.isEmpty()) return;

            // Add a blank separator line after the custom info for copycat blocks
            if (isCopycat) {
                // The blank line goes at the end of the custom block, separating it from the
                // remaining tooltip lines below.
                customLines.add(class_2561.method_43473());
            }

            // Insert custom lines after the first (item name) line
            int insertIndex = 1;
            for (class_2561 line : customLines) {
                // Incrementing insertIndex keeps the custom lines in order: three lines land at
                // indexes 1, 2 and 3, and the original second line moves to index 4.
                lines.add(insertIndex++, line);
            }
        });
    }

    private static int findHoveredPaletteSlot(PaletteScreen screen, double screenMouseX, double screenMouseY) {
        // Convert from window pixel coords to scaled GUI coords
        class_310 mc = class_310.method_1551();
        // Each axis is scaled by scaled size over window size. For example, a 1920-pixel width
        // scaled to 480 maps mouse x 960 to 240, and the int cast truncates any fraction.
        int mouseX = (int)(screenMouseX * mc.method_22683().method_4486() / mc.method_22683().method_4480());
        int mouseY = (int)(screenMouseY * mc.method_22683().method_4502() / mc.method_22683().method_4507());

        final int SLOT_SIZE = 18;
        final int LOCK_WIDTH = 5;
        final int UNIT_GAP = 6;
        final int VERTICAL_SPACING = 34;
        final int UNIT_WIDTH = SLOT_SIZE + LOCK_WIDTH; // 23

        // Seven units of 23 plus six gaps of 6 give 197, which is exactly the span from the left
        // of the first slot to the right edge of the seventh unit (6 × 29 + 23). startX centres
        // that span within the screen image.
        int totalWidth = 7 * UNIT_WIDTH + 36;
        int startX = screen.getLeftPos() + (screen.getImageWidth() - totalWidth) / 2;
        int gridY = screen.getCalculatedGridY();
        int scrollOffset = screen.getScrollOffset();
        int visibleRows = screen.getVisibleRows();

        // row gives the on-screen y position, while actualRow adds the scroll offset to pick the
        // data row. For example, with scroll 3, visible row 1 and column 2 give slot index 4 × 7 +
        // 2 = 30, drawn at startX + 58 and gridY + 34.
        for (int row = 0; row < visibleRows; row++) {
            int actualRow = row + scrollOffset;
            // This break stops after the last palette row, and the column break below stops inside
            // a partly filled last row, so an index at or beyond paletteSlots is never returned.
            if (actualRow >= ((PaletteMenu) screen.method_17577()).paletteRows) break;

            for (int col = 0; col < 7; col++) {
                int slotIndex = actualRow * 7 + col;
                if (slotIndex >= ((PaletteMenu) screen.method_17577()).paletteSlots) break;

                int slotX = startX + col * (UNIT_WIDTH + UNIT_GAP);
                int slotY = gridY + row * VERTICAL_SPACING;

                // Only the 18-pixel slot square is tested, with the right and bottom edges
                // exclusive.
                if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE
                        && mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
                    return slotIndex;
                }
            }
        }
        return -1;
    }

    private static String formatDirection(class_2350 dir) {
        // The switch covers all six directions, so every value gets a capitalized name.
        return switch (dir) {
            case field_11043 -> "North";
            case field_11035 -> "South";
            case field_11034 -> "East";
            case field_11039 -> "West";
            case field_11036 -> "Up";
            case field_11033 -> "Down";
        };
    }
}
