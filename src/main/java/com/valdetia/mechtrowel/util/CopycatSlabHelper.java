package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.compat.create.CreateCompat;
import com.valdetia.mechtrowel.data.RotationLockData;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Copycat slabs are skipped by the vanilla slab step of BlockRotationHelper; their half is set
 * here from the trowel's rotation locks instead.
 */
public class CopycatSlabHelper {

    public static boolean isCopycatSlab(BlockState state) {
        return state.hasProperty(BlockStateProperties.SLAB_TYPE) && CreateCompat.isCopycatBlock(state.getBlock());
    }

    /**
     * A vertical lock wins, then a TOP/BOTTOM slab mode; with neither (or a double slab) the half
     * chosen at placement stays.
     */
    public static BlockState applyCopycatSlabRotation(BlockState state, RotationLockData rotation, Player player,
                                                      Direction clickedFace, BlockPlaceContext context) {
        if (state.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.DOUBLE) return state;
        Direction verticalLock = rotation.getLockedVerticalDirection();
        SlabType type;
        if (verticalLock != null) {
            type = verticalLock == Direction.UP ? SlabType.TOP : SlabType.BOTTOM;
        } else {
            type = switch (rotation.getSlabMode()) {
                case TOP -> SlabType.TOP;
                case BOTTOM -> SlabType.BOTTOM;
                default -> state.getValue(BlockStateProperties.SLAB_TYPE);
            };
        }
        return state.setValue(BlockStateProperties.SLAB_TYPE, type);
    }
}
