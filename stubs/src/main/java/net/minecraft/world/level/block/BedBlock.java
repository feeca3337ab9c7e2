// Stand-in for Minecraft's BedBlock: only what MechTrowel calls.
package net.minecraft.world.level.block;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** A bed (two blocks in the game; the stand-in keeps only the facing). */
public class BedBlock extends Block {
    public BedBlock(Properties properties) {
        super(properties, BlockStateProperties.HORIZONTAL_FACING);
    }

    /** Facing the player's way. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection());
    }
}
