/*
 * Pixel sizes and offsets shared by the palette screen and menu, plus helpers that stack the
 * layout from top to bottom: the palette grid starting at PALETTE_Y, a controls row, a global
 * settings row, and then the inventory texture. calculateInventoryY and calculateTotalHeight
 * repeat the same sum, so the inventory's top plus INVENTORY_TEX_HEIGHT equals the total height
 * when topPos is 0.
 */
package com.valdetia.mechtrowel.gui;

/**
 * Constants for Palette GUI layout that must match between screen and menu types.
 */
public class PaletteLayoutConstants {
    // GUI dimensions
    public static final int GUI_WIDTH = 230;
    public static final int INVENTORY_TEX_HEIGHT = 100;
    
    // Layout offsets
    public static final int DROPDOWN_Y = 1;
    public static final int BUTTONS_Y = 28;
    public static final int PALETTE_Y = 52;
    public static final int ROW_HEIGHT = 34;
    public static final int VERTICAL_SPACING = 34;
    public static final int CONTROLS_OFFSET = 2;
    public static final int CONTROLS_HEIGHT = 20;
    public static final int GLOBAL_OFFSET = 4;
    public static final int GLOBAL_HEIGHT = 20;
    public static final int INVENTORY_OFFSET = 24;
    public static final int INVENTORY_OFFSET_SMALL = 6;
    public static final int BUTTON_HEIGHT = 20;
    public static final int SLOT_SIZE = 18;
    public static final int LOCK_WIDTH = 5;
    public static final int UNIT_GAP = 6;
    public static final int SLOT_Y_IN_ROW = 3;
    public static final int SLOT_TO_BAR_GAP = 2;
    public static final int BAR_Y_OFFSET = -1;
    public static final int LOCK_Y_OFFSET = -4;
    public static final int INVENTORY_SLOT_Y_OFFSET = 18;
    public static final int HOTBAR_Y_OFFSET = 76;
    public static final int SCREEN_MARGIN = 40;
    
    public static int calculateGridY(int topPos) {
        return topPos + PALETTE_Y;
    }

    /**
     * With two or fewer visible rows the inventory sits closer to the controls: 6 pixels instead
     * of 24.
     */
    public static int getInventoryOffset(int visibleRows) {
        return (visibleRows <= 2) ? INVENTORY_OFFSET_SMALL : INVENTORY_OFFSET;
    }

    /**
     * Whether a global settings row follows the controls row.
     */
    public static boolean hasGlobalSettingsRow() {
        // Because this returns true, the branches below that leave out the global settings row are
        // never taken.
        return true;
    }

    public static int calculateInventoryY(int topPos, int visibleRows) {
        // For four rows at topPos 0: the grid ends at 52+136=188, controls at 190, the global row
        // at 190+20+4=214, and the inventory at 214+20+24=258.
        int gridEndY = PALETTE_Y + (visibleRows * VERTICAL_SPACING);
        int controlsY = gridEndY + CONTROLS_OFFSET;

        if (!hasGlobalSettingsRow()) {
            return topPos + controlsY + CONTROLS_HEIGHT + getInventoryOffset(visibleRows);
        } else {
            int globalSettingsY = controlsY + CONTROLS_HEIGHT + GLOBAL_OFFSET;
            return topPos + globalSettingsY + GLOBAL_HEIGHT + getInventoryOffset(visibleRows);
        }
    }
    
    public static int calculateTotalHeight(int visibleRows) {
        int gridEndY = PALETTE_Y + (visibleRows * VERTICAL_SPACING);
        int controlsY = gridEndY + CONTROLS_OFFSET;
        int inventoryY;

        if (!hasGlobalSettingsRow()) {
            inventoryY = controlsY + CONTROLS_HEIGHT + getInventoryOffset(visibleRows);
        } else {
            int globalSettingsY = controlsY + CONTROLS_HEIGHT + GLOBAL_OFFSET;
            inventoryY = globalSettingsY + GLOBAL_HEIGHT + getInventoryOffset(visibleRows);
        }

        // For four rows this gives 258+100=358; for two rows it gives 172+100=272.
        return inventoryY + INVENTORY_TEX_HEIGHT;
    }

    /**
     * Uses the default of four visible rows, which gives 358.
     */
    public static int calculateTotalHeight() {
        return calculateTotalHeight(4);
    }
}
