// Stand-in for AE2's IGridNode: only what MechTrowel calls.
package appeng.api.networking;

public interface IGridNode {
    /** The grid the node belongs to, or null while it is not connected. */
    IGrid getGrid();
}
