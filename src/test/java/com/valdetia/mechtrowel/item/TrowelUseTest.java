/*
 * Plays the trowel's work in the world through host commands and checks the host's output lines
 * ("[block]", "[action bar]", "use: FAIL") or the level and inventory afterwards. The static
 * helpers build the trowel's custom data as text: `trowel` gives it into slot 8, `palettes` and
 * `entry` build the palette list, and `TWO_SECTIONS` is a shared two-half gradient. Within a test,
 * a later `trowel(...)` gives a new trowel into slot 8, which changes the settings for the uses
 * that follow. Tests that touch config or the global undo history reset or clear it first or in
 * `finally`.
 */
package com.valdetia.mechtrowel.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetia.mechtrowel.HostTest;
import com.valdetia.mechtrowel.config.ConfigHelper;
import com.valdetia.mechtrowel.config.ModConfig;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.util.ContainerStacks;
import com.valdetia.mechtrowel.util.WandUndoManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The trowel's jobs in the world, played through the host as the start command plays them. */
class TrowelUseTest extends HostTest {
    /** Gives a trowel with this custom data into slot 8. */
    static String trowel(String data) {
        // Count 1 into slot 8 keeps hotbar slot 0 free for the blocks given before it; tests
        // select slot 8 so the trowel is the held item.
        return "give mechtrowel:mech_trowel[custom_data={" + data + "}] 1 8";
    }

    /** Palettes holding the given entries, one palette per argument (entries comma-separated). */
    static String palettes(String... palettes) {
        StringBuilder s = new StringBuilder("ActivePalette:0,Palettes:[");
        // Palette names are P0, P1, and so on; for example two arguments A and B give
        // [{Name:"P0",Blocks:[A]},{Name:"P1",Blocks:[B]}], with palette 0 active.
        for (int i = 0; i < palettes.length; i++) s.append(i > 0 ? "," : "").append("{Name:\"P").append(i).append("\",Blocks:[").append(palettes[i]).append("]}");
        return s.append("]").toString();
    }

    static String entry(String id, String extra) {
        // extra is added just before the closing brace, so entry("stone", ",Enabled:0b") gives a
        // stone entry of weight 50 that is disabled.
        return "{BlockState:{Name:\"minecraft:" + id + "\"},Weight:50.0f" + extra + "}";
    }

    /**
     * Two equal halves on palettes 0 and 1 with no transition; callers append the position fields,
     * which decide where the split falls.
     */
    static final String TWO_SECTIONS = "sections:[{palette_index:0,size:0.5f,smooth_transition:0b,left_transition_percent:0.0f,"
            + "right_transition_percent:0.0f},{palette_index:1,size:0.5f,smooth_transition:0b,left_transition_percent:0.0f,"
            + "right_transition_percent:0.0f}],axis:\"HORIZONTAL\"";

    @Test
    void quickModePlacesAHotbarBlockAndTakesIt() {
        // With empty data and nothing but the trowel in the hotbar, the use only reports the
        // missing blocks.
        assertTrue(run(trowel(""), "select 8", "use 2 63 0 up").contains("[action bar] No blocks in your hotbar"));
        List<String> out = run("give minecraft:stone 2", "use 2 63 0 up");
        assertTrue(out.contains("[block] 2 64 0 minecraft:stone"), out.toString());
        // Two stone went into slot 0 and one was placed, leaving 1.
        assertEquals(1, host.player.getInventory().getItem(0).getCount());
    }

    @Test
    void builderModeSkipsDisabledEntriesKeepsExactStatesAndRotatesPerBlock() {
        // The stone entry is disabled, so the stairs entry with its exact state is the only one
        // that can be placed.
        run("give minecraft:oak_stairs 64", "select 8", trowel("BuildingMode:\"BUILDER\"," + palettes(entry("stone", ",Enabled:0b")
                + ",{BlockState:{Name:\"minecraft:oak_stairs\",Properties:{facing:\"east\",half:\"top\"}},Weight:5.0f,ExactState:1b}")));
        List<String> out = run("use 2 63 0 up", "use 3 63 0 up");
        // The exact state keeps facing east and the top half as written in the entry.
        assertTrue(out.contains("[block] 3 64 0 minecraft:oak_stairs[facing=east,half=top,shape=straight]"), out.toString());
        // The new trowel's single stairs entry carries its own rotation config, and the expected
        // state at 330 shows its effect.
        run(trowel("BuildingMode:\"BUILDER\"," + palettes(entry("oak_stairs", ",RotationConfig:{LockedFaces:8,StairMode:\"top\"}"))));
        out = run("use 2 63 1 up");
        assertTrue(out.contains("[block] 2 64 1 minecraft:oak_stairs[facing=south,half=top,shape=straight]"), out.toString());
    }

    @Test
    void replaceModeSwapsTheBlockAndGivesItsDrops() {
        run("give minecraft:oak_planks 1", "select 8", "setblock 2 64 0 minecraft:dirt",
                trowel("BuildingMode:\"BUILDER\",ReplaceMode:1b," + palettes(entry("oak_planks", ""))));
        List<String> out = run("use 2 64 0 up", "inv");
        assertTrue(out.containsAll(List.of("[block] 2 64 0 minecraft:oak_planks", "slot 0: minecraft:dirt x1")), out.toString());
    }

    @Test
    void gradientPicksBySectionAndPointPickingSetsTheEnd() {
        // Stone is palette 0 and planks palette 1; the relative mode starts at 0,64,0 with a
        // distance of 4, so the two uses land in different halves.
        run("give minecraft:stone 9", "give minecraft:oak_planks 9", "select 8", trowel("BuildingMode:\"BUILDER\",GradientEnabled:1b,"
                + "GradientData:{" + TWO_SECTIONS + ",position_mode:\"RELATIVE\",start_pos:[I;0,64,0],relative_distance:4},"
                + palettes(entry("stone", ""), entry("oak_planks", ""))));
        List<String> out = run("use 1 63 1 up", "use 3 63 0 up");
        assertTrue(out.containsAll(List.of("[block] 1 64 1 minecraft:stone", "[block] 3 64 0 minecraft:oak_planks")), out.toString());
        // The new trowel carries only END_POINT selection, so the use sets the end point instead
        // of placing.
        out = run(trowel("PointSelectionMode:\"END_POINT\""), "use 5 63 5 up");
        assertTrue(out.contains("[action bar] End point set to 5, 63, 5"), out.toString());
        // The stored end is the clicked block, 5,63,5, as the action bar also says.
        assertEquals(new BlockPos(5, 63, 5), TrowelData.getOrCreate(host.player.getInventory().getItem(8)).getGradientData().getEndPos());
    }

    @Test
    void wandFillsThePlaneUpToItsLimitAlongTheRestrictionAndCanBeUndone() {
        // Undo history is kept per player across tests, so it is cleared to make the undo below
        // act on this test's actions only.
        WandUndoManager.clearHistory(host.player.getUUID());
        // Five stacks give 320 stone for the fills below.
        run("give minecraft:stone 64", "give minecraft:stone 64", "give minecraft:stone 64", "give minecraft:stone 64",
                "give minecraft:stone 64", "select 8", trowel("BuildingMode:\"WAND\"," + palettes(entry("stone", ""))));
        // 81 spots found (x and z -1..7); the one the player stands in is skipped.
        assertTrue(run("use 3 63 3 up").contains("[action bar] Placed 80 blocks"));
        run(trowel("BuildingMode:\"WAND\",PlacementRestriction:\"EAST_WEST\"," + palettes(entry("stone", ""))));
        // The east-west restriction refuses the north face.
        assertTrue(run("use 3 64 3 north").contains("[action bar] Can't place on this face with restriction East-West"));
        // On the top face the restriction limits the fill to a single line of 9.
        assertTrue(run("use 3 64 3 up").contains("[action bar] Placed 9 blocks"));
        // The undo returns true when there was an action to undo.
        assertTrue(WandUndoManager.undoLastAction(host.player));
        assertTrue(host.level.getBlockState(new BlockPos(3, 65, 3)).isAir());
        // The undone line's stone came back: 320 given, 80 left in the floor (slot 8 holds the trowel).
        assertEquals(320 - 80 + 1, java.util.stream.IntStream.range(0, 9).map(i -> host.player.getInventory().getItem(i).getCount()).sum());
        // With the capacity upgrade the rest of the 17x17 floor (289 - 80 spots, less the player's) goes in one use.
        run(trowel("BuildingMode:\"WAND\",CapacityUpgraded:1b," + palettes(entry("stone", ""))));
        List<String> out = run("use -5 63 -5 up");
        // 289 − 80 already filled − 1 spot where the player stands = 208.
        assertTrue(out.contains("[action bar] Placed 208 blocks"), out.toString());
    }

    @Test
    void undoFromThePaletteScreenKeepsTheScreenBoundToTheTrowel() {
        // Clears history so the second click below finds nothing left to undo.
        WandUndoManager.clearHistory(host.player.getUUID());
        // Taking the drops back must leave the trowel's stack in place, or the open menu loses it.
        List<String> out = run("give minecraft:stone 9", "select 8", trowel("WandEnabled:1b,BuildingMode:\"WAND\","
                + palettes(entry("stone", ""))), "use 3 63 3 up", "key 10", "click 560 290", "click 560 290");
        assertTrue(out.containsAll(List.of("[action bar] Undid last wand action", "[action bar] Nothing to undo")), out.toString());
    }

    @Test
    void wandReplacesAndFillsAlongAGradient() {
        // The dirt entry is disabled, so stone is the block put in place of the two stacked dirt
        // blocks.
        run("give minecraft:stone 64", "give minecraft:oak_planks 64", "select 8", "setblock 1 64 3 minecraft:dirt", "setblock 1 65 3 minecraft:dirt",
                trowel("BuildingMode:\"WAND\",ReplaceMode:1b," + palettes(entry("dirt", ",Enabled:0b") + "," + entry("stone", ""))));
        List<String> out = run("use 1 64 3 north");
        assertTrue(out.containsAll(List.of("[action bar] Placed 2 blocks", "[block] 1 65 3 minecraft:stone")), out.toString());
        run(trowel("BuildingMode:\"WAND\",PlacementRestriction:\"EAST_WEST\",GradientEnabled:1b,GradientData:{" + TWO_SECTIONS
                + ",position_mode:\"CLICK_POINTS\",start_pos:[I;-4,64,-3],end_pos:[I;4,64,-3],relative_distance:4},"
                + palettes(entry("stone", ""), entry("oak_planks", ""))));
        // Start −4 and end 4 give an 8-block span: x −1 is at 3/8 (first half, stone) and x 0 at
        // 4/8 (second half, planks).
        out = run("use 0 63 -3 up", "blocks -2 64 -3 2 64 -3");
        assertTrue(out.containsAll(List.of("[action bar] Placed 17 blocks", "-1 64 -3 minecraft:stone", "0 64 -3 minecraft:oak_planks")),
                out.toString());
    }

    @Test
    void wandGradientReplaceLooksForBlocksInEverySectionPalette() {
        // Only the fourth section's cobblestone is held; the active palette (glass) is not.
        String section = "{palette_index:%d,size:0.25f,smooth_transition:0b,left_transition_percent:0.0f,right_transition_percent:0.0f}";
        run("give minecraft:cobblestone 64", "give minecraft:stone 1 40", "select 8", trowel("BuildingMode:\"WAND\",ReplaceMode:1b,"
                + "PlacementRestriction:\"EAST_WEST\",GradientEnabled:1b,GradientData:{sections:[" + String.format(section, 0) + ","
                + String.format(section, 1) + "," + String.format(section, 2) + "," + String.format(section, 3) + "],axis:\"HORIZONTAL\","
                + "position_mode:\"CLICK_POINTS\",start_pos:[I;-4,63,-3],end_pos:[I;4,63,-3],relative_distance:4},"
                + palettes(entry("glass", ""), entry("white_wool", ""), entry("oak_log", ""), entry("cobblestone", ""))));
        // x 3 lies at (3 + 4) / 8 = 0.875 of the span, inside the fourth quarter, whose palette
        // holds the cobblestone.
        List<String> out = run("use 3 63 -3 up");
        assertTrue(out.contains("[block] 3 63 -3 minecraft:cobblestone"), out.toString());
    }

    @Test
    void perBlockStairLinkOffLeavesTheNeighbourStairsShape() {
        // The neighbour stairs face north at 0,64,−3, and the new stairs go beside them at
        // 0,64,−2.
        run("give minecraft:oak_stairs 9", "select 8", "setblock 0 64 -3 minecraft:oak_stairs[facing=north]",
                trowel("BuildingMode:\"BUILDER\"," + palettes(entry("oak_stairs", ",RotationConfig:{LockedFaces:32,StairLink:0b}"))));
        List<String> out = run("use 0 63 -2 up", "blocks 0 64 -3 0 64 -3");
        // With StairLink off, the neighbour keeps its straight shape.
        assertTrue(out.contains("0 64 -3 minecraft:oak_stairs[facing=north,half=bottom,shape=straight]"), out.toString());
    }

    @Test
    void placedBlocksFollowTheRotationLocksAndModes() {
        run("give minecraft:oak_stairs 9", "give minecraft:oak_slab 9", "give minecraft:oak_trapdoor 9", "give minecraft:oak_log 9",
                "give minecraft:torch 9", "select 8", "setblock 3 64 0 minecraft:stone");
        // Each case gives the palette block, the trowel-wide rotation data, the use command and
        // the expected placed state.
        String[][] cases = {
                {"oak_stairs", "LockedFaces:32", "use 2 63 0 up", "2 64 0 minecraft:oak_stairs[facing=east,half=bottom,shape=straight]"},
                {"oak_slab", "SlabMode:\"top\"", "use 2 63 1 up", "2 64 1 minecraft:oak_slab[type=top]"},
                {"oak_trapdoor", "OpenMode:\"open\"", "use 2 63 -1 up", "2 64 -1 minecraft:oak_trapdoor[facing=south,open=true,half=bottom]"},
                {"oak_log", "LockedFaces:32", "use 1 63 -2 up", "1 64 -2 minecraft:oak_log[axis=x]"},
                {"torch", "", "use 3 64 0 north", "3 64 -1 minecraft:wall_torch[facing=north]"}};
        for (String[] c : cases) {
            // Each case gets a new trowel so rotation settings from the previous case do not carry
            // over.
            run(trowel("BuildingMode:\"BUILDER\",RotationData:{" + c[1] + "}," + palettes(entry(c[0], ""))));
            List<String> out = run(c[2]);
            assertTrue(out.contains("[block] " + c[3]), out.toString());
        }
    }

    @Test
    void blocksComeFromTheInventoryThenShulkerBoxesAndContainerItems() {
        run("give minecraft:oak_planks 1", "give minecraft:shulker_box[container=[{slot:3,item:{id:\"minecraft:oak_planks\",count:1}}]]",
                "give minecraft:chest[container=[{slot:0,item:{id:\"minecraft:oak_planks\",count:1}}]]", "select 8",
                trowel("BuildingMode:\"BUILDER\"," + palettes(entry("oak_planks", ""))));
        // Only three planks exist (loose, in the shulker box and in the chest item), so the fourth
        // use finds none.
        List<String> out = run("use 2 63 0 up", "use 2 63 1 up", "use 2 63 2 up", "use 2 63 -1 up");
        assertEquals(3, out.stream().filter(l -> l.startsWith("[block]")).count(), out.toString());
        assertTrue(out.contains("[action bar] No Oak Planks in your inventory"), out.toString());

        // A shulker box inside a container item counts as a source for the wand's check too.
        ItemStack box = new ItemStack(Blocks.SHULKER_BOX);
        ContainerStacks.write(box, List.of(new ItemStack(Blocks.STONE)));
        ItemStack chest = new ItemStack(Blocks.CHEST);
        ContainerStacks.write(chest, List.of(box));
        // Replaces slot 0, so the stone nested two levels deep in the chest and then the box is
        // the only stone held.
        host.player.getInventory().setItem(0, chest);
        out = run(trowel("BuildingMode:\"WAND\"," + palettes(entry("stone", ""))), "use 3 63 3 up");
        assertTrue(out.contains("[block] 3 64 3 minecraft:stone"), out.toString());
    }

    @Test
    void nothingIsPlacedOutsideTheBorderInSpawnProtectionOrFromTheBlacklist() {
        try {
            run("give minecraft:stone 9", "give minecraft:glass 9", "select 8", trowel("BuildingMode:\"BUILDER\"," + palettes(entry("stone", ""))));
            // A failed use prints only "use: FAIL", with no action-bar message.
            assertEquals(List.of("use: FAIL"), run("worldborder 8", "use 4 63 0 up"));
            assertEquals(List.of("use: FAIL"), run("worldborder 100", "spawnprotection 2", "use 2 63 1 up"));
            ConfigHelper.setStringList("placeBlacklistBlocks", List.of("minecraft:glass"));
            // The blacklist is cached, so the cache is cleared for the new list to take effect.
            com.valdetia.mechtrowel.util.PlacementBlacklist.clearCache();
            assertEquals(List.of("use: FAIL"), run("spawnprotection 0", trowel("BuildingMode:\"BUILDER\"," + palettes(entry("glass", ""))),
                    "use 2 63 1 up"));
            assertTrue(run("give minecraft:glass 1 0", trowel(""), "select 8", "use 2 63 1 up")
                    .contains("[action bar] No blocks in your hotbar"));
        } finally {
            // Restores the default from `ModConfig` and clears the cache even when an assertion
            // fails.
            ConfigHelper.setStringList("placeBlacklistBlocks", ModConfig.getDefaultStringList("placeBlacklistBlocks"));
            com.valdetia.mechtrowel.util.PlacementBlacklist.clearCache();
        }
    }

    @Test
    void eachUseWearsTheTrowelUntilItBreaks() {
        try {
            ConfigHelper.setTrowelDurability(150);
            List<String> out = run("give minecraft:stone 9", trowel("Damage:47"), "select 8", "use 2 63 0 up", "held");
            // Damage 48 of 150 leaves 102; 13 − 48 × 13 / 150 = 8.84, shown as 9 of 13.
            assertTrue(out.contains("durability bar 9/13"), out.toString());
            assertEquals(48, TrowelData.getOrCreate(host.player.getMainHandItem()).getDamage());
            // Damage 149 plus one use reaches 150, so the trowel breaks and the hand is empty.
            assertTrue(run(trowel("Damage:149"), "use 2 63 1 up", "held").contains("empty hand"));
            run(trowel(""), "gamemode creative", "use 2 63 2 up", "gamemode survival");
            // Slot 0 had 9 stone and two survival uses took 2, so 7 shows that the creative use
            // took nothing.
            assertEquals(7, host.player.getInventory().getItem(0).getCount(), "creative takes nothing and wears nothing");
            assertEquals(0, TrowelData.getOrCreate(host.player.getMainHandItem()).getDamage());
            out = run("give mechtrowel:mech_trowel[custom_data={BuildingMode:\"WAND\",WandEnabled:1b," + palettes(entry("stone", ""))
                    + "},enchantments={\"minecraft:unbreaking\":3}] 1 8", "use 2 63 3 up");
            // Only 7 stone remain, so the wand places 7.
            assertTrue(out.contains("[action bar] Placed 7 blocks"), out.toString());
            assertTrue(TrowelData.getOrCreate(host.player.getMainHandItem()).getDamage() < 8, "Unbreaking spares some of the 8 points");
        } finally {
            ConfigHelper.resetToDefaults();
        }
    }

    @Test
    void tooltipsShowTheTrowelSettingsAndDisabledTemplates() {
        try {
            ConfigHelper.setTrowelDurability(150);
            ConfigHelper.setWandUpgradeEnabled(false);
            // Damage 40 against a durability of 150 gives the "110 / 150" line; with the wand
            // upgrade turned off, the template's tooltip shows it as disabled.
            List<String> out = run(trowel("BuildingMode:\"WAND\",ReplaceMode:1b,PlacementRestriction:\"VERTICAL\",GradientEnabled:1b,Damage:40"),
                    "tooltip 8 advanced", "give mechtrowel:wand_template", "tooltip 0");
            assertEquals(List.of("  Mech Trowel", "  Mode: Wand", "  Replace mode on", "  Restriction: Vertical", "  Gradient on",
                    "  Press the Toggle Build Mode key to switch modes", "  Durability: 110 / 150"), out.subList(0, 7));
            assertTrue(out.containsAll(List.of("  Wand Template", "  Disabled in config", "  Adds Wand mode to the trowel")), out.toString());
        } finally {
            ConfigHelper.resetToDefaults();
        }
    }
}
