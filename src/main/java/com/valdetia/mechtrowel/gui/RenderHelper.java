package com.valdetia.mechtrowel.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Centralized rendering helper for drawing lines
 */
public class RenderHelper {

    /**
     * Draw a horizontal line
     */
    public static void hLine(GuiGraphicsExtractor graphics, int x1, int x2, int y, int color) {
        // Passes arguments through unchanged, so the graphics object decides how endpoints and
        // colour are handled.
        graphics.horizontalLine(x1, x2, y, color);
    }

    /**
     * Draw a vertical line
     */
    public static void vLine(GuiGraphicsExtractor graphics, int x, int y1, int y2, int color) {
        graphics.verticalLine(x, y1, y2, color);
    }
}
