// Stand-in for Minecraft's StairBlock: only what MechTrowel calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;

/**
 * Stairs rise toward their facing. They turn into corners next to a stair of the same half facing
 * across them: outer with that stair behind (on the facing side), inner with it in front.
 */
public class StairBlock extends Block {
    public StairBlock(Properties properties) {
        // Minecraft's stairs also carry a waterlogged property; this stub has only facing, half
        // and shape.
        super(properties, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.HALF,
                BlockStateProperties.STAIRS_SHAPE);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.HALF, Half.BOTTOM));
    }

    /** Facing the player's way; upside down when placed under a block or on the upper half of a side. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        BlockPos pos = context.getClickedPos();
        boolean top = face == Direction.DOWN
                || (face != Direction.UP && context.getClickLocation().y - pos.getY() > 0.5);
        BlockState state = defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection())
                .setValue(BlockStateProperties.HALF, top ? Half.TOP : Half.BOTTOM);
        return state.setValue(BlockStateProperties.STAIRS_SHAPE, shapeAt(state, context.getLevel(), pos));
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                  BlockGetter level, BlockPos pos, BlockPos neighborPos) {
        if (direction.getAxis().isHorizontal()) {
            state = state.setValue(BlockStateProperties.STAIRS_SHAPE, shapeAt(state, level, pos));
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    private static StairsShape shapeAt(BlockState state, BlockGetter level, BlockPos pos) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        Half half = state.getValue(BlockStateProperties.HALF);
        BlockState behind = level.getBlockState(pos.relative(facing));
        if (isStairWithHalf(behind, half)) {
            Direction other = behind.getValue(BlockStateProperties.HORIZONTAL_FACING);
            if (other.getAxis() != facing.getAxis() && canTurn(state, level, pos.relative(other.getOpposite()))) {
                return other == facing.getCounterClockWise() ? StairsShape.OUTER_LEFT : StairsShape.OUTER_RIGHT;
            }
        }
        BlockState front = level.getBlockState(pos.relative(facing.getOpposite()));
        if (isStairWithHalf(front, half)) {
            Direction other = front.getValue(BlockStateProperties.HORIZONTAL_FACING);
            if (other.getAxis() != facing.getAxis() && canTurn(state, level, pos.relative(other))) {
                return other == facing.getCounterClockWise() ? StairsShape.INNER_LEFT : StairsShape.INNER_RIGHT;
            }
        }
        return StairsShape.STRAIGHT;
    }

    private static boolean isStairWithHalf(BlockState state, Half half) {
        return state.getBlock() instanceof StairBlock && state.getValue(BlockStateProperties.HALF) == half;
    }

    /** A stair continuing this one's straight run on that side keeps it from turning. */
    private static boolean canTurn(BlockState state, BlockGetter level, BlockPos side) {
        BlockState neighbor = level.getBlockState(side);
        return !(neighbor.getBlock() instanceof StairBlock)
                || neighbor.getValue(BlockStateProperties.HORIZONTAL_FACING) != state.getValue(BlockStateProperties.HORIZONTAL_FACING)
                || neighbor.getValue(BlockStateProperties.HALF) != state.getValue(BlockStateProperties.HALF);
    }
}
