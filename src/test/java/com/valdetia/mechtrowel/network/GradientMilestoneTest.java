/*
 * Checks that a placement crossing from one gradient section into the next makes the client
 * preview show exactly one box at the placed position. Both tests give the held trowel a stone
 * palette and a dirt palette, split into two half sections between two click points six blocks
 * apart along x. They then place blocks with "use" commands and count preview boxes with
 * LevelPreview.collect(). The second test crosses the boundary back and forth and expects a box
 * only at the first crossing.
 */
package com.valdetia.mechtrowel.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetia.mechtrowel.HostTest;
import com.valdetia.mechtrowel.client.preview.LevelPreview;
import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Job 4: a gradient placement crossing a section boundary sends the milestone and the client shows it. */
class GradientMilestoneTest extends HostTest {

    /**
     * Counts the preview boxes the client currently holds at exactly this position: 0 means
     * nothing is shown there, 1 means one box.
     */
    private static long boxesAt(BlockPos pos) {
        return LevelPreview.collect().stream().filter(b -> b.pos().equals(pos)).count();
    }

    @Test
    void crossingASectionShowsAMilestone() {
        // The trowel is the first item given and is read back as the main-hand item. The stone and
        // dirt are the supply the placements draw from.
        run("give mechtrowel:mech_trowel", "give minecraft:stone 64", "give minecraft:dirt 64");
        ItemStack trowel = host.player.getMainHandItem();
        TrowelData data = TrowelData.getOrCreate(trowel);
        // Replaces palette 0's entries with a single stone entry of weight 100, so every pick in
        // section 0 is stone.
        data.getPalettes().get(0).getBlocks().clear();
        data.getPalettes().get(0).getBlocks().add(new PaletteData.WeightedBlock(Blocks.STONE.defaultBlockState(), 100f, false));
        PaletteData dirt = new PaletteData("Dirt");
        dirt.getBlocks().add(new PaletteData.WeightedBlock(Blocks.DIRT.defaultBlockState(), 100f, false));
        // The dirt palette becomes index 1, which the second section refers to.
        data.addPalette(dirt);
        GradientData gradient = data.getGradientData();
        // Each section covers half the path. Start x -3 to end x 3 gives a length of 6: x -2 → 1/6
        // and x -1 → 2/6 fall in section 0; x 2 → 5/6 falls in section 1.
        gradient.setSections(new ArrayList<>(List.of(new GradientData.GradientSection(0, 0.5f, false),
                new GradientData.GradientSection(1, 0.5f, false))));
        gradient.setPositionMode(GradientData.GradientPositionMode.CLICK_POINTS);
        gradient.setStartPos(new BlockPos(-3, 64, -3));
        gradient.setEndPos(new BlockPos(3, 64, -3));
        data.setGradientEnabled(true);
        data.setBuildingMode(TrowelData.BuildingMode.BUILDER);
        // The edits above only reach the item once they are saved back onto the stack before any
        // use.
        data.save(trowel);

        // Clicking the top of y 63 places at y 64. Both placements stay in section 0, so there is
        // stone and no box.
        List<String> out = run("use -2 63 -3 up", "use -1 63 -3 up");
        assertTrue(out.contains("[block] -1 64 -3 minecraft:stone"), out.toString());
        assertEquals(0, boxesAt(new BlockPos(-1, 64, -3)));
        // x 2 is at 5/6, past the 0.5 boundary, so the block is dirt and one box appears there.
        out = run("use 2 63 -3 up");
        assertTrue(out.contains("[block] 2 64 -3 minecraft:dirt"), out.toString());
        assertEquals(1, boxesAt(new BlockPos(2, 64, -3)));
    }

    @Test
    void theSameMilestoneShowsOnceWithinItsCooldown() {
        // Template for one section tag. String.format fills in the palette index.
        String section = "{palette_index:%d,size:0.5f,smooth_transition:0b,left_transition_percent:0.0f,right_transition_percent:0.0f}";
        // The trowel is given with its full data in custom_data into slot 8, and "select 8" makes
        // it the held item. The path runs from x -3 to 3 at z -2.
        run("give minecraft:stone 9", "give minecraft:dirt 9", "give mechtrowel:mech_trowel[custom_data={BuildingMode:\"BUILDER\","
                + "GradientEnabled:1b,GradientData:{sections:[" + String.format(section, 0) + "," + String.format(section, 1) + "],"
                + "axis:\"HORIZONTAL\",position_mode:\"CLICK_POINTS\",start_pos:[I;-3,64,-2],end_pos:[I;3,64,-2],relative_distance:4},"
                + "Palettes:[{Name:\"Stone\",Blocks:[{BlockState:{Name:\"minecraft:stone\"},Weight:50.0f}]},"
                + "{Name:\"Dirt\",Blocks:[{BlockState:{Name:\"minecraft:dirt\"},Weight:50.0f}]}]}] 1 8", "select 8");
        // Crossing the boundary and back twice: only the first crossing shows the milestone.
        List<String> out = run("use -1 63 -2 up", "use 2 63 -2 up", "use -2 63 -2 up", "use 1 63 -2 up");
        // x 1 is at 4/6, so it places dirt from the second section.
        assertTrue(out.contains("[block] 1 64 -2 minecraft:dirt"), out.toString());
        // The order is x 2 (first crossing, one box), x -2 (back into section 0, none) and x 1
        // (into section 1 again, none).
        assertEquals(List.of(1L, 0L, 0L), List.of(boxesAt(new BlockPos(2, 64, -2)), boxesAt(new BlockPos(-2, 64, -2)),
                boxesAt(new BlockPos(1, 64, -2))));
    }
}
