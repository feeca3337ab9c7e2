// Stand-in for Refined Storage's InWorldNetworkNodeContainer: only what MechTrowel looks up.
package com.refinedmods.refinedstorage.common.api.support.network;

import com.refinedmods.refinedstorage.api.network.node.NetworkNode;

public interface InWorldNetworkNodeContainer {
    NetworkNode getNode();
}
