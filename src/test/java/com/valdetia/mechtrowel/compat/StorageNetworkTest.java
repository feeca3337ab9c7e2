/*
 * Starts a host that reports AE2 and Refined Storage as loaded and checks that a builder trowel
 * takes glass from a bound network when the inventory has none. The test places an access point
 * and a transmitter, stores one glass in each, links the trowel to both, and then places blocks
 * until the supply runs out.
 */
package com.valdetia.mechtrowel.compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StorageNetworkTest extends CompatHostTest {

    @Test
    void boundNetworksSupplyPlacementWhenTheInventoryHasNone() throws Exception {
        try (Modded host = withMods("ae2,refinedstorage")) {
            // Uses with the glass selected put the glass into the networks; the later uses from
            // slot 0 with the trowel link it and bind it.
            String out = String.join("\n", host.run(
                    "give mechtrowel:mech_trowel[custom_data={BuildingMode:\"BUILDER\",AE2Enabled:1b,RSEnabled:1b,"
                            + "Palettes:[{Name:\"P\",Blocks:[{BlockState:{Name:\"minecraft:glass\"},Weight:100.0f}]}]}]",
                    "setblock 2 64 0 ae2:wireless_access_point", "setblock -2 64 0 refinedstorage:wireless_transmitter",
                    // One glass goes into each network, then the trowel is linked to the access point
                    // and bound to the transmitter.
                    "give minecraft:glass 1 1", "select 1", "use 2 64 0 up",
                    "give minecraft:glass 1 1", "use -2 64 0 up",
                    "select 0", "use 2 64 0 up", "use -2 64 0 up", "held",
                    "use 0 63 2 up", "use 1 63 2 up", "use -1 63 2 up", "inv"));
            // The positions, bound flags and dimension are all written to the trowel's custom
            // data, as the held dump shows.
            for (String stored : new String[] {"AE2Bound:1b", "AE2AccessPointPos:[I;2,64,0]", "RSBound:1b",
                    "RSTransmitterPos:[I;-2,64,0]", "RSDimension:\"minecraft:overworld\""}) {
                assertTrue(out.contains(stored), stored + " in " + out);
            }
            // Two placements succeed, one for each glass stored in the networks.
            assertTrue(out.contains("[block] 0 64 2 minecraft:glass\nuse: CONSUME\n[block] 1 64 2 minecraft:glass"), out);
            // The third placement finds no glass, and the inventory holds only the trowel, so the
            // two glass came from the networks.
            assertTrue(out.contains("No Glass in your inventory\nslot 0: mechtrowel:mech_trowel x1\nselected slot 0"), out);
        }
    }
}
