package com.valdetia.mechtrowel.data;

/**
 * Fixed palette of preset colors.
 */
public final class GradientColors {

    /**
     * Each value is ARGB with full alpha. Sections store an index into this array, so reordering
     * entries changes saved colors.
     */
    private static final int[] PRESETS = {
            0xFF6495ED, // Cornflower blue
            0xFF00FF7F, // Spring green
            0xFFCC99FF, // Light purple
            0xFFFFD700, // Golden yellow
            0xFFFF0000, // Red
            0xFF00FF00, // Lime green
            0xFFFFFF00, // Yellow
            0xFFFF00CF, // Hot pink
            0xFF00FFFF, // Aqua
            0xFFFF8C00, // Orange
            0xFFFFFFFF, // White
            0xFFB0B0B0, // Gray
            0xFF000000  // Black
    };

    private GradientColors() {
    }

    public static int count() {
        return PRESETS.length;
    }

    public static int preset(int index) {
        // There is no bounds check. Callers keep the index within 0..count()-1.
        return PRESETS[index];
    }
}
