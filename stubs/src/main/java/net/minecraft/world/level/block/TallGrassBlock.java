// Stand-in for Minecraft's TallGrassBlock: the short grass Blocks registers.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Short grass: replaceable, grows on dirt. */
public class TallGrassBlock extends Block {
    public TallGrassBlock(Properties properties) {
        super(properties);
    }

    @Override
    public boolean canSurvive(BlockState state, BlockGetter level, BlockPos pos) {
        return isDirt(level.getBlockState(pos.below()));
    }
}
