package com.valdetia.mechtrowel.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class RecipeViewerTest extends CompatHostTest {

    @Test
    void blockDraggedFromEachViewerJoinsThePaletteAndDisabledTemplatesAreHidden() throws Exception {
        // Each viewer runs in a fresh host of its own, because a host reports only the mods it was
        // started with.
        for (String viewer : List.of("jei", "roughlyenoughitems", "emi")) {
            try (Modded host = withMods(viewer)) {
                String screen = String.join("\n", host.run("give mechtrowel:mech_trowel", "key 10", "screen"));
                // The list's first entry, stone, sits at 640,0; it is dropped on palette slot 0.
                Matcher slot0 = Pattern.compile("slots y=(\\d+): 0@(\\d+)").matcher(screen);
                assertTrue(slot0.find() && screen.contains("text at 640,0 \"minecraft:stone "), screen);
                // Drags from inside the stone entry at 640,0 to 8 pixels right of and below slot
                // 0's position, then reads the held trowel's data.
                String held = String.join("\n", host.run("drag 645 5 " + (Integer.parseInt(slot0.group(2)) + 8) + " "
                        + (Integer.parseInt(slot0.group(1)) + 8), "key 41", "held"));
                assertTrue(held.contains("Blocks:[{BlockState:{Name:\"minecraft:stone\"}"), viewer + ": " + held);
                // The wand template is listed by all three viewers.
                assertTrue(screen.contains("mechtrowel:wand_template"), viewer + ": " + screen);
                // JEI and REI hide the templates UpgradeTemplates names (AE2's, without AE2); EMI
                // has no hiding step.
                assertEquals(viewer.equals("emi"), screen.contains("mechtrowel:ae2_template"), viewer + ": " + screen);
            }
        }
    }

    @Test
    void storageTemplatesListedWithTheirModsLoaded() throws Exception {
        // With AE2 and Refined Storage reported as loaded, JEI lists both storage templates next
        // to each other.
        try (Modded host = withMods("ae2,refinedstorage,jei")) {
            String screen = String.join("\n", host.run("give mechtrowel:mech_trowel", "key 10", "screen"));
            assertTrue(screen.contains("mechtrowel:ae2_template mechtrowel:rs_template"), screen);
        }
    }
}
