// Stand-in for Refined Storage's StorageNetworkComponent: only what MechTrowel looks up.
package com.refinedmods.refinedstorage.api.network.storage;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;

/** A network's storage: amounts per resource. */
public interface StorageNetworkComponent {
    /** Returns how much was (or, simulated, would be) taken: at most what is stored. */
    long extract(ResourceKey resource, long amount, Action action, Actor actor);

    long insert(ResourceKey resource, long amount, Action action, Actor actor);

    /** The amount stored. */
    long get(ResourceKey resource);
}
