// Stand-in for Refined Storage's Action: only what MechTrowel calls.
package com.refinedmods.refinedstorage.api.core;

public enum Action {
    ;
}
