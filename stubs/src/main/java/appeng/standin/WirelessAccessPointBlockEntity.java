// Stand-in for AE2's wireless access point block entity: a grid node host on a network of its own.
package appeng.standin;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.storage.IStorageService;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Its one node (any side) belongs to a grid whose storage service holds the network's items. */
public class WirelessAccessPointBlockEntity extends BlockEntity implements IInWorldGridNodeHost {
    private final IStorageService storage = new IStorageService();
    private final IGrid grid = () -> storage;
    private final IGridNode node = () -> grid;

    public WirelessAccessPointBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override
    public IGridNode getGridNode(Direction dir) {
        return node;
    }
}
