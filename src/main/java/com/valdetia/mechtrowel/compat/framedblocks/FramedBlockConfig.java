package com.valdetia.mechtrowel.compat.framedblocks;

import net.minecraft.world.level.block.state.BlockState;

/**
 * The framed-block settings being edited for one palette entry: the camo state.
 */
public class FramedBlockConfig {

    private BlockState camo;

    public void setCamo(BlockState camo) {
        this.camo = camo;
    }
}
