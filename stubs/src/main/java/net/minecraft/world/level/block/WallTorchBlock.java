// Stand-in for Minecraft's WallTorchBlock: only what MechTrowel calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** A torch on a wall, facing away from the solid block it hangs on. */
public class WallTorchBlock extends TorchBlock {
    public WallTorchBlock(Properties properties) {
        super(properties, BlockStateProperties.HORIZONTAL_FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, wallFacing(context));
    }

    @Override
    public boolean canSurvive(BlockState state, BlockGetter level, BlockPos pos) {
        return isSturdy(level, pos.relative(state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite()));
    }
}
