/*
 * Checks, in a host that reports shulkerboxtooltip as loaded, that the trowel's tooltip previews
 * the active palette's blocks, that an empty active palette shows no preview, and that the shared
 * host without that mod shows none.
 */
package com.valdetia.mechtrowel.compat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TrowelPreviewTest extends CompatHostTest {

    /**
     * Palette P has glass and stone at equal weights; Q is a second palette with no blocks.
     */
    private static final String TROWEL = "give mechtrowel:mech_trowel[custom_data={BuildingMode:\"BUILDER\","
            + "Palettes:[{Name:\"P\",Blocks:[{BlockState:{Name:\"minecraft:glass\"},Weight:50.0f},"
            + "{BlockState:{Name:\"minecraft:stone\"},Weight:50.0f}]},{Name:\"Q\"}]}]";

    @Test
    void tooltipPreviewShowsTheActivePalettesBlocks() throws Exception {
        try (Modded host = withMods("shulkerboxtooltip")) {
            String out = String.join("\n", host.run(TROWEL, "tooltip"));
            // Both blocks, then [-] placeholders up to seven cells.
            assertTrue(out.contains("  [Glass] [Stone] [-] [-] [-] [-] [-]"), out);
            // An empty active palette shows no preview.
            out = String.join("\n", host.run("give mechtrowel:mech_trowel[custom_data={ActivePalette:1,"
                    + "Palettes:[{Name:\"P\"},{Name:\"Q\"}]}] 1 0", "tooltip"));
            // ActivePalette:1 selects Q, which has no blocks.
            assertFalse(out.contains("[-]"), out);
        }
        // The shared host does not report the tooltip mod, so it shows no preview.
        assertFalse(String.join("\n", run(TROWEL, "tooltip")).contains("[Glass]"));
    }
}
