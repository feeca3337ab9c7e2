package com.valdetia.mechtrowel.compat.create;

import net.minecraft.world.level.block.state.BlockState;

/**
 * The copycat settings being edited for one palette entry: the material and how it is applied.
 */
public class CopycatBlockConfig {

    /** How the material's axis is set when it is applied; OFF leaves it as it is. */
    public enum AxisMode {
        OFF
    }

    private BlockState material;

    public void setMaterial(BlockState material) {
        this.material = material;
    }
}
