// Stand-in for Minecraft's NbtUtils: writes a block state as its {Name, Properties} compound.
package net.minecraft.nbt;

import net.minecraft.world.level.block.state.BlockState;

public class NbtUtils {
    /** The same compound BlockState.CODEC writes and reads through NbtOps. */
    public static CompoundTag writeBlockState(BlockState state) {
        Tag tag = BlockState.CODEC.encodeStart(NbtOps.INSTANCE, state)
            .resultOrPartial(error -> { throw new IllegalStateException("Cannot write block state: " + error); })
            .orElseThrow();
        return (CompoundTag) tag;
    }
}
