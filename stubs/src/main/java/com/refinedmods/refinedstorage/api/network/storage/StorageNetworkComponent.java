// Stand-in for Refined Storage's StorageNetworkComponent: only what MechTrowel calls.
package com.refinedmods.refinedstorage.api.network.storage;

public interface StorageNetworkComponent {
}
