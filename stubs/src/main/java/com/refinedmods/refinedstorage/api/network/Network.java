// Stand-in for Refined Storage's Network: only what MechTrowel looks up.
package com.refinedmods.refinedstorage.api.network;

public interface Network {
    /** The network's component of that type (e.g. its storage), or null. */
    <T> T getComponent(Class<T> componentType);
}
