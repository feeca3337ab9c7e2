// Stand-in for Refined Storage's NetworkNodeContainerProvider: only what MechTrowel calls.
package com.refinedmods.refinedstorage.common.api.support.network;

public interface NetworkNodeContainerProvider {
}
