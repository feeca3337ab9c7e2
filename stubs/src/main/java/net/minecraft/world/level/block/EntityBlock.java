// Stand-in for Minecraft's EntityBlock: a block whose block entity is of its own kind.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Implemented by blocks (with Properties.blockEntity()) that make their own block entity. */
public interface EntityBlock {
    BlockEntity newBlockEntity(BlockPos pos, BlockState state);
}
