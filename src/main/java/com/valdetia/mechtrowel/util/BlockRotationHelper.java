package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.data.BlockRotationConfig;
import com.valdetia.mechtrowel.data.RotationLockData;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Utility class for applying rotation locks to blocks.
 * Supports both global rotation settings (from trowel) and per-block rotation settings (from GUI).
 */
public class BlockRotationHelper {

    /**
     * Apply rotation locks to a block state based on global rotation, per-block rotation, or defaults.
     *
     * Direction locks:
     * 1. Global rotation (if it has direction locks active)
     * 2. Per-block rotation (if block has locked faces)
     * 3. Vanilla default placement
     *
     * Stair, slab and open modes: per-block settings take precedence over global settings when set.
     *
     * @param state The default block state before rotation
     * @param globalRotation The global rotation data from the trowel (may be empty)
     * @param blockRotation The per-block rotation config (may be null)
     * @param player The player placing the block
     * @param clickedFace The face of the block that was clicked
     * @return The modified block state with rotation applied
     */
    public static BlockState applyRotation(BlockState state, RotationLockData globalRotation,
                                              BlockRotationConfig blockRotation,
                                              Player player, Direction clickedFace) {
        // Determine which rotation source to use
        Direction horizontalLock = null;
        // A null lock means that axis is unlocked and the block falls back to its default
        // placement.
        Direction verticalLock = null;
        Direction lastActivated = null;

        // Check global direction locks first
        if (hasActiveGlobalDirectionLocks(globalRotation)) {
            // When any global face is locked, the global locks replace the per-block ones
            // entirely. A global horizontal lock is never mixed with a per-block vertical lock.
            horizontalLock = globalRotation.getLockedHorizontalDirection();
            verticalLock = globalRotation.getLockedVerticalDirection();
            lastActivated = globalRotation.getLastActivatedDirection();
        } else if (blockRotation != null && !blockRotation.getLockedFaces().isEmpty()) {
            // Fall back to per-block config for directional locks
            for (Direction dir : blockRotation.getLockedFaces()) {
                // If several faces share an axis group, whichever one the iteration visits last
                // wins.
                if (dir.getAxis() == Direction.Axis.Y) {
                    verticalLock = dir;
                } else {
                    horizontalLock = dir;
                }
            }
        }

        // Determine mode settings (per-block takes priority)
        RotationLockData.StairMode stairMode = RotationLockData.StairMode.AUTO;
        // Each mode is resolved on its own. A non-AUTO per-block value wins, then a non-AUTO
        // global value, then AUTO. So a block can take its stair mode from its own config and its
        // slab mode from the trowel.
        RotationLockData.SlabMode slabMode = RotationLockData.SlabMode.AUTO;
        RotationLockData.OpenMode openMode = RotationLockData.OpenMode.AUTO;

        if (blockRotation != null && blockRotation.getStairMode() != RotationLockData.StairMode.AUTO) {
            stairMode = blockRotation.getStairMode();
        } else if (globalRotation.getStairMode() != RotationLockData.StairMode.AUTO) {
            stairMode = globalRotation.getStairMode();
        }

        if (blockRotation != null && blockRotation.getSlabMode() != RotationLockData.SlabMode.AUTO) {
            slabMode = blockRotation.getSlabMode();
        } else if (globalRotation.getSlabMode() != RotationLockData.SlabMode.AUTO) {
            slabMode = globalRotation.getSlabMode();
        }

        if (blockRotation != null && blockRotation.getOpenMode() != RotationLockData.OpenMode.AUTO) {
            openMode = blockRotation.getOpenMode();
        } else if (globalRotation.getOpenMode() != RotationLockData.OpenMode.AUTO) {
            openMode = globalRotation.getOpenMode();
        }

        // Apply rotation using combined locks
        return applyRotationCombined(state, horizontalLock, verticalLock, lastActivated,
                                     stairMode, slabMode, openMode, player, clickedFace);
    }

    /**
     * Check if global rotation has any active direction locks.
     */
    public static boolean hasActiveGlobalDirectionLocks(RotationLockData data) {
        // Only locked faces count here. Non-AUTO modes do not, unlike hasActiveGlobalSettings.
        return !data.getLockedFaces().isEmpty();
    }

    /**
     * Check if global rotation has any active settings (direction locks or any non-default mode).
     */
    public static boolean hasActiveGlobalSettings(RotationLockData data) {
        return !data.getLockedFaces().isEmpty()
                || data.getStairMode() != RotationLockData.StairMode.AUTO
                || data.getSlabMode() != RotationLockData.SlabMode.AUTO
                || data.getOpenMode() != RotationLockData.OpenMode.AUTO;
    }

    /**
     * Apply rotation with combined horizontal and vertical locks (for hybrid support).
     * This allows stairs/slabs/logs to have both direction AND part locked simultaneously.
     */
    private static BlockState applyRotationCombined(BlockState state,
                                                    Direction horizontalLock, Direction verticalLock,
                                                    Direction lastActivated,
                                                    RotationLockData.StairMode stairMode,
                                                    RotationLockData.SlabMode slabMode,
                                                    RotationLockData.OpenMode openMode,
                                                    Player player, Direction clickedFace) {
        // The steps run in order, and later steps overwrite properties set by earlier ones. Stairs
        // and fence gates are kept out of step 2 because their own helpers set HORIZONTAL_FACING
        // from the player's direction, not its opposite.
        Block block = state.getBlock();

        // 1. Handle FACING (Full 3D - blocks like End Rods, Observers)
        if (state.hasProperty(BlockStateProperties.FACING)) {
            // Determine which direction to use
            Direction lockedDir = getDirectionForFullFacing(horizontalLock, verticalLock, lastActivated);
            if (lockedDir != null) {
                state = state.setValue(BlockStateProperties.FACING, lockedDir);
            } else {
                // With no lock, the block faces the clicked face; clicking the top of a block
                // gives UP.
                state = state.setValue(BlockStateProperties.FACING, clickedFace);
            }
        }

        // 2. Handle HORIZONTAL_FACING (North/South/East/West - e.g. furnaces)
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                && !(block instanceof StairBlock)
                && !(block instanceof FenceGateBlock)) {
            // A lone vertical lock has no effect on HORIZONTAL_FACING. Unlocked blocks face back
            // toward the player, except doors, which take the player's own direction.
            if (horizontalLock != null) {
                state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, horizontalLock);
            } else {
                // Auto-direction: face toward player (doors follow the player's direction)
                state = state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                        block instanceof DoorBlock ? player.getDirection()
                                : player.getDirection().getOpposite());
            }
        }

        // 3. Handle Fence Gates (special case)
        if (block instanceof FenceGateBlock) {
            state = applyFenceGateRotationCombined(state, horizontalLock, openMode, player);
        }

        // 4. Handle Stairs (facing + half)
        if (block instanceof StairBlock && state.hasProperty(BlockStateProperties.HALF)) {
            state = applyStairRotationCombined(state, horizontalLock, verticalLock, stairMode, player, clickedFace);
        }

        // 5. Handle Slabs (vertical position) - copycat slabs are skipped
        if (block instanceof SlabBlock && state.hasProperty(BlockStateProperties.SLAB_TYPE)) {
            // Copycat slabs keep whatever SLAB_TYPE they already had.
            if (!CopycatSlabHelper.isCopycatSlab(state)) {
                state = applySlabRotationCombined(state, verticalLock, slabMode, player, clickedFace);
            }
        }

        // 6. Handle AXIS (logs, pillars, portals)
        if (state.hasProperty(BlockStateProperties.AXIS)) {
            // Only the lock's axis is used. A horizontal EAST lock gives axis X, and a vertical
            // DOWN lock gives Y.
            Direction axisDirection = getDirectionForAxis(horizontalLock, verticalLock, lastActivated);
            if (axisDirection != null) {
                state = state.setValue(BlockStateProperties.AXIS, axisDirection.getAxis());
            } else {
                // With both locks set but no last-activated direction, the block falls back to the
                // clicked face's axis.
                state = state.setValue(BlockStateProperties.AXIS, clickedFace.getAxis());
            }
        }

        // 7. Handle OPEN state (doors, trapdoors)
        if (state.hasProperty(BlockStateProperties.OPEN)
                && !(block instanceof FenceGateBlock)) { // Fence gates handled separately above
            // AUTO behaves like CLOSED, so any incoming open state is always overwritten.
            boolean shouldBeOpen = switch (openMode) {
                case OPEN -> true;
                case CLOSED -> false;
                case AUTO -> false; // Default to closed
            };
            state = state.setValue(BlockStateProperties.OPEN, shouldBeOpen);
        }

        return state;
    }

    /**
     * Determine the best direction to use for FACING property.
     * Priority: last activated direction when both locks are set > whichever lock is set > null (use default)
     */
    private static Direction getDirectionForFullFacing(Direction horizontalLock, Direction verticalLock,
                                                       Direction lastActivated) {
        // If both axes are locked, use the last activated direction
        if (horizontalLock != null && verticalLock != null) {
            // When both axes are locked, this may return null if no last-activated direction is
            // recorded. The caller then uses the clicked face.
            return lastActivated;
        }
        // Otherwise use whichever is set
        if (horizontalLock != null) return horizontalLock;
        if (verticalLock != null) return verticalLock;
        return null;
    }

    /**
     * Determine the best direction to use for AXIS property (Y or X/Z axis only).
     */
    private static Direction getDirectionForAxis(Direction horizontalLock, Direction verticalLock,
                                                 Direction lastActivated) {
        // If both axes are locked, use the last activated direction
        if (horizontalLock != null && verticalLock != null) {
            // The logic is identical to getDirectionForFullFacing. The caller keeps only the
            // result's axis.
            return lastActivated;
        }
        // Otherwise use whichever is set
        if (horizontalLock != null) return horizontalLock;
        if (verticalLock != null) return verticalLock;
        return null;
    }

    /**
     * Apply stair rotation with combined horizontal (direction) and vertical (part) locks.
     */
    private static BlockState applyStairRotationCombined(BlockState state,
                                                         Direction horizontalLock, Direction verticalLock,
                                                         RotationLockData.StairMode stairMode,
                                                         Player player, Direction clickedFace) {
        // Determine which part (top/bottom) to use
        Half half;
        // A vertical lock overrides the stair mode: UP gives TOP and DOWN gives BOTTOM.
        if (verticalLock != null) {
            half = verticalLock == Direction.UP ? Half.TOP : Half.BOTTOM;
        } else {
            // Use mode or auto-detection
            half = switch (stairMode) {
                case TOP -> Half.TOP;
                case BOTTOM -> Half.BOTTOM;
                default -> {
                    // Clicking an underside places the stair upside-down. Clicking a side while
                    // pitched downward (positive X rotation) does too. Clicking a top face always
                    // gives BOTTOM.
                    if (clickedFace == Direction.DOWN) {
                        yield Half.TOP; // Flipped - clicking bottom face places upside-down
                    } else if (clickedFace != Direction.UP && player.getXRot() > 0) {
                        yield Half.TOP; // Looking down at side = upside-down
                    }
                    yield Half.BOTTOM; // Default
                }
            };
        }
        state = state.setValue(BlockStateProperties.HALF, half);

        // Apply direction
        if (horizontalLock != null) {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, horizontalLock);
        } else {
            // Stairs take the player's own direction, while step 2 turns most other blocks toward
            // the player.
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                    player.getDirection());
        }

        return state;
    }

    /**
     * Apply slab rotation with combined vertical lock.
     */
    private static BlockState applySlabRotationCombined(BlockState state, Direction verticalLock,
                                                        RotationLockData.SlabMode slabMode,
                                                        Player player, Direction clickedFace) {
        SlabType type;
        // Slabs follow the same rules as stair halves: a vertical lock first, then the mode, then
        // the clicked face and pitch.
        if (verticalLock != null) {
            type = verticalLock == Direction.UP ? SlabType.TOP : SlabType.BOTTOM;
        } else {
            // Use mode or auto-detection
            type = switch (slabMode) {
                case TOP -> SlabType.TOP;
                case BOTTOM -> SlabType.BOTTOM;
                default -> {
                    if (clickedFace == Direction.DOWN) {
                        yield SlabType.TOP; // Flipped - clicking bottom face places at top
                    } else if (clickedFace != Direction.UP && player.getXRot() > 0) {
                        yield SlabType.TOP; // Looking down at side = upper slab
                    }
                    yield SlabType.BOTTOM; // Default
                }
            };
        }

        return state.setValue(BlockStateProperties.SLAB_TYPE, type);
    }

    /**
     * Apply fence gate rotation with locked direction and open mode.
     */
    private static BlockState applyFenceGateRotationCombined(BlockState state, Direction lockedDirection,
                                                              RotationLockData.OpenMode openMode,
                                                              Player player) {
        // Apply direction from horizontal lock
        if (lockedDirection != null && lockedDirection.getAxis() != Direction.Axis.Y) {
            // The Y-axis check keeps vertical directions out of HORIZONTAL_FACING, which accepts
            // only horizontal values.
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, lockedDirection);
        } else {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                    player.getDirection());
        }

        // Open state based on open mode
        boolean shouldBeOpen = switch (openMode) {
            case OPEN -> true;
            case CLOSED -> false;
            case AUTO -> false; // Default to closed
        };
        // As for doors, AUTO closes the gate.
        state = state.setValue(BlockStateProperties.OPEN, shouldBeOpen);

        return state;
    }
}
