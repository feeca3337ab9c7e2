/*
 * Pins down the rules that placement builds on, each tested in isolation. These are weighted block
 * picks, gradient position and section choice, which faces each placement restriction accepts, and
 * the wand undo history. Only the undo test runs real placements through "use" commands.
 */
package com.valdetia.mechtrowel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetia.mechtrowel.HostTest;
import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.data.TrowelData.PlacementRestriction;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The rules the placement jobs rest on: weights, gradient position, restriction faces, undo depth. */
class PlacementRulesTest extends HostTest {

    /**
     * A RandomSource whose nextInt always gives 0 and nextFloat always gives the given value, so
     * each pick is predictable.
     */
    private static RandomSource fixed(float value) {
        return new RandomSource() {
            public int nextInt(int bound) {
                return 0;
            }

            public float nextFloat() {
                return value;
            }
        };
    }

    @Test
    void weightedPickSkipsDisabledEntriesAndFallsBackToTheFirstEnabled() {
        PaletteData palette = new PaletteData("P");
        palette.getBlocks().add(new PaletteData.WeightedBlock(Blocks.STONE.defaultBlockState(), 25, false));
        PaletteData.WeightedBlock disabled = new PaletteData.WeightedBlock(Blocks.DIRT.defaultBlockState(), 50, false);
        disabled.setEnabled(false);
        palette.getBlocks().add(disabled);
        palette.getBlocks().add(new PaletteData.WeightedBlock(Blocks.OAK_PLANKS.defaultBlockState(), 75, false));
        assertSame(Blocks.STONE, WeightedBlockSelector.selectBlock(palette, fixed(0.24f)).getBlock());
        assertSame(Blocks.OAK_PLANKS, WeightedBlockSelector.selectBlock(palette, fixed(0.26f)).getBlock());
        // With every weight zero, the pick falls back to the first enabled entry, stone, whatever
        // the roll.
        palette.getBlocks().forEach(b -> b.setWeight(0));
        assertSame(Blocks.STONE, WeightedBlockSelector.selectBlock(palette, fixed(0.9f)).getBlock());
        palette.getBlocks().forEach(b -> b.setEnabled(false));
        // With nothing enabled, selectWeightedBlock gives null.
        assertNull(WeightedBlockSelector.selectWeightedBlock(palette, fixed(0.5f)));
    }

    @Test
    void gradientPositionFollowsModeAndAxisAndPicksSections() {
        GradientData g = new GradientData();
        g.setStartPos(new BlockPos(0, 0, 0));
        g.setRelativeDistance(10);
        g.setAxis(GradientData.GradientAxis.HORIZONTAL);
        // This is the default position mode, measured from the start over a relative distance of
        // 10. Horizontally, (3, 7, 4) is sqrt(9 + 16) = 5 away, giving 0.5, and the y offset is
        // ignored.
        assertEquals(0.5f, GradientSelector.calculateGradientPosition(g, new BlockPos(3, 7, 4), null), 1e-6);
        g.setAxis(GradientData.GradientAxis.VERTICAL);
        // Vertically only y counts: a distance of 7 over 10 gives 0.7, even though the offset is
        // downward.
        assertEquals(0.7f, GradientSelector.calculateGradientPosition(g, new BlockPos(3, -7, 4), null), 1e-6);
        g.setPositionMode(GradientData.GradientPositionMode.CLICK_POINTS);
        g.setEndPos(new BlockPos(10, 0, 0));
        // With click points, the position is the projection onto the start-to-end line: x 5 over a
        // length of 10 gives 0.5. Offsets across the line are ignored.
        assertEquals(0.5f, GradientSelector.calculateGradientPosition(g, new BlockPos(5, 3, 0), null), 1e-6);
        // The projection is not clamped: x -2 gives -0.2.
        assertEquals(-0.2f, GradientSelector.calculateGradientPosition(g, new BlockPos(-2, 0, 9), null), 1e-6);

        TrowelData data = new TrowelData();
        data.getPalettes().addAll(List.of(new PaletteData("A"), new PaletteData("B")));
        data.getGradientData().setPositionMode(GradientData.GradientPositionMode.CLICK_POINTS);
        data.getGradientData().setStartPos(new BlockPos(0, 0, 0));
        data.getGradientData().setEndPos(new BlockPos(100, 0, 0));
        data.getGradientData().setSections(List.of(new GradientData.GradientSection(0, 0.5f, true, 0.2f, 0.4f),
                new GradientData.GradientSection(1, 0.5f, false, 0f, 0.4f)));
        PaletteData a = data.getPalettes().get(0), b = data.getPalettes().get(1);
        // From 0 to 100, x 55 is at 0.55, just past the 0.5 boundary into section B. The test
        // expects a transition from A to B with a weight of 0.5 there.
        GradientSelector.GradientSectionResult r = GradientSelector.selectGradientSection(data, new BlockPos(55, 0, 0), null);
        assertTrue(r.isTransition());
        assertSame(a, r.getPrimaryPalette());
        assertSame(b, r.getSecondaryPalette());
        assertEquals(0.5f, r.getTransitionWeight(), 1e-5);
        // 0.3 lies inside section A, away from the boundary, so there is no transition.
        assertFalse(GradientSelector.selectGradientSection(data, new BlockPos(30, 0, 0), null).isTransition());
        // Positions before 0 resolve to the first section and positions past 1 to the last.
        assertSame(a, GradientSelector.selectGradientSection(data, new BlockPos(-5, 0, 0), null).getPrimaryPalette());
        assertSame(b, GradientSelector.selectGradientSection(data, new BlockPos(150, 0, 0), null).getPrimaryPalette());
    }

    @Test
    void restrictionsAcceptOnlyTheirFaces() {
        // NONE accepts every face. HORIZONTAL and VERTICAL accept only the four side faces.
        // EAST_WEST and NORTH_SOUTH accept only up and down.
        for (Direction face : Direction.values()) {
            boolean side = face.getAxis().isHorizontal();
            assertTrue(WandModeHelper.isValidFaceForRestriction(face, PlacementRestriction.NONE));
            assertEquals(side, WandModeHelper.isValidFaceForRestriction(face, PlacementRestriction.HORIZONTAL));
            assertEquals(side, WandModeHelper.isValidFaceForRestriction(face, PlacementRestriction.VERTICAL));
            assertEquals(!side, WandModeHelper.isValidFaceForRestriction(face, PlacementRestriction.EAST_WEST));
            assertEquals(!side, WandModeHelper.isValidFaceForRestriction(face, PlacementRestriction.NORTH_SOUTH));
        }
    }

    @Test
    void undoKeepsTheLastThreeWandActionsAndSkipsChangedBlocks() {
        // History is kept per player UUID, so it is cleared first and no earlier test's actions
        // count.
        WandUndoManager.clearHistory(host.player.getUUID());
        // This makes four wand uses on the column at x 0, z 3 under the EAST_WEST restriction. The
        // last one fills y 67 along x, and then the block at 5 67 3 is replaced with dirt.
        run("give minecraft:stone 64", "give minecraft:stone 64", "give mechtrowel:mech_trowel[custom_data={BuildingMode:\"WAND\",PlacementRestriction:\"EAST_WEST\","
                + "Palettes:[{Name:\"P\",Blocks:[{BlockState:{Name:\"minecraft:stone\"},Weight:50.0f}]}]}] 1 8", "select 8",
                "use 0 63 3 up", "use 0 64 3 up", "use 0 65 3 up", "use 0 66 3 up", "setblock 5 67 3 minecraft:dirt");
        // The undo removes the blocks still as placed, such as x 4, but leaves the changed dirt
        // block alone.
        assertTrue(WandUndoManager.undoLastAction(host.player));
        assertTrue(host.level.getBlockState(new BlockPos(4, 67, 3)).isAir());
        assertTrue(host.level.getBlockState(new BlockPos(5, 67, 3)).is(Blocks.DIRT));
        // The changed block keeps the newest action at the head; it undoes nothing more.
        assertFalse(WandUndoManager.undoLastAction(host.player));
        // Restoring stone lets the head action undo fully. The next three undos cover the three
        // newest actions, and the fourth finds nothing.
        host.level.setBlock(new BlockPos(5, 67, 3), Blocks.STONE.defaultBlockState(), 3);
        assertTrue(WandUndoManager.undoLastAction(host.player));
        assertTrue(WandUndoManager.undoLastAction(host.player));
        assertTrue(WandUndoManager.undoLastAction(host.player));
        assertFalse(WandUndoManager.undoLastAction(host.player));
        assertTrue(host.level.getBlockState(new BlockPos(0, 64, 3)).is(Blocks.STONE), "the oldest action fell out of the history");
        assertTrue(host.level.getBlockState(new BlockPos(0, 65, 3)).isAir());
    }
}
