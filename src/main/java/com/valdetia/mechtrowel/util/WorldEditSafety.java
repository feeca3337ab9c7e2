/*
 * Gathers the world checks and block edits shared by wand placement and undo. mayEdit gates both
 * validPlacement and undo, and isMultiBlock excludes blocks that span several positions.
 * materialCount gives how many items a state represents, and restore writes a block back only
 * after a cancellable break event.
 */
package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.compat.sable.SableCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class WorldEditSafety {
    private WorldEditSafety() {
    }

    /**
     * The border and interaction checks use the block centre mapped through
     * SableCompat.toWorldPosition, while the loaded-chunk check uses pos as given.
     */
    public static boolean mayEdit(Level level, BlockPos pos, Player player) {
        BlockPos worldPos = BlockPos.containing(SableCompat.toWorldPosition(level, Vec3.atCenterOf(pos)));
        return player.getAbilities().mayBuild
            && level.hasChunkAt(pos)
            && level.getWorldBorder().isWithinBounds(worldPos)
            && level.mayInteract(player, worldPos);
    }

    /**
     * Beds, doors, double plants and any state with a double-block-half property count as
     * multi-block.
     */
    public static boolean isMultiBlock(BlockState state) {
        return state.getBlock() instanceof BedBlock
            || state.getBlock() instanceof DoorBlock
            || state.getBlock() instanceof DoublePlantBlock
            || state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF);
    }

    /**
     * Air, multi-block and blacklisted states are rejected before the permission checks, and the
     * survival check runs last.
     */
    public static boolean validPlacement(Level level, BlockPos pos, BlockState state, Player player) {
        return !state.isAir()
            && !isMultiBlock(state)
            && !PlacementBlacklist.isBlacklisted(state)
            && mayEdit(level, pos, player)
            && state.canSurvive(level, pos);
    }

    /**
     * A double slab counts as two. Otherwise the first integer property with a listed name gives
     * the count, with a minimum of one; for example, pickles=3 gives 3. Any other state counts as
     * one.
     */
    public static int materialCount(BlockState state) {
        if (state.hasProperty(BlockStateProperties.SLAB_TYPE)
            && state.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.DOUBLE) {
            return 2;
        }
        for (Property<?> property : state.getProperties()) {
            if (property instanceof IntegerProperty count) {
                switch (property.getName()) {
                    case "candles", "pickles", "eggs", "layers", "flower_amount", "segment_amount" -> {
                        return Math.max(1, state.getValue(count));
                    }
                    default -> {
                        continue;
                    }
                }
            }
        }
        return 1;
    }

    public static boolean restore(Level level, BlockPos pos, BlockState state, Player player) {
        BlockState before = level.getBlockState(pos);
        // The block break event fires first, and a listener cancelling it cancels the restore
        // with the world unchanged.
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, before, player)).isCanceled()) {
            return false;
        }
        // The block is written with only the client-update flag. A false result means the state
        // was not changed, and nothing further runs.
        if (!level.setBlock(pos, state, Block.UPDATE_CLIENTS)) {
            return false;
        }
        // After a successful write, neighbour notification and a full block update are sent
        // separately.
        level.updateNeighborsAt(pos, state.getBlock());
        level.sendBlockUpdated(pos, before, state, Block.UPDATE_ALL);
        return true;
    }
}
