// Stand-in for Refined Storage's ResourceKey: only what MechTrowel calls.
package com.refinedmods.refinedstorage.api.resource;

public interface ResourceKey {
}
