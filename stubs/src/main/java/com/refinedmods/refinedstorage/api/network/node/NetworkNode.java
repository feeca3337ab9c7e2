// Stand-in for Refined Storage's NetworkNode: only what MechTrowel looks up.
package com.refinedmods.refinedstorage.api.network.node;

import com.refinedmods.refinedstorage.api.network.Network;

public interface NetworkNode {
    /** The network the node is part of, or null. */
    Network getNetwork();
}
