// Stand-in for Minecraft's WallSkullBlock: only what MechTrowel calls.
package net.minecraft.world.level.block;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** A mob head on a wall, facing away from it. */
public class WallSkullBlock extends Block {
    public WallSkullBlock(Properties properties) {
        super(properties, BlockStateProperties.HORIZONTAL_FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, wallFacing(context));
    }
}
