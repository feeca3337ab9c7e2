// Stand-in for Minecraft's WallBannerBlock: only what MechTrowel calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** A banner of one colour on a wall, facing away from it. */
public class WallBannerBlock extends Block {
    private final DyeColor color;

    public WallBannerBlock(DyeColor color, Properties properties) {
        super(properties, BlockStateProperties.HORIZONTAL_FACING);
        this.color = color;
    }

    public DyeColor getColor() {
        return color;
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
