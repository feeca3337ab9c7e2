// Stand-in for Minecraft's WallSignBlock: the wall signs Blocks registers.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** A sign on a wall, facing away from it. */
public class WallSignBlock extends Block {
    public WallSignBlock(Properties properties) {
        super(properties, BlockStateProperties.HORIZONTAL_FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, wallFacing(context));
    }

    /** Hangs on the solid block behind it. */
    @Override
    public boolean canSurvive(BlockState state, BlockGetter level, BlockPos pos) {
        return isSturdy(level, pos.relative(state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite()));
    }
}
