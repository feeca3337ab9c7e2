// Stand-in for Refined Storage's Action: only what MechTrowel looks up.
package com.refinedmods.refinedstorage.api.core;

/** EXECUTE changes the storage; SIMULATE only reports what would happen. */
public enum Action {
    SIMULATE,
    EXECUTE
}
