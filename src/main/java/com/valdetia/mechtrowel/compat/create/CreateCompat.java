/*
 * Connects trowel placement to copycat blocks from Create or the Copycats mod, and every check is
 * gated on two loaded-flags read once in the static initializer. Detection works on strings.
 * isCopycatBlock tests a block's description id, and applyCopycatMaterial tests the block entity's
 * class name before handing the work to CopycatIntegration. The property checks tell callers
 * whether a material state can carry lit or axis options. consumeMaterial asks
 * InventorySearchHelper to take one matching block from a survival player.
 */
package com.valdetia.mechtrowel.compat.create;

import com.valdetia.mechtrowel.compat.framedblocks.FramedBlocksCompat;
import com.valdetia.mechtrowel.util.InventorySearchHelper;
import com.valdetia.mechtrowel.util.PlatformUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class CreateCompat {

    /**
     * Set only in the static block below; every gate in this class reads these flags instead of
     * querying the platform again.
     */
    private static boolean createLoaded = false;
    private static boolean copycatsLoaded = false;

    static {
        createLoaded = PlatformUtil.isModLoaded("create");
        copycatsLoaded = PlatformUtil.isModLoaded("copycats");
    }

    public static boolean isCreateLoaded() {
        return createLoaded;
    }

    public static boolean isCopycatsLoaded() {
        return copycatsLoaded;
    }

    public static boolean isCopycatBlock(Block block) {
        if (!createLoaded && !copycatsLoaded) return false;

        String blockId = block.getDescriptionId();

        // Description ids have the form "block.namespace.path", so an id such as
        // "block.create.copycat_panel" contains both substrings and is accepted.
        if (createLoaded && (blockId.contains("create") && blockId.contains("copycat"))) {
            return true;
        }

        // Any id containing "copycats" also contains "copycat", so the first substring test alone
        // decides this branch.
        if (copycatsLoaded && (blockId.contains("copycats") && blockId.contains("copycat"))) {
            return true;
        }

        return false;
    }

    public static boolean isValidCopycatMaterial(Block block) {
        // Copycat and framed blocks are refused as materials; every other block is accepted.
        if (isCopycatBlock(block)) {
            return false;
        }
        if (FramedBlocksCompat.isFramedBlock(block)) {
            return false;
        }
        return true;
    }

    public static boolean applyCopycatMaterial(Level level, BlockPos pos, BlockState material,
                                                boolean lit, CopycatBlockConfig.AxisMode axisMode, Player player) {
        if (!createLoaded && !copycatsLoaded) return false;

        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null) return false;

        // Matches on the block entity's fully qualified class name, accepting "copycat" either
        // lower-case or capitalised anywhere in it.
        String className = blockEntity.getClass().getName();
        if (!className.contains("copycat") && !className.contains("Copycat")) {
            return false;
        }

        // An Exception thrown by CopycatIntegration is reported to the caller as false rather than
        // propagated.
        try {
            return CopycatIntegration.applyMaterial(blockEntity, material, lit, axisMode, player);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean supportsLitProperty(BlockState material) {
        if (!createLoaded && !copycatsLoaded) return false;
        if (material.hasProperty(BlockStateProperties.LIT)) return true;
        // A material without the vanilla LIT property still qualifies if it has a boolean property
        // named "powering".
        for (Property<?> property : material.getProperties()) {
            if (property.getName().equals("powering") && property instanceof BooleanProperty) {
                return true;
            }
        }
        return false;
    }

    public static boolean supportsAxisProperty(BlockState material) {
        if (!createLoaded && !copycatsLoaded) return false;
        // Either an AXIS or a FACING property is enough to offer axis options.
        return material.hasProperty(BlockStateProperties.AXIS)
            || material.hasProperty(BlockStateProperties.FACING);
    }

    public static boolean consumeMaterial(Player player, ItemStack material) {
        // Creative players always succeed without touching the inventory; a stack whose item is
        // not a BlockItem always fails.
        if (player.isCreative()) {
            return true;
        }
        if (material.getItem() instanceof BlockItem blockItem) {
            return InventorySearchHelper.consumeBlock(player, blockItem.getBlock(), false);
        }
        return false;
    }
}
