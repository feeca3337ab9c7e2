package com.valdetia.mechtrowel.compat.create;

import com.valdetia.mechtrowel.MechTrowel;

import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Create copycat integration that applies a material through reflection on the block entity.
 */
public class CopycatIntegration {

    /**
     * Sets the material on a copycat block entity through its public setMaterial(BlockState).
     * A lit request lights the material first when it has a LIT property.
     *
     * @return True if the block entity took the material.
     */
    public static boolean applyMaterial(BlockEntity blockEntity, BlockState material, boolean lit,
                                        CopycatBlockConfig.AxisMode axisMode, Player player) {
        BlockState applied = lit && material.hasProperty(BlockStateProperties.LIT)
                ? material.setValue(BlockStateProperties.LIT, true) : material;
        try {
            Method setMaterial = blockEntity.getClass().getMethod("setMaterial", BlockState.class);
            setMaterial.invoke(blockEntity, applied);
            return true;
        } catch (Exception e) {
            MechTrowel.LOGGER.error("Exception while applying material to copycat block: {}", e.getMessage(), e);
            return false;
        }
    }
}
