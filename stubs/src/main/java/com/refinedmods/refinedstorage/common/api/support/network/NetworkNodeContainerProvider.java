// Stand-in for Refined Storage's NetworkNodeContainerProvider: only what MechTrowel looks up.
package com.refinedmods.refinedstorage.common.api.support.network;

import java.util.Set;

/** A block entity holding network node containers. */
public interface NetworkNodeContainerProvider {
    Set<InWorldNetworkNodeContainer> getContainers();
}
