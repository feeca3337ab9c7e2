// Stand-in for Minecraft's DoublePlantBlock: only what MechTrowel calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/** A two-block plant (tall grass): the lower half grows on dirt, the upper half on the lower. */
public class DoublePlantBlock extends Block {
    public DoublePlantBlock(Properties properties) {
        super(properties, BlockStateProperties.DOUBLE_BLOCK_HALF);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    public boolean canSurvive(BlockState state, BlockGetter level, BlockPos pos) {
        return upperStandsOnLower(this, state, level, pos)
                && (state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER
                        || isDirt(level.getBlockState(pos.below())));
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                  BlockGetter level, BlockPos pos, BlockPos neighborPos) {
        if (lostOtherHalf(this, state, direction, neighborState)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    /** An upper half needs the block's lower half right below it. */
    static boolean upperStandsOnLower(Block block, BlockState state, BlockGetter level, BlockPos pos) {
        if (state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.UPPER) {
            return true;
        }
        BlockState below = level.getBlockState(pos.below());
        return below.is(block) && below.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER;
    }

    /** True when the neighbour that should be the other half of this block no longer is. */
    static boolean lostOtherHalf(Block block, BlockState state, Direction direction, BlockState neighbor) {
        DoubleBlockHalf half = state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF);
        Direction toOther = half == DoubleBlockHalf.LOWER ? Direction.UP : Direction.DOWN;
        if (direction != toOther) {
            return false;
        }
        return !neighbor.is(block) || neighbor.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == half;
    }
}
