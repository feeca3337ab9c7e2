/*
 * Drives the mod's screens through the host's text commands (screen, click, type, key, hover,
 * scroll, drag) and checks the outcome in the held trowel's data or in the saved config. The
 * helpers read the `screen` listing: widget lines are parsed by a regex into centres, and slot
 * lines into slot centres, so each click is found by a widget's kind or label rather than by fixed
 * coordinates. Each test gives a trowel, opens a screen and then steps through it in order, since
 * every step acts on the state the previous one left. Tests that change config restore the
 * defaults in `finally` so later tests see the defaults.
 */
package com.valdetia.mechtrowel.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetia.mechtrowel.HostTest;
import com.valdetia.mechtrowel.config.ConfigHelper;
import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.RotationLockData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.util.PlacementBlacklist;
import com.valdetia.mechtrowel.util.ReplaceSystem;

import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

/** The four screens driven by the player's clicks and keys, read back through the trowel's data. */
class ScreensTest extends HostTest {
    /**
     * Matches one widget line of the listing: indent, kind, position, size, quoted text and an
     * optional inactive marker. Groups 2 to 5 are x, y, width and height, and group 6 is the text,
     * so a label such as "Create" can be looked up by text or by kind.
     */
    private static final Pattern WIDGET = Pattern.compile("  (\\S+) at (\\d+),(\\d+) size (\\d+)x(\\d+) \"(.*)\"( \\(inactive\\))?");

    /** The centre of the n-th visible widget listed by `screen` whose kind or text is this. */
    private String at(String what, int nth) {
        for (String line : run("screen")) {
            Matcher m = WIDGET.matcher(line);
            // The post-decrement counts matches down, so nth 0 takes the first match and nth 1
            // skips one match (1 becomes 0) and takes the second.
            if (m.matches() && (m.group(1).equals(what) || m.group(6).equals(what)) && nth-- == 0) {
                // Centre is x plus half the width and y plus half the height, using integer
                // division; a widget at 375,97 of size 170x20 gives "460 107".
                return (Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2) + " "
                        + (Integer.parseInt(m.group(3)) + Integer.parseInt(m.group(5)) / 2);
            }
        }
        // The message lists the screen again so a failed lookup shows what was actually on screen.
        throw new AssertionError("no widget " + what + " in " + run("screen"));
    }

    /**
     * The first optional argument picks which match to use, and the second is appended to the
     * click command as its extra argument, which the tests use for the secondary button.
     */
    private List<String> click(String what, String... rest) {
        return run("click " + at(what, rest.length > 0 ? Integer.parseInt(rest[0]) : 0) + (rest.length > 1 ? " " + rest[1] : ""));
    }

    /** The centre of the menu slot with this index, or of the first slot holding this item. */
    private String slot(String which) {
        for (String line : run("screen")) {
            // Slot rows look like "  slots y=<y>: <entries>", with entries separated by ", ".
            if (!line.startsWith("  slots y=")) continue;
            // Offset 10 skips the two-space indent and "slots y=", leaving only the row's y before
            // the colon.
            int y = Integer.parseInt(line.substring(10, line.indexOf(':')));
            for (String s : line.substring(line.indexOf(':') + 2).split(", ")) {
                // A slot matches by its index prefix ("7@") or by an item id surrounded by spaces;
                // the "@" keeps "1" from matching slot "10".
                if (s.startsWith(which + "@") || s.contains(" " + which + " ")) {
                    // The regex keeps the x after "@", and 8 is added to both coordinates to reach
                    // the slot's centre.
                    return (Integer.parseInt(s.replaceAll("^\\d+@(\\d+).*", "$1")) + 8) + " " + (y + 8);
                }
            }
        }
        throw new AssertionError("no slot " + which);
    }

    private TrowelData trowel() {
        // Reads from the main hand on each call, so every assertion sees the trowel's state at
        // that moment.
        return TrowelData.getOrCreate(host.player.getMainHandItem());
    }

    /** The active palette's percentages, then its lock and enabled flags. */
    private List<Object> weights() {
        PaletteData p = trowel().getActivePalette();
        return List.of(p.getPercentage(0), p.getPercentage(1), p.isLocked(0), p.getBlocks().get(0).isEnabled());
    }

    private boolean listed(String widgetLine) {
        // The widget kind is left open, so only the text and inactive marker given by the caller
        // decide the match.
        return run("screen").stream().anyMatch(l -> l.matches("  \\S+ at .*" + Pattern.quote(widgetLine)));
    }

    @Test
    void paletteScreen() {
        // With a cap of 7, the single starting palette plus the six Create clicks below reaches
        // the cap exactly.
        ConfigHelper.setMaxPalettes(7);
        try {
            run("give mechtrowel:mech_trowel[custom_data={BuildingMode:\"WAND\",WandEnabled:1b}]",
                    "give minecraft:stone 64", "give minecraft:oak_stairs 64", "give minecraft:dirt 64", "tick", "key 10");
            // Only one palette exists at this point, and the expected listing shows its Delete
            // button inactive.
            assertTrue(listed("\"Delete\" (inactive)"), "the last palette cannot be deleted");
            // Ghost slots: a carried block is copied into a slot; the secondary button clears one.
            for (String[] put : new String[][] {{"minecraft:stone", "0"}, {"minecraft:oak_stairs", "1"}, {"minecraft:dirt", "2"}}) {
                // Clicking the source picks the stack up, clicking the ghost slot copies it in,
                // and clicking the source again puts the stack back, so the inventory is left as
                // it was.
                String from = slot(put[0]);
                run("click " + from, "click " + slot(put[1]), "click " + from);
            }
            // The extra argument 3 clears slot 2 (dirt), leaving stone and stairs, hence the count
            // of 2.
            run("click " + slot("2") + " 3", "tick");
            assertEquals(2, trowel().getActivePalette().getBlocks().size());
            // Slot 1 holds the oak stairs given second; its full 64 shows that the ghost slot only
            // copied the stack.
            assertEquals(64, host.player.getInventory().getItem(1).getCount(), "no real items moved");

            // Weights: typed into the bar, locked (kept by Equal), then Reset.
            click("InteractivePercentageBar");
            // Typing 70 into the bar gives the second block the remaining 30; the final key 10
            // comes before the check so that, as the message says, the weights are read after the
            // screen is reopened.
            run("type 70", "key 40", "key 41", "key 10");
            assertEquals(List.of(70, 30, false, true), weights(), "the weights survive reopening the screen");
            // Clicking the first bar with the extra argument locks the first block, so Equal
            // leaves 70/30 in place instead of evening the weights out.
            click("InteractivePercentageBar", "0", "3");
            click("Equal");
            assertEquals(List.of(70, 30, true, true), weights());
            click("Reset");
            click("VerticalLockToggle");
            // After Reset and the lock toggle, the expected list is 50/50, unlocked and the first
            // block disabled.
            assertEquals(List.of(50, 50, false, false), weights());

            // Per-block rotation: the primary button on a filled slot opens its config.
            run("tick", "click " + slot("1"));
            click("North");
            click("Top");
            click("✓ Confirm");
            // Confirm stores the choice on block 1's own rotation config, not on the trowel-wide
            // rotation data.
            var config = trowel().getActivePalette().getBlocks().get(1).getRotationConfig();
            assertTrue(config.isDirectionLocked(Direction.NORTH));
            assertEquals(RotationLockData.StairMode.TOP, config.getStairMode());

            click("Replace");
            assertTrue(trowel().isReplaceMode());
            // No wand action has been recorded in this test, so the undo button only reports that
            // there is nothing to undo.
            assertTrue(click("⟲").contains("[action bar] Nothing to undo"));

            // Create up to the maximum, rename with an icon, switch, delete with cancel and confirm.
            for (int i = 0; i < 6; i++) {
                click("Create");
                // The tick between clicks lets each Create reach the trowel before the next click.
                run("tick");
            }
            assertEquals(7, trowel().getPalettes().size());
            assertTrue(listed("\"Create\" (inactive)"));
            click("Rename");
            run("type Walls", "click " + slot("minecraft:stone"), "key 40", "tick");
            // Index 6 is the last created palette, which is the one the rename applied to;
            // clicking the stone slot while renaming sets its icon.
            assertEquals("Walls", trowel().getPalettes().get(6).getName());
            assertEquals(Blocks.STONE.defaultBlockState(), trowel().getPalettes().get(6).getIconBlock());
            String dropdown = at("PaletteDropdown", 0);
            // The first click opens the dropdown, and a click 20 px below its centre picks the
            // first entry, so index 0 becomes active.
            run("click " + dropdown, "click " + dropdown.split(" ")[0] + " " + (Integer.parseInt(dropdown.split(" ")[1]) + 20), "tick");
            assertEquals(0, trowel().getActivePaletteIndex());
            click("Delete");
            click("Cancel");
            // Cancel leaves all 7 palettes in place.
            assertEquals(7, trowel().getPalettes().size());
            click("Delete");
            click("Confirm");
            run("tick");
            assertEquals(6, trowel().getPalettes().size());
            // Confirming deletes palette 0, so 6 remain and the one expected first afterwards is
            // named "Palette 2".
            assertEquals("Palette 2", trowel().getPalettes().get(0).getName());
            click("Gradient");
            // The first line of the listing names the open screen.
            assertTrue(run("screen").get(0).startsWith("screen GradientScreen"));
        } finally {
            // Restores the palette cap even if an assertion failed, so other tests start from the
            // default config.
            ConfigHelper.resetToDefaults();
        }
    }

    @Test
    void renameIconSlotShowsItsTooltip() {
        run("give mechtrowel:mech_trowel", "tick", "key 10");
        click("Rename");
        // The 18 px icon slot frame beside the 170 px name box (375,97) starts at 560,97.
        assertTrue(run("hover 569 106", "screen").contains("  tooltip \"Click to set icon\nLeft-click with any block\""));
    }

    @Test
    void wheelOnABarOfTheScrolledGrid() {
        ConfigHelper.setMaxPalettes(35); // 5 rows of slots, 4 shown
        try {
            // Blocks are placed at slot positions 7 and 14, so the two bars are spread across
            // different rows of the grid.
            run("give mechtrowel:mech_trowel[custom_data={Palettes:[{Name:\"A\",Blocks:[{BlockState:{Name:\"minecraft:stone\"},"
                    + "Weight:50.0f,SlotPosition:7},{BlockState:{Name:\"minecraft:dirt\"},Weight:50.0f,SlotPosition:14}]}]}]", "tick", "key 10");
            // Scrolling over slot 7 moves the grid first, so the bar looked up next is found at
            // its scrolled position.
            run("hover " + slot("7"), "scroll -1");
            run("hover " + at("InteractivePercentageBar", 0), "scroll 1");
            // One wheel step up over the first bar raises its weight by 5, from 50 to 55, and the
            // second block drops to 45.
            assertEquals(List.of(55, 45, false, true), weights());
        } finally {
            ConfigHelper.resetToDefaults();
        }
    }

    @Test
    void gradientScreen() {
        // The host's window is 960x540: the 480x322 editor starts at 240,109, its 440 px preview
        // at 260,133 (80 high, handle tracks 15 px above and below).
        run("give mechtrowel:mech_trowel[custom_data={Palettes:[{Name:\"A\"},{Name:\"B\"}]}]", "tick", "key 10");
        click("Gradient");
        click("Add Section");
        // One Add Section click gives three sections, and nth 2 then removes the third.
        assertEquals(3, trowel().getGradientData().getSections().size());
        click("Remove", "2");
        // x 524 is 260 + 0.6 × 440 inside the preview, matching the first section's expected size
        // of 0.6; y 122 lies in the handle track above the preview.
        run("drag 425 122 403 122", "drag 480 173 524 173", "click 524 173 3");
        click("ColorButton");
        click("ColorButton", "0", "3");
        // The six hex digits typed are stored as 0xFF112233, with the alpha byte set to full.
        run("type 112233", "key 40");
        String second = at("GradientPaletteDropdown", 1);
        // nth 1 picks the second section's dropdown, and the entry 20 px below its centre sets
        // that section to palette 0.
        run("click " + second, "click " + second.split(" ")[0] + " " + (Integer.parseInt(second.split(" ")[1]) + 20));
        GradientData.GradientSection first = trowel().getGradientData().getSections().get(0);
        // The size is rounded to two decimals before comparing (0.6018 becomes 60, then 0.6f), so
        // drag rounding in pixels does not fail the check.
        assertEquals(List.of(0.6f, 0.35f, false, 0xFF112233, 0), List.of((float) Math.round(first.getSize() * 100) / 100,
                first.getLeftTransitionPercent(), first.isSmoothTransition(), first.getCustomColor(),
                trowel().getGradientData().getSections().get(1).getPaletteIndex()));

        click("Horizontal");
        click("Distance");
        run("type 20");
        click("Set");
        assertEquals(GradientData.GradientAxis.HORIZONTAL, trowel().getGradientData().getAxis());
        // Distance 20 on the horizontal axis gives an end position of 20,64,0.
        assertEquals(new BlockPos(20, 64, 0), trowel().getGradientData().getEndPos());
        // Fixed points: a point is picked by a click in the world; the first one reopens the editor.
        click("Fixed Points");
        // Switching to fixed points withdraws the gradient's confirmation until Done is clicked.
        assertFalse(trowel().isGradientConfirmed());
        click("Clear");
        // nth 1 picks the second Set button, the one that waits for a point to be clicked in the
        // world.
        click("Set", "1");
        // The world click records the point and reopens the editor, which shows in the output.
        assertTrue(run("use 3 63 3 up").contains("[screen] GradientScreen"));
        click("Done");
        GradientData data = trowel().getGradientData();
        assertEquals(GradientData.GradientPositionMode.CLICK_POINTS, data.getPositionMode());
        // The end position is the clicked block itself, 3,63,3, not the space above it.
        assertEquals(new BlockPos(3, 63, 3), data.getEndPos());
        assertTrue(trowel().isGradientEnabled() && trowel().isGradientConfirmed());
    }

    @Test
    void rotationScreen() {
        // Nothing in the mod opens a rotation menu, so the test opens one as a server would.
        run("give mechtrowel:mech_trowel");
        // The menu is built from the main-hand trowel, so what the screen edits is read back
        // through `trowel()`.
        host.player.openMenu(new MenuProvider() {
            public Component getDisplayName() {
                return Component.literal("Rotation");
            }

            public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
                return new RotationMenu(id, inventory, player.getMainHandItem());
            }
        }, buf -> { });
        click("North");
        click("Top");
        click("Link");
        // nth 1 picks the second "Bot" button, which the expected result shows to be the slab's
        // bottom mode.
        click("Bot", "1");
        RotationLockData rotation = trowel().getRotationLockData();
        // After the single Link click, the stair link is expected off.
        assertEquals(List.of(java.util.Set.of(Direction.NORTH), RotationLockData.StairMode.TOP, RotationLockData.SlabMode.BOTTOM, false),
                List.of(rotation.getLockedFaces(), rotation.getStairMode(), rotation.getSlabMode(), rotation.isStairLink()));
    }

    @Test
    void configScreen() throws Exception {
        // These four keys are list settings that `resetToDefaults` is not relied on to restore, so
        // `finally` resets them one by one.
        List<String> lists = List.of("replaceBlacklistBlocks", "replaceBlacklistTags", "placeBlacklistBlocks", "placeBlacklistTags");
        try {
            run("config mechtrowel");
            click("Replace Mode: ON");
            // The slider's label shows the default of 28; a click 74 px left of its centre sets
            // the value later read from the file as 7.
            String slider = at("Max Palettes: 28", 0);
            run("click " + (Integer.parseInt(slider.split(" ")[0]) - 74) + " " + slider.split(" ")[1]);
            click("Never Replace...");
            click("✕");
            // Reset brings back the default list after ✕ removed an entry, which is why the check
            // at 256 expects the defaults.
            click("Reset");
            click("Done");
            click("Never Place...");
            // In the place list the first ✕ removes the sleeping-bag tag entry, as the check at
            // 258 shows.
            click("✕");
            click("EditBox");
            run("type x:y", "key 40");
            // The unknown id is refused with a message shown on the screen, so nothing is added
            // for "x:y".
            assertTrue(run("screen").stream().anyMatch(l -> l.endsWith("\"Unknown block: x:y\"")), "a bad id is refused");
            // Three presses of key 42 clear the refused text before the valid id is typed.
            run("key 42", "key 42", "key 42", "type minecraft:oak_planks", "key 40");
            click("Done");
            click("Done");
            // Reading the file checks that Done wrote the settings to disk, not only to memory.
            String saved = Files.readString(FMLPaths.CONFIGDIR.get().resolve("mechtrowel-common.json"));
            assertTrue(saved.contains("\"replaceModeEnabled\": false") && saved.contains("\"maxPalettes\": 7"));
            assertEquals(ConfigHelper.getDefaultStringList("replaceBlacklistBlocks"), ConfigHelper.getStringList("replaceBlacklistBlocks"));
            assertTrue(ConfigHelper.getStringList("placeBlacklistBlocks").contains("minecraft:oak_planks"));
            assertFalse(ConfigHelper.getStringList("placeBlacklistTags").contains("#comforts:sleeping_bags"));
            // The next placement leaves the blacklisted block out.
            run("give mechtrowel:mech_trowel", "give minecraft:oak_planks 64");
            // Oak planks are now blacklisted for placing, so the hotbar has no usable block and
            // the spot above stays air.
            assertTrue(run("use 2 63 -2 up").contains("[action bar] No blocks in your hotbar"));
            assertTrue(host.level.getBlockState(new BlockPos(2, 64, -2)).isAir());
        } finally {
            ConfigHelper.resetToDefaults();
            lists.forEach(key -> ConfigHelper.setStringList(key, ConfigHelper.getDefaultStringList(key)));
            // The blacklist and replace caches are cleared so other tests do not keep the lists
            // built here.
            PlacementBlacklist.clearCache();
            ReplaceSystem.clearCache();
        }
    }
}
