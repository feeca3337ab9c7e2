// Stand-in for Minecraft's DoorBlock: only what MechTrowel calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/** A two-block door; the lower half stands on a solid block, the upper half on the lower. */
public class DoorBlock extends Block {
    public DoorBlock(Properties properties) {
        // Minecraft's door also has hinge and powered states, which this stub leaves out.
        super(properties, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.OPEN,
                BlockStateProperties.DOUBLE_BLOCK_HALF);
        registerDefaultState(defaultBlockState()
                .setValue(BlockStateProperties.OPEN, false)
                .setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER));
    }

    /** Facing the player's way, closed; null when the block above cannot take the upper half. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        // Only the block above is checked here; Minecraft also refuses a door whose top half would
        // be above the build height.
        if (!context.getLevel().getBlockState(pos.above()).canBeReplaced()) {
            return null;
        }
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection());
    }

    @Override
    public boolean canSurvive(BlockState state, BlockGetter level, BlockPos pos) {
        return DoublePlantBlock.upperStandsOnLower(this, state, level, pos) && (isUpper(state) || isSturdy(level, pos.below()));
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                  BlockGetter level, BlockPos pos, BlockPos neighborPos) {
        if (DoublePlantBlock.lostOtherHalf(this, state, direction, neighborState)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    private static boolean isUpper(BlockState state) {
        return state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER;
    }
}
