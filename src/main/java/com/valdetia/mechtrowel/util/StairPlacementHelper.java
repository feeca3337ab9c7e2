package com.valdetia.mechtrowel.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;

/**
 * Utility for stair placement logic.
 */
public class StairPlacementHelper {

    /**
     * Apply stair shape logic based on link mode.
     */
    public static BlockState applyStairShape(BlockState state, Level level, BlockPos pos, boolean linkEnabled) {
        // With linking on, stairs keep the shape they already have. Otherwise, any block with a
        // stair shape is forced straight.
        if (linkEnabled && state.getBlock() instanceof StairBlock) {
            // Keep default connection logic for now
            return state;
        } else if (state.hasProperty(BlockStateProperties.STAIRS_SHAPE)) {
            return state.setValue(BlockStateProperties.STAIRS_SHAPE, StairsShape.STRAIGHT);
        }
        return state;
    }

    /**
     * Post-process stair placement after the block has been placed in the world.
     */
    public static void postProcessStairPlacement(Level level, BlockPos pos, BlockState state, boolean linkEnabled) {
        // Only StairBlock instances are corrected after placement.
        if (!(state.getBlock() instanceof StairBlock)) return;

        if (!linkEnabled) {
            // Force straight shape
            if (state.hasProperty(BlockStateProperties.STAIRS_SHAPE)) {
                // UPDATE_KNOWN_SHAPE skips shape updates, so the straight shape is not recomputed
                // back into a corner.
                BlockState straightState = state.setValue(BlockStateProperties.STAIRS_SHAPE, StairsShape.STRAIGHT);
                // No neighbor notification
                level.setBlock(pos, straightState, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        } else {
            BlockState updatedState = state;
            if (updatedState != state) {
                level.setBlock(pos, updatedState, Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Check if two block states should connect.
     */
    public static boolean shouldConnect(BlockState state, BlockState adjacentState, boolean linkEnabled) {
        // With link mode off, nothing ever connects.
        if (!linkEnabled) return false;

        // Only connect two stairs with the same half (top/bottom match)
        if (state.getBlock() instanceof StairBlock &&
                adjacentState.getBlock() instanceof StairBlock) {

            // Both states are StairBlocks here, so HALF is present and getValue will not throw.
            Half half1 = state.getValue(BlockStateProperties.HALF);
            Half half2 = adjacentState.getValue(BlockStateProperties.HALF);

            if (half1 != half2) return false;

            return true;
        }

        return false;
    }
}
