package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.config.ConfigHelper;
import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uses flood-fill algorithm to find all connected matching blocks
 * located on the same plane as the clicked face.
 */
public class WandModeHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(WandModeHelper.class);
    
    /**
     * Finds all positions connected to the starting position that match the palette or offhand block
     * and are on the same plane as the clicked face.
     * 
     * @param level The world
     * @param clickedPos The clicked block position
     * @param gradientData The gradient configuration
     * @param palettes List of palette configurations
     * @param offhandStack The offhand item stack (for offhand block matching)
     * @param clickedFace The face that was clicked
     * @param player The player who initiated the fill
     * @param maxBlocks Maximum number of positions to return (e.g., block count)
     * @return List of BlockPositions where placement will occur (on face side), limited to maxBlocks
     */
    public static List<BlockPos> findConnectedPositionsGradient(Level level, BlockPos clickedPos, 
            GradientData gradientData, List<PaletteData> palettes, ItemStack offhandStack, 
            Direction clickedFace, Player player, int maxBlocks, TrowelData.PlacementRestriction restriction) {
        
        // Validate face direction against restriction
        if (!isValidFaceForRestriction(clickedFace, restriction)) {
            // Rejected faces return a fresh empty list, the same as every other early exit, so
            // callers can always treat the result as a new mutable list.
            return new ArrayList<>();
        }
        
        List<BlockPos> result = new ArrayList<>();
        Set<BlockPos> visitedBlocks = new HashSet<>();
        Queue<BlockPos> toProcess = new ArrayDeque<>();
        
        // Get the offhand block
        Block offhandBlock = null;
        // offhandStack must not be null. A non-block item or an empty hand leaves offhandBlock
        // null, so only the gradient palettes can match.
        if (!offhandStack.isEmpty() && offhandStack.getItem() instanceof BlockItem blockItem) {
            offhandBlock = blockItem.getBlock();
        }
        
        // Get the clicked block state
        BlockState clickedState = level.getBlockState(clickedPos);
        
        // Get relevant palette indices from the gradient sections
        Set<Integer> relevantPaletteIndices = getRelevantPaletteIndices(gradientData, clickedPos, player);
        
        // Check if clicked block is in any of the relevant palettes or matches offhand
        boolean foundMatch = isBlockInGradientPalettesOrOffhand(clickedState, relevantPaletteIndices, palettes, offhandBlock);
        
        // The clicked block itself must match, or nothing is filled, even if its neighbours would
        // match.
        if (!foundMatch) {
            return result; // Clicked block doesn't match, return empty
        }
        
        // Check if we can place at the starting position
        BlockPos startPos = clickedPos.relative(clickedFace);
        // The clicked face must be open. Once this passes, the first loop pass always adds
        // startPos, since its range to itself is 0.
        if (!canPlaceAt(level, startPos)) {
            return result; // Can't place, return empty
        }
        
        // Determine which plane we're working on based on clicked face
        BlockPos[] offsetsToCheck = getOffsetsForPlane(clickedFace, restriction);
        
        // Start flood-fill using NEIGHBOR-BASED traversal
        toProcess.offer(clickedPos);
        // A position is marked visited when it is first looked at, not when it is dequeued, so no
        // position is ever queued twice.
        visitedBlocks.add(clickedPos);
        
        // Safety break to prevent infinite loops
        int iterations = 0;
        // With eight neighbours per step, a large wand range can hit this cap first. A range of 64
        // covers about 3.14 × 64² ≈ 12,868 positions, which is more than 10,000.
        final int MAX_ITERATIONS = 10000;
        
        // A maxBlocks of zero or less skips the loop and returns an empty list.
        while (!toProcess.isEmpty() && result.size() < maxBlocks) {
            iterations++;
            if (iterations > MAX_ITERATIONS) {
                // Whatever was collected before the break is still sorted and returned, so callers
                // get a partial fill.
                LOGGER.error("[WAND] SAFETY BREAK: Exceeded max iterations ({}) in gradient detection!", MAX_ITERATIONS);
                break;
            }
            
            BlockPos currentPos = toProcess.poll();
            
            // Check if we can place at this position
            BlockPos placePos = currentPos.relative(clickedFace);
            // Range is measured from startPos, the open spot in front of the clicked block, not
            // from the clicked block itself.
            if (canPlaceAt(level, placePos) && isWithinRange(startPos, placePos, ConfigHelper.getWandMaxRange())) {
                // Explicit duplicate check just in case
                if (!result.contains(placePos)) {
                    result.add(placePos);
                    
                    // Stop immediately if we hit the limit
                    if (result.size() >= maxBlocks) {
                        // The cut happens in discovery order, before sorting. Which positions
                        // survive a small maxBlocks depends on queue order, not on true distance.
                        break;
                    }
                }
            }
            
            // Check ALL neighbors of this current block location
            for (BlockPos offset : offsetsToCheck) {
                BlockPos adjacentPos = currentPos.offset(offset);
                
                if (!visitedBlocks.contains(adjacentPos)) {
                    // Rejected neighbours stay marked. Their match, range and placeability do not
                    // depend on the path taken, so checking them again from another side would
                    // give the same answer.
                    visitedBlocks.add(adjacentPos); // Mark visited as soon as we look at it
                    
                    BlockState adjacentState = level.getBlockState(adjacentPos);
                    boolean adjacentMatch = isBlockInGradientPalettesOrOffhand(adjacentState, relevantPaletteIndices, palettes, offhandBlock);
                    
                    // The fill only spreads through blocks whose own front spot is open and in
                    // range. A covered block stops the fill there instead of being stepped over.
                    if (adjacentMatch) {
                        // 1. Check if the neighbor creates a VALID placement target
                        BlockPos potentialPlacePos = adjacentPos.relative(clickedFace);
                        
                        // 2. ONLY traverse if it's within range AND placeable
                        if (isWithinRange(startPos, potentialPlacePos, ConfigHelper.getWandMaxRange()) 
                                && canPlaceAt(level, potentialPlacePos)) {
                            
                            toProcess.offer(adjacentPos);
                        }
                    }
                }
            }
        }
        
        // Sort by distance from start position
        result.sort(Comparator.comparingDouble(pos -> pos.distSqr(startPos)));
        
        // distSqr is Euclidean. Because of the diagonal offsets, the queue grows in square rings,
        // so the sort is what puts corners after edge-adjacent spots at the same ring.
        return result;
    }
    
    /**
     * Gradient replace version - finds connected placed blocks that match configured gradient palettes.
     * Similar to findConnectedPositionsForReplace but supports multiple palettes.
     * 
     * @param level The world
     * @param clickedPos The clicked block position (placed block to start from)
     * @param gradientData The gradient data with sections
     * @param palettes List of all palettes
     * @param offhandItem The offhand item (for offhand override)
     * @param clickedFace The face that was clicked
     * @param player The player who clicked
     * @param maxBlocks Maximum blocks to detect
     * @return List of connected positions containing blocks that match the gradient palettes
     */
    public static List<BlockPos> findConnectedPositionsGradientReplace(Level level, BlockPos clickedPos,
                                                                        GradientData gradientData, List<PaletteData> palettes,
                                                                        ItemStack offhandItem, Direction clickedFace,
                                                                        Player player, int maxBlocks,
                                                                        TrowelData.PlacementRestriction restriction) {
        // Validate face direction against restriction
        if (!isValidFaceForRestriction(clickedFace, restriction)) {
            return new ArrayList<>();
        }
        
        List<BlockPos> result = new ArrayList<>();
        Set<BlockPos> visitedBlocks = new HashSet<>();
        Queue<BlockPos> toProcess = new ArrayDeque<>();
        
        // Get the clicked block state
        BlockState clickedState = level.getBlockState(clickedPos);
        
        // Don't allow selection of AIR blocks
        if (clickedState.isAir()) {
            return result;
        }
        
        // Check if we should process this shape based on offhand OR gradient palettes
        boolean shouldReplace = false;
        // In replace mode, a block-item offhand switches matching to the offhand alone and ignores
        // the palettes. In the placing method above, palette and offhand are accepted together.
        if (offhandItem.isEmpty() || !(offhandItem.getItem() instanceof BlockItem)) {
            // No offhand item - check against appropriate gradient palette
            Set<Integer> relevantPaletteIndices = getRelevantPaletteIndices(gradientData, clickedPos, player);
            for (int paletteIndex : relevantPaletteIndices) {
                if (paletteIndex >= 0 && paletteIndex < palettes.size()) {
                    PaletteData palette = palettes.get(paletteIndex);
                    if (isBlockInPalette(clickedState, palette)) {
                        shouldReplace = true;
                        break;
                    }
                }
            }
        } else {
            // Offhand item - check if it matches
            BlockItem offhandBlockItem = (BlockItem) offhandItem.getItem();
            Block offhandBlock = offhandBlockItem.getBlock();
            shouldReplace = isBlockEquivalent(clickedState.getBlock(), offhandBlock);
        }
        
        if (!shouldReplace) {
            return result;
        }
        
        // Determine which directions to check based on the clicked face and restriction
        BlockPos[] offsetsToCheck = getOffsetsForPlane(clickedFace, restriction);
        
        // Start flood-fill
        toProcess.offer(clickedPos);
        visitedBlocks.add(clickedPos);
        
        // Safety break to prevent infinite loops
        int iterations = 0;
        final int MAX_ITERATIONS = 10000;
        
        while (!toProcess.isEmpty() && result.size() < maxBlocks) {
            iterations++;
            if (iterations > MAX_ITERATIONS) {
                LOGGER.error("[WAND] SAFETY BREAK: Exceeded max iterations ({}) in gradient replace detection!", MAX_ITERATIONS);
                break;
            }
            
            BlockPos currentPos = toProcess.poll();
            BlockState currentState = level.getBlockState(currentPos);
            
            // Check if this block should be replaced (based on offhand or gradient palettes)
            boolean replaceThis = false;
            if (offhandItem.isEmpty() || !(offhandItem.getItem() instanceof BlockItem)) {
                // No offhand - check against relevant gradient palette
                Set<Integer> currentRelevantPalettes = getRelevantPaletteIndices(gradientData, currentPos, player);
                for (int paletteIndex : currentRelevantPalettes) {
                    if (paletteIndex >= 0 && paletteIndex < palettes.size()) {
                        PaletteData palette = palettes.get(paletteIndex);
                        if (isBlockInPalette(currentState, palette)) {
                            replaceThis = true;
                            break;
                        }
                    }
                }
            } else {
                // Offhand - check if it matches
                BlockItem offhandBlockItem = (BlockItem) offhandItem.getItem();
                replaceThis = isBlockEquivalent(currentState.getBlock(), offhandBlockItem.getBlock());
            }
            
            // A matching block that canReplaceBlock refuses is not added but is still expanded.
            // The fill can pass through it to reach replaceable blocks beyond.
            if (replaceThis && ReplaceSystem.canReplaceBlock(level, currentPos, currentState, player)) {
                result.add(currentPos);
            }
            
            // Check adjacent blocks on same plane, ensuring they are within range from original clicked position
            for (BlockPos offset : offsetsToCheck) {
                BlockPos adjacentPos = currentPos.offset(offset);
                // In replace mode, range is checked from clickedPos before marking visited.
                // Out-of-range neighbours may be looked at again from other sides, but they always
                // fail the same test.
                if (!visitedBlocks.contains(adjacentPos) && isWithinRange(clickedPos, adjacentPos, ConfigHelper.getWandMaxRange())) {
                    visitedBlocks.add(adjacentPos);
                    
                    BlockState adjacentState = level.getBlockState(adjacentPos);
                    boolean shouldCheck = false;
                    
                    if (offhandItem.isEmpty() || !(offhandItem.getItem() instanceof BlockItem)) {
                        // Check against appropriate gradient palette for this position
                        Set<Integer> adjacentRelevantPalettes = getRelevantPaletteIndices(gradientData, adjacentPos, player);
                        for (int paletteIndex : adjacentRelevantPalettes) {
                            if (paletteIndex >= 0 && paletteIndex < palettes.size()) {
                                PaletteData palette = palettes.get(paletteIndex);
                                if (isBlockInPalette(adjacentState, palette)) {
                                    shouldCheck = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        // Check against offhand
                        BlockItem offhandBlockItem = (BlockItem) offhandItem.getItem();
                        shouldCheck = isBlockEquivalent(adjacentState.getBlock(), offhandBlockItem.getBlock());
                    }
                    
                    if (shouldCheck) {
                        toProcess.offer(adjacentPos);
                    }
                }
            }
        }
        
        // Sort by distance from clicked position (closest first = bulldozer order)
        result.sort(Comparator.comparingDouble(pos -> pos.distSqr(clickedPos)));
        
        // Results are whole block positions to overwrite, not the open spots in front of them, so
        // the distance here is from clickedPos.
        return result;
    }
    
    /**
     * Finds all positions connected to the starting position that match the palette or offhand block
     * and are on the same plane as the clicked face.
     * 
     * @param level The world
     * @param clickedPos The clicked block position
     * @param palette The selected palette
     * @param offhandStack The offhand item stack (for offhand block matching)
     * @param clickedFace The face that was clicked
     * @param player The player who initiated the fill
     * @param maxBlocks Maximum number of positions to return (e.g., block count)
     * @return List of BlockPositions where placement will occur (on face side), limited to maxBlocks
     */
    public static List<BlockPos> findConnectedPositions(Level level, BlockPos clickedPos, 
            PaletteData palette, ItemStack offhandStack, Direction clickedFace, Player player, int maxBlocks, TrowelData.PlacementRestriction restriction) {
        
        // Validate face direction against restriction
        if (!isValidFaceForRestriction(clickedFace, restriction)) {
            return new ArrayList<>();
        }
        
        List<BlockPos> result = new ArrayList<>();
        Set<BlockPos> visitedBlocks = new HashSet<>();
        Queue<BlockPos> toProcess = new ArrayDeque<>();
        
        // Get the offhand block
        Block offhandBlock = null;
        if (!offhandStack.isEmpty() && offhandStack.getItem() instanceof BlockItem blockItem) {
            offhandBlock = blockItem.getBlock();
        }
        
        // Get the clicked block state
        BlockState clickedState = level.getBlockState(clickedPos);
        
        // Check if clicked block is in palette or matches offhand
        if (!isBlockInPaletteOrOffhand(clickedState, palette, offhandBlock)) {
            return result; // Clicked block doesn't match, return empty
        }
        
        // Check if we can place at the starting position
        BlockPos startPos = clickedPos.relative(clickedFace);
        if (!canPlaceAt(level, startPos)) {
            return result; // Can't place, return empty
        }
        
        // Determine which plane we're working on based on clicked face
        // If clicking top/bottom face (Y axis = 0), we work on horizontal plane
        // Otherwise, we work on vertical plane
        boolean isHorizontalPlane = clickedFace.getAxis() == Direction.Axis.Y;
        
        // Define offsets to check based on plane (respecting restriction)
        BlockPos[] offsetsToCheck = getOffsetsForPlane(clickedFace, restriction);
        
        // Start flood-fill
        toProcess.offer(clickedPos);
        visitedBlocks.add(clickedPos);
        
        // Safety break to prevent infinite loops
        int iterations = 0;
        final int MAX_ITERATIONS = 10000;
        
        while (!toProcess.isEmpty() && result.size() < maxBlocks) {
            iterations++;
            if (iterations > MAX_ITERATIONS) {
                LOGGER.error("[WAND] SAFETY BREAK: Exceeded max iterations ({}) in palette detection!", MAX_ITERATIONS);
                break;
            }
            
            BlockPos currentPos = toProcess.poll();
            
            // Check if we can place at this position
            BlockPos placePos = currentPos.relative(clickedFace);
            if (canPlaceAt(level, placePos) && isWithinRange(startPos, placePos, ConfigHelper.getWandMaxRange())) {
                // Explicit duplicate check just in case
                if (!result.contains(placePos)) {
                    result.add(placePos);
                    
                    // Stop immediately if we hit the limit
                    if (result.size() >= maxBlocks) {
                        break;
                    }
                }
            }
            
            // Check ALL neighbors of this current block location
            for (BlockPos offset : offsetsToCheck) {
                BlockPos adjacentPos = currentPos.offset(offset);
                
                if (!visitedBlocks.contains(adjacentPos)) {
                    visitedBlocks.add(adjacentPos); // Mark visited as soon as we look at it
                    
                    BlockState adjacentState = level.getBlockState(adjacentPos);
                    if (isBlockInPaletteOrOffhand(adjacentState, palette, offhandBlock)) {
                        // 1. Check if the neighbor creates a VALID placement target
                        BlockPos potentialPlacePos = adjacentPos.relative(clickedFace);
                        
                        // 2. ONLY traverse if it's within range AND placeable
                        if (isWithinRange(startPos, potentialPlacePos, ConfigHelper.getWandMaxRange()) 
                                && canPlaceAt(level, potentialPlacePos)) {
                            
                            toProcess.offer(adjacentPos);
                        }
                    }
                }
            }
        }
        
        // Sort by distance from start position
        result.sort(Comparator.comparingDouble(pos -> pos.distSqr(startPos)));
        
        return result;
    }
    
    /**
     * Get the relevant palette indices for gradient detection.
     * Returns the palette indices of all gradient sections.
     */
    private static Set<Integer> getRelevantPaletteIndices(GradientData gradientData, BlockPos clickedPos, Player player) {
        Set<Integer> indices = new HashSet<>();
        
        // Return all palette indices from all sections (no direction-based filtering for wand mode)
        for (GradientData.GradientSection section : gradientData.getSections()) {
            indices.add(section.getPaletteIndex());
        }
        
        return indices;
    }
    
    /**
     * Checks if a block is in the palette (matches by block type only).
     */
    private static boolean isBlockInPalette(BlockState state, PaletteData palette) {
        // A null or empty palette never matches, so for a palette-only search the fill finds
        // nothing.
        if (palette == null || palette.isEmpty()) {
            return false;
        }
        
        Block block = state.getBlock();
        for (PaletteData.WeightedBlock weightedBlock : palette.getBlocks()) {
            BlockState paletteState = weightedBlock.getState();
            // Only the block type is compared. Any orientation or other property of a world block
            // matches a palette entry of the same block.
            if (paletteState.getBlock() == block) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Checks if a block is in the palette or matches the offhand block.
     */
    private static boolean isBlockInPaletteOrOffhand(BlockState state, PaletteData palette, Block offhandBlock) {
        // Check if block is in palette first
        if (isBlockInPalette(state, palette)) {
            return true;
        }
        
        // If not in palette, check if it matches offhand block
        if (offhandBlock != null) {
            // The offhand is only a fallback here, and it goes through isBlockEquivalent. Dirt in
            // the offhand also accepts the other dirt-family blocks, but palettes use exact block
            // identity.
            return isBlockEquivalent(state.getBlock(), offhandBlock);
        }
        
        return false;
    }
    
    /**
     * Checks if a block is in any of the specified gradient palettes or matches the offhand block.
     */
    private static boolean isBlockInGradientPalettesOrOffhand(BlockState state, Set<Integer> paletteIndices, 
                                                              List<PaletteData> palettes, Block offhandBlock) {
        // Check if block is in any of the relevant palettes
        for (int paletteIndex : paletteIndices) {
            if (paletteIndex >= 0 && paletteIndex < palettes.size()) {
                PaletteData palette = palettes.get(paletteIndex);
                if (isBlockInPalette(state, palette)) {
                    return true;
                }
            }
        }
        
        // If not in palette, check if it matches offhand block
        if (offhandBlock != null) {
            return isBlockEquivalent(state.getBlock(), offhandBlock);
        }
        
        return false;
    }
    
    /**
     * Checks if two block states are the same block type.
     */
    private static boolean isSameBlock(BlockState state1, BlockState state2) {
        return state1.getBlock() == state2.getBlock();
    }
    
    /**
     * Checks if we can place a block at the given position.
     */
    private static boolean canPlaceAt(Level level, BlockPos pos) {
        BlockState currentState = level.getBlockState(pos);
        // Placement is allowed wherever the current state reports canBeReplaced, not only where
        // there is air.
        return currentState.canBeReplaced();
    }
    
    /**
     * Checks if a position is within the maximum range from the origin.
     */
    private static boolean isWithinRange(BlockPos origin, BlockPos target, int maxRange) {
        // Squared distances avoid a square root. With maxRange 8 the limit is 64: a spot 8 blocks
        // straight away (64) is in, while a spot 6 across and 6 up (72) is out. maxRange must stay
        // at or below 46340, or the int square overflows.
        return origin.distSqr(target) <= maxRange * maxRange;
    }
    
    /**
     * Gets the offset directions to check based on which plane we're working in and placement restriction.
     * Checks blocks that are ON THE SAME PLANE as the clicked position.
     */
    private static BlockPos[] getOffsetsForPlane(Direction clickedFace, TrowelData.PlacementRestriction restriction) {
        // The restriction filters the plane's offsets, so a restricted fill spreads along a single
        // line rather than across the plane.
        BlockPos[] baseOffsets = getOffsetsForPlane(clickedFace);
        return applyRestriction(baseOffsets, restriction);
    }
    
    /**
     * Gets the offset directions to check based on which plane we're working in.
     * Checks blocks that are ON THE SAME PLANE as the clicked position.
     */
    private static BlockPos[] getOffsetsForPlane(Direction clickedFace) {
        // The fill spreads in eight directions, counting corners, so shapes that touch only at a
        // corner are still filled as one area.
        switch (clickedFace) {
            case UP, DOWN -> {
                // Horizontal plane (Y axis fixed)
                // Include the 4-way AND the diagonals for a solid plane
                // (NW, NE, SW, SE)
                return new BlockPos[] {
                    new BlockPos(0, 0, -1), new BlockPos(0, 0, 1), // N, S
                    new BlockPos(-1, 0, 0), new BlockPos(1, 0, 0), // W, E
                    new BlockPos(-1, 0, -1), new BlockPos(1, 0, -1), // NW, NE
                    new BlockPos(-1, 0, 1), new BlockPos(1, 0, 1)  // SW, SE
                };
            }
            case NORTH, SOUTH -> {
                // Vertical plane (Z axis fixed)
                // Vertical plane uses X and Y axes (Up/Down, East/West)
                return new BlockPos[] {
                    new BlockPos(0, 1, 0), new BlockPos(0, -1, 0), // Up, Down
                    new BlockPos(-1, 0, 0), new BlockPos(1, 0, 0), // West, East
                    new BlockPos(-1, 1, 0), new BlockPos(1, 1, 0), // Top Corners
                    new BlockPos(-1, -1, 0), new BlockPos(1, -1, 0) // Bottom Corners
                };
            }
            case EAST, WEST -> {
                // Vertical plane (X axis fixed)
                // Vertical plane uses Y and Z axes (Up/Down, North/South)
                return new BlockPos[] {
                    new BlockPos(0, 1, 0), new BlockPos(0, -1, 0), // Up, Down
                    new BlockPos(0, 0, -1), new BlockPos(0, 0, 1), // North, South
                    new BlockPos(0, 1, -1), new BlockPos(0, 1, 1), // Top Corners
                    new BlockPos(0, -1, -1), new BlockPos(0, -1, 1) // Bottom Corners
                };
            }
            default -> {
                // Fallback
                // Return orthogonal only
                return new BlockPos[] {
                    new BlockPos(0, 1, 0), new BlockPos(0, -1, 0),
                    new BlockPos(0, 0, -1), new BlockPos(0, 0, 1),
                    new BlockPos(-1, 0, 0), new BlockPos(1, 0, 0)
                };
            }
        }
    }
    
    /**
     * Finds all placed blocks that should be replaced (matching the palette or offhand).
     * Does NOT search for placement spots - only finds existing blocks to replace.
     * 
     * @param level The world
     * @param clickedPos The clicked block position
     * @param palette The selected palette
     * @param offhandItem The offhand item (if any) - takes priority over palette
     * @param clickedFace The face that was clicked
     * @param player The player who initiated the replacement
     * @param maxBlocks Maximum number of blocks to return
     * @return List of BlockPositions containing blocks to replace
     */
    public static List<BlockPos> findConnectedPositionsForReplace(Level level, BlockPos clickedPos,
                                                                   PaletteData palette, ItemStack offhandItem,
                                                                   Direction clickedFace, Player player, int maxBlocks,
                                                                   TrowelData.PlacementRestriction restriction) {
        // Validate face direction against restriction
        if (!isValidFaceForRestriction(clickedFace, restriction)) {
            return new ArrayList<>();
        }
        
        List<BlockPos> result = new ArrayList<>();
        Set<BlockPos> visitedBlocks = new HashSet<>();
        Queue<BlockPos> toProcess = new ArrayDeque<>();
        
        // Get the clicked block state
        BlockState clickedState = level.getBlockState(clickedPos);
        
        // Don't allow selection of AIR blocks
        if (clickedState.isAir()) {
            return result;
        }
        
        // Check if we should process this shape based on offhand OR palette
        boolean shouldReplace = false;
        // Here too, a block-item offhand takes priority and the palette is not consulted at all.
        if (!offhandItem.isEmpty() && offhandItem.getItem() instanceof BlockItem offhandBlockItem) {
            // Offhand item takes priority
            Block offhandBlock = offhandBlockItem.getBlock();
            shouldReplace = isBlockEquivalent(clickedState.getBlock(), offhandBlock);
        } else if (palette != null && !palette.isEmpty()) {
            // No offhand item - use palette
            shouldReplace = isBlockInPalette(clickedState, palette);
        }
        
        if (!shouldReplace) {
            return result; // Clicked block shouldn't be replaced
        }
        
        // Determine which directions to check based on the clicked face and restriction
        BlockPos[] offsetsToCheck = getOffsetsForPlane(clickedFace, restriction);
        
        // Start flood-fill
        toProcess.offer(clickedPos);
        visitedBlocks.add(clickedPos);
        
        // Safety break to prevent infinite loops
        int iterations = 0;
        final int MAX_ITERATIONS = 10000;
        
        while (!toProcess.isEmpty() && result.size() < maxBlocks) {
            iterations++;
            if (iterations > MAX_ITERATIONS) {
                LOGGER.error("[WAND] SAFETY BREAK: Exceeded max iterations ({}) in replace detection!", MAX_ITERATIONS);
                break;
            }
            
            BlockPos currentPos = toProcess.poll();
            BlockState currentState = level.getBlockState(currentPos);
            
            // Check if this block should be replaced
            boolean replaceThis = false;
            // The loop checks only for null, but an empty palette still matches nothing, because
            // isBlockInPalette returns false for it.
            if (!offhandItem.isEmpty() && offhandItem.getItem() instanceof BlockItem offhandBlockItem) {
                replaceThis = isBlockEquivalent(currentState.getBlock(), offhandBlockItem.getBlock());
            } else if (palette != null) {
                replaceThis = isBlockInPalette(currentState, palette);
            }
            
            if (replaceThis && ReplaceSystem.canReplaceBlock(level, currentPos, currentState, player)) {
                result.add(currentPos);
            }
            
            // Check adjacent blocks on same plane, ensuring they are within range from original origin
            for (BlockPos offset : offsetsToCheck) {
                BlockPos adjacentPos = currentPos.offset(offset);
                // The range is from clickedPos and uses the same squared test as isWithinRange, so
                // the replaced area is a disc around the clicked block.
                if (!visitedBlocks.contains(adjacentPos) && isWithinRange(clickedPos, adjacentPos, ConfigHelper.getWandMaxRange())) {
                    visitedBlocks.add(adjacentPos);
                    
                    BlockState adjacentState = level.getBlockState(adjacentPos);
                    boolean shouldCheck = false;
                    
                    if (!offhandItem.isEmpty() && offhandItem.getItem() instanceof BlockItem offhandBlockItem) {
                        shouldCheck = isBlockEquivalent(adjacentState.getBlock(), offhandBlockItem.getBlock());
                    } else if (palette != null) {
                        shouldCheck = isBlockInPalette(adjacentState, palette);
                    }
                    
                    if (shouldCheck) {
                        toProcess.offer(adjacentPos);
                    }
                }
            }
        }
        
        // Sort by distance from clicked position (closest first = bulldozer order)
        result.sort(Comparator.comparingDouble(pos -> pos.distSqr(clickedPos)));
        
        return result;
    }
    
    /**
     * Checks if the clicked face is valid for the given placement restriction.
     * 
     * @param clickedFace The face that was clicked
     * @param restriction The placement restriction
     * @return true if the face is valid for the restriction
     */
    public static boolean isValidFaceForRestriction(Direction clickedFace, TrowelData.PlacementRestriction restriction) {
        // restriction must not be null. A null value fails this test and then makes the switch
        // below throw.
        if (restriction == TrowelData.PlacementRestriction.NONE) {
            return true;
        }
        
        // HORIZONTAL and VERTICAL need a side face, and the two axis restrictions need a top or
        // bottom face. A side face can then never be combined with an axis restriction.
        return switch (restriction) {
            case HORIZONTAL -> clickedFace != Direction.UP && clickedFace != Direction.DOWN;
            case VERTICAL -> clickedFace != Direction.UP && clickedFace != Direction.DOWN;
            case EAST_WEST -> clickedFace == Direction.UP || clickedFace == Direction.DOWN;
            case NORTH_SOUTH -> clickedFace == Direction.UP || clickedFace == Direction.DOWN;
            default -> true;
        };
    }
    
    /**
     * Applies a placement restriction by filtering the offset array.
     * Only offsets that align with the restriction axis are kept.
     * 
     * @param baseOffsets The base offset array to filter
     * @param restriction The placement restriction to apply
     * @return Filtered offset array
     */
    private static BlockPos[] applyRestriction(BlockPos[] baseOffsets, TrowelData.PlacementRestriction restriction) {
        // NONE returns the plane's own array; every other restriction builds a new one.
        if (restriction == TrowelData.PlacementRestriction.NONE) {
            return baseOffsets;
        }
        
        List<BlockPos> filtered = new ArrayList<>();
        
        for (BlockPos offset : baseOffsets) {
            boolean keep = false;
            
            switch (restriction) {
                // HORIZONTAL only ever gets side faces. Keeping Y == 0 leaves the two in-plane
                // sideways neighbours: West and East on a NORTH or SOUTH face, North and South on
                // an EAST or WEST face.
                case HORIZONTAL -> {
                    // Keep only X and Z axis (Y must be 0 for horizontal plane adjacency)
                    keep = offset.getY() == 0;
                }
                // Diagonals are dropped because they also move on X or Z. VERTICAL on any side
                // face leaves just Up and Down.
                case VERTICAL -> {
                    // Keep only Y axis (X and Z must be 0)
                    keep = offset.getX() == 0 && offset.getY() != 0 && offset.getZ() == 0;
                }
                // EAST_WEST only gets UP or DOWN faces, so this leaves just (-1,0,0) and (1,0,0).
                case EAST_WEST -> {
                    // Keep only X axis (Y and Z must be 0)
                    keep = offset.getX() != 0 && offset.getY() == 0 && offset.getZ() == 0;
                }
                // NORTH_SOUTH only gets UP or DOWN faces, so this leaves just (0,0,-1) and
                // (0,0,1).
                case NORTH_SOUTH -> {
                    // Keep only Z axis (X and Y must be 0)
                    keep = offset.getX() == 0 && offset.getY() == 0 && offset.getZ() != 0;
                }
            }
            
            if (keep) {
                filtered.add(offset);
            }
        }
        
        // An empty result would restrict the fill to the clicked block alone.
        return filtered.toArray(new BlockPos[0]);
    }
    
    /**
     * Blocks treated as equivalent to Dirt for wand mode matching.
     */
    private static final Set<Block> DIRT_FAMILY = Set.of(
        Blocks.DIRT,
        Blocks.GRASS_BLOCK,
        Blocks.PODZOL,
        Blocks.MYCELIUM
    );
    
    /**
     * Checks if two blocks are equivalent for wand mode (e.g. Dirt includes Grass/Podzol/Mycelium).
     */
    private static boolean isBlockEquivalent(Block worldBlock, Block targetBlock) {
        // Direct match
        if (worldBlock == targetBlock) {
            return true;
        }
        
        // Special case: If target is Dirt, treat all dirt-family blocks as valid
        if (targetBlock == Blocks.DIRT && DIRT_FAMILY.contains(worldBlock)) {
            // The rule goes one way only. Dirt as the target accepts grass, podzol and mycelium,
            // but grass as the target does not accept dirt. It is only reached through offhand
            // matching.
            return true;
        }
        
        return false;
    }
}
