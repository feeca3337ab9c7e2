/*
 * Starts a separate host that reports travelersbackpack and backpacked as loaded, then checks that
 * builder placements draw glass from backpacks when the inventory holds none. The trowel's palette
 * is glass only, so each use needs a glass from some backpack. The backpack contents are then
 * dumped to confirm that the glass was taken from them.
 */
package com.valdetia.mechtrowel.compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BackpackTest extends CompatHostTest {

    @Test
    void blocksAreDrawnFromWornAndCarriedBackpacks() throws Exception {
        // try-with-resources closes the separate host's class loader after the test.
        try (Modded host = withMods("travelersbackpack,backpacked")) {
            String out = String.join("\n", host.run(
                    "give mechtrowel:mech_trowel[custom_data={BuildingMode:\"BUILDER\","
                            + "Palettes:[{Name:\"P\",Blocks:[{BlockState:{Name:\"minecraft:glass\"},Weight:100.0f}]}]}]",
                    // One glass in a worn and in a carried Traveler's Backpack, one in a Backpacked backpack.
                    "give travelersbackpack:standard[custom_data={Tools:[{Slot:1,id:\"minecraft:glass\",count:1}]}] 1 1",
                    "select 1", "use 5 63 5 up", "select 0",
                    "give travelersbackpack:standard[custom_data={Storage:[{Slot:4,id:\"minecraft:glass\",count:1}]}] 1 5",
                    "give backpacked:backpack[custom_data={Items:[{Slot:3,id:\"minecraft:glass\",count:1}]}] 1 6",
                    "use 0 63 2 up", "use 1 63 2 up", "use -1 63 2 up", "use 0 63 3 up", "select 5", "held",
                    "select 6", "held"));
            // The first two placements consume glass and the third fails with No Glass, in exactly
            // that order in the output.
            assertTrue(out.contains("[block] 0 64 2 minecraft:glass\nuse: CONSUME\n[block] 1 64 2 minecraft:glass\n"
                    + "use: CONSUME\n[block] -1 64 2 minecraft:glass\nuse: FAIL\n[action bar] No Glass"), out);
            // Both carried backpacks end with empty item lists, so their glass was used.
            assertTrue(out.contains("custom_data {Storage:[],Tools:[]}") && out.contains("custom_data {Items:[]}"), out);
        }
    }
}
