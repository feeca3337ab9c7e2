/*
 * Drives the trowel's key bindings through the shared host by scripting bind, give, select and key
 * commands and checking the lines they print. Each test puts a trowel in the hotbar, sends keys,
 * and then reads TrowelData back from the held stack to confirm that each toggle reached the item.
 * Bindings made with the bind command are set back in a finally block, because the host is shared
 * with the other tests.
 */
package com.valdetia.mechtrowel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetia.mechtrowel.HostTest;
import com.valdetia.mechtrowel.data.TrowelData;

import java.util.List;

import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

class KeyBindingsTest extends HostTest {

    /**
     * Reads TrowelData from the main-hand stack on every call, so each check sees the stack as it
     * is after the latest command.
     */
    private TrowelData held() {
        return TrowelData.getOrCreate(host.player.getMainHandItem());
    }

    @Test
    void keysActOnTheHeldTrowelOnly() {
        // Binds the two actions to keys 6 and 15 for this test only; the finally block binds both
        // back to -1 even if an assertion fails.
        run("bind key.mechtrowel.toggle_chipped 6", "bind key.mechtrowel.switch_last_mode 15");
        try {
            // The trowel goes into slot 1 while slot 0 stays selected, so the first batch of keys
            // is pressed with no trowel in hand.
            run("give mechtrowel:mech_trowel[custom_data={WandEnabled:1b,ChippedConversionEnabled:1b}] 1 1");
            // Packet count taken before the keys; it must be unchanged afterwards, so no key sent
            // anything to the server without a trowel held.
            int sent = NetworkRegistry.sentToServer();
            // Without the trowel held, none of the six keys prints anything, including 226, which
            // opens the radial menu in the tests below.
            assertEquals(List.of(), run("key 10", "key 21", "key 25", "key 6", "key 15", "key 226"));
            assertEquals(sent, NetworkRegistry.sentToServer());

            run("select 1");
            // With the trowel selected, key 10 opens the palette screen.
            assertTrue(run("key 10").contains("[screen] PaletteScreen"));
            run("key 41");
            // Three presses of key 21 step Builder, Wand, Quick. Key 15 then goes back to the
            // previous mode, Wand, and key 25 turns replace mode on.
            assertEquals(List.of("[action bar] Mode: Builder", "[action bar] Mode: Wand", "[action bar] Mode: Quick",
                    "[action bar] Mode: Wand", "[action bar] Replace mode: ON"),
                    run("key 21", "key 21", "key 21", "key 15", "key 25"));
            assertTrue(held().isReplaceMode());
            // Conversion is active here although the give command set only
            // ChippedConversionEnabled; key 6 then switches it off on the stack.
            assertTrue(held().isChippedConversionActive());
            run("key 6");
            assertFalse(held().isChippedConversionActive());
        } finally {
            // Runs even when an assertion fails, so later tests start with these actions unbound.
            run("bind key.mechtrowel.toggle_chipped -1", "bind key.mechtrowel.switch_last_mode -1");
        }
    }

    @Test
    void altOpensRadialMenuWhoseRowsToggleUpgrades() {
        // The trowel has the capacity and reach upgrades, so the radial menu lists rows for them
        // after the Replace row.
        run("give mechtrowel:mech_trowel[custom_data={CapacityUpgraded:1b,ReachUpgraded:1b}]");
        List<String> out = run("key 226 press", "screen");
        assertTrue(out.contains("[screen] RadialMenuScreen"), out.toString());
        // Keeps only the text lines of the screen dump and strips each to its quoted text, giving
        // the row labels from top to bottom.
        assertEquals(List.of("Replace: OFF", "Capacity: ON", "Reach: ON"), out.stream()
                .filter(l -> l.startsWith("  text at")).map(l -> l.replaceAll(".*\"(.*)\"", "$1")).toList());
        // Rows from y 234, 20 high with 4 apart and an extra 4 after Replace: Capacity is at 262.
        assertTrue(run("click 480 270").contains("[action bar] Wand capacity: OFF"));
        // The click changed the stack itself, not only the menu label.
        assertFalse(held().isCapacityActive());
        // Releasing key 226 closes the menu again.
        assertTrue(run("key 226 release").contains("[screen closed]"));
    }

    @Test
    void radialKeyReleasedWithoutTrowelLetsTheNextPressOpen() {
        // The radial key is pressed on the trowel, but it is released after slot 1 with stone is
        // selected, so the release happens without a trowel in hand.
        run("give mechtrowel:mech_trowel", "give minecraft:stone 1 1", "key 226 press", "key 41", "select 1",
                "key 226 release", "select 0");
        // If that release had left the key counted as held, this press would not open the menu;
        // here it opens and then closes on release.
        assertEquals(List.of("[screen] RadialMenuScreen", "[screen closed]"), run("key 226 press", "key 226 release"));
    }

    @Test
    void storageLinkRowsShowWithTheirUpgradeAndToggle() {
        run("give mechtrowel:mech_trowel[custom_data={AE2Enabled:1b,RSEnabled:1b}]");
        // Replace, AE2 and RS rows from y 234: AE2 at 262, RS at 286.
        List<String> out = run("key 226 press", "click 480 270", "click 480 294", "key 226 release");
        // Each click turned one storage link off, and both messages appear in the output.
        assertTrue(out.containsAll(List.of("[action bar] ME network link: OFF", "[action bar] Refined Storage link: OFF")), out.toString());
        assertFalse(held().isAE2Active() || held().isRSActive());
    }

    @Test
    void shiftScrollInWandModeCyclesRestriction() {
        // Key 225 stays pressed through the scrolls, so each scroll changes the wand restriction
        // instead of the hotbar slot.
        run("give mechtrowel:mech_trowel[custom_data={WandEnabled:1b,BuildingMode:\"WAND\"}]", "key 225 press");
        // Five scrolls run through all five restrictions and come back to None.
        assertEquals(List.of("[action bar] Restriction: Horizontal", "[action bar] Restriction: Vertical",
                "[action bar] Restriction: East-West", "[action bar] Restriction: North-South",
                "[action bar] Restriction: None"), run("scroll 1", "scroll 1", "scroll 1", "scroll 1", "scroll 1"));
        // The scrolls did not move the hotbar selection.
        assertEquals(0, host.player.getInventory().getSelectedSlot());
        // After key 225 is released, one scroll moves the hotbar and wraps from slot 0 to slot 8.
        assertEquals(List.of("hotbar slot 8"), run("key 225 release", "scroll 1"));
    }
}
