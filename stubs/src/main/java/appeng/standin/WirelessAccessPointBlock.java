// Stand-in for AE2's wireless access point block: links a linkable item, and stores other items in its network.
package appeng.standin;

import appeng.api.config.Actionable;
import appeng.api.features.GridLinkables;
import appeng.api.features.IGridLinkableHandler;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Using an item on it stands for the access point's GUI: an item with a grid-linkable handler is
 * put in the link slot and linked to this position (and handed back); any other stack is moved into
 * the network's storage, as an ME chest beside it would take it.
 */
public class WirelessAccessPointBlock extends Block implements EntityBlock {
    public WirelessAccessPointBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WirelessAccessPointBlockEntity(pos, state);
    }

    @Override
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                       InteractionHand hand, BlockHitResult hitResult) {
        if (stack.isEmpty() || !(level.getBlockEntity(pos) instanceof WirelessAccessPointBlockEntity accessPoint)) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS; // the server links or stores
        }
        IGridLinkableHandler linkable = GridLinkables.get(stack.getItem());
        if (linkable != null && linkable.canLink(stack)) {
            linkable.link(stack, new GlobalPos(level.dimension(), pos));
            return InteractionResult.SUCCESS;
        }
        accessPoint.getGridNode(null).getGrid().getStorageService().getInventory()
                .insert(AEItemKey.of(stack), stack.getCount(), Actionable.MODULATE, IActionSource.ofPlayer(player));
        stack.setCount(0);
        return InteractionResult.SUCCESS;
    }
}
