// Stand-in for Refined Storage's Actor: only what MechTrowel calls.
package com.refinedmods.refinedstorage.api.storage;

public interface Actor {
}
