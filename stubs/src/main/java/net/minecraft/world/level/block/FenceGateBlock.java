// Stand-in for Minecraft's FenceGateBlock: only what MechTrowel calls.
package net.minecraft.world.level.block;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class FenceGateBlock extends Block {
    public FenceGateBlock(Properties properties) {
        // Minecraft's fence gate also has in_wall and powered properties; this stub has neither.
        super(properties, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.OPEN);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.OPEN, false));
    }

    /** Facing the player's way, closed. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection());
    }
}
