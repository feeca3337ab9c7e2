// Stand-in for Refined Storage's InWorldNetworkNodeContainer: only what MechTrowel calls.
package com.refinedmods.refinedstorage.common.api.support.network;

public interface InWorldNetworkNodeContainer {
}
