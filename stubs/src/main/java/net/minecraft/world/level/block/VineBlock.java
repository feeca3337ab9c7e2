// Stand-in for Minecraft's VineBlock: the vine Blocks registers.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Vines: replaceable, need a solid block beside or above (which faces they cover is not modelled). */
public class VineBlock extends Block {
    public VineBlock(Properties properties) {
        super(properties);
    }

    @Override
    public boolean canSurvive(BlockState state, BlockGetter level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (direction != Direction.DOWN && isSturdy(level, pos.relative(direction))) {
                return true;
            }
        }
        return false;
    }
}
