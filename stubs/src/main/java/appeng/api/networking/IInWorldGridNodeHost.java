// Stand-in for AE2's IInWorldGridNodeHost: only what MechTrowel calls.
package appeng.api.networking;

import net.minecraft.core.Direction;

/** A block entity that carries grid nodes; dir may be null for the node not tied to a side. */
public interface IInWorldGridNodeHost {
    IGridNode getGridNode(Direction dir);
}
