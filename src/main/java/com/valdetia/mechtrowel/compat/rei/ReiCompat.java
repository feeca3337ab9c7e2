package com.valdetia.mechtrowel.compat.rei;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.util.PlatformUtil;

/**
 * REI (Roughly Enough Items) compatibility via the REI API.
 * Handles Item Browser → PaletteScreen drag-and-drop via {@link ReiDragDropHandler}.
 */
public class ReiCompat {

    /**
     * Filled once when the class loads; every later call reads this cached value.
     */
    private static boolean reiLoaded = false;

    static {
        reiLoaded = PlatformUtil.isModLoaded("roughlyenoughitems");
    }

    public static boolean isReiLoaded() {
        return reiLoaded;
    }

    /**
     * Initialize REI compatibility.
     * The drag-drop handler itself is registered by {@link ReiPlugin}.
     */
    public static void init() {
        // Returns at once when REI is absent, so callers may invoke init without checking first.
        if (!reiLoaded) {
            return;
        }

        try {
            MechTrowel.LOGGER.info("REI integration enabled - drag-and-drop support active");
        } catch (Exception e) {
            MechTrowel.LOGGER.warn("Failed to initialize REI integration: " + e.getMessage());
        }
    }
}
