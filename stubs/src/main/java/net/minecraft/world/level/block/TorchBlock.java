// Stand-in for Minecraft's TorchBlock: only what MechTrowel calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** A standing torch; it needs a solid block below. */
public class TorchBlock extends Block {
    public TorchBlock(Properties properties, Property<?>... stateProperties) {
        super(properties, stateProperties);
    }

    @Override
    public boolean canSurvive(BlockState state, BlockGetter level, BlockPos pos) {
        return isSturdy(level, pos.below());
    }
}
