// Stand-in for Refined Storage's wireless transmitter block: stores block items used on it in its network.
package com.refinedmods.refinedstorage.standin;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Using a block item on it moves the stack into the network's storage (standing for a disk drive
 * on the same network); any other item is left to act on its own.
 */
public class WirelessTransmitterBlock extends Block implements EntityBlock {
    public WirelessTransmitterBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WirelessTransmitterBlockEntity(pos, state);
    }

    @Override
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                       InteractionHand hand, BlockHitResult hitResult) {
        if (!(stack.getItem() instanceof BlockItem)
                || !(level.getBlockEntity(pos) instanceof WirelessTransmitterBlockEntity transmitter)) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS; // the server stores
        }
        transmitter.storage.insert(ItemResource.ofItemStack(stack), stack.getCount(), Action.EXECUTE, null);
        stack.setCount(0);
        return InteractionResult.SUCCESS;
    }
}
