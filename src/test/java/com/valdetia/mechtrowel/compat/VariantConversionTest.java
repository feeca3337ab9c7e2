/*
 * Checks, in a host that reports Chipped and Rechiseled as loaded, that a palette variant is
 * placed by consuming its base block while variant conversion is active. It also checks that the
 * variant is missing when conversion is off. The inventory holds only base blocks, so a successful
 * placement shows that they were used.
 */
package com.valdetia.mechtrowel.compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VariantConversionTest extends CompatHostTest {

    /**
     * The trowel in slot 0 has conversion enabled, and flags can add entries such as an inactive
     * switch; its only palette block is the variant.
     */
    private static String trowel(String variant, String flags) {
        return "give mechtrowel:mech_trowel[custom_data={BuildingMode:\"BUILDER\",ChippedConversionEnabled:1b" + flags
                + ",Palettes:[{Name:\"P\",Blocks:[{BlockState:{Name:\"" + variant + "\"},Weight:100.0f}]}]}] 1 0";
    }

    @Test
    void variantInThePaletteIsPlacedFromItsBaseBlockWhileConversionIsActive() throws Exception {
        try (Modded host = withMods("chipped,rechiseled")) {
            // Slot 1 holds stone and slot 2 stone bricks; the variants themselves are never in the
            // inventory.
            String out = String.join("\n", host.run("give minecraft:stone 1 1", "give minecraft:stone_bricks 1 2",
                    trowel("chipped:stone_tiles", ",ChippedConversionActive:0b"), "use 0 63 2 up",
                    trowel("chipped:stone_tiles", ""), "use 0 63 2 up",
                    trowel("rechiseled:stone_bricks_paving", ""), "use 1 63 2 up", "inv"));
            // Inactive conversion: the variant itself is missing.
            assertTrue(out.startsWith("use: FAIL\n[action bar] No "), out);
            // With conversion active, the Chipped variant is placed without any of it in the
            // inventory.
            assertTrue(out.contains("[block] 0 64 2 chipped:stone_tiles"), out);
            assertTrue(out.contains("[block] 1 64 2 rechiseled:stone_bricks_paving"), out);
            // Both base blocks were used up, so only the trowel is left.
            assertTrue(out.endsWith("slot 0: mechtrowel:mech_trowel x1\nselected slot 0"), out);
        }
    }
}
