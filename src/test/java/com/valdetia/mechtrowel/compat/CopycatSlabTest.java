/*
 * Checks, in a separate host that reports Create as loaded, that copycat slabs placed from a
 * builder trowel take the half set by the trowel's SlabMode lock, or keep the clicked half when
 * there is no lock.
 */
package com.valdetia.mechtrowel.compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CopycatSlabTest extends CompatHostTest {

    /**
     * Gives a new trowel to slot 0 with the copycat slab as its only palette block and the given
     * entries inside RotationData; an empty string gives no lock.
     */
    private static String trowel(String rotation) {
        return "give mechtrowel:mech_trowel[custom_data={BuildingMode:\"BUILDER\",RotationData:{" + rotation + "},"
                + "Palettes:[{Name:\"P\",Blocks:[{BlockState:{Name:\"create:copycat_slab\"},Weight:100.0f}]}]}] 1 0";
    }

    @Test
    void copycatSlabsFollowTheTrowelsSlabLocks() throws Exception {
        try (Modded host = withMods("create")) {
            // Three copycat slabs in slot 1 supply the three placements that follow.
            String out = String.join("\n", host.run("give create:copycat_slab 3 1",
                    trowel("SlabMode:\"top\""), "use 0 63 2 up",
                    trowel("SlabMode:\"bottom\""), "use 1 63 2 up",
                    trowel(""), "use -1 63 2 up"));
            // The top lock wins even though each click is on the top face of the block below.
            assertTrue(out.contains("[block] 0 64 2 create:copycat_slab[type=top]"), out);
            assertTrue(out.contains("[block] 1 64 2 create:copycat_slab[type=bottom]"), out);
            // With no lock the half chosen at placement (the lower half, clicked from above) stays.
            assertTrue(out.contains("[block] -1 64 2 create:copycat_slab[type=bottom]"), out);
        }
    }
}
