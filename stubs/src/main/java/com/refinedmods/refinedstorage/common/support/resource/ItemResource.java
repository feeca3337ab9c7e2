// Stand-in for Refined Storage's ItemResource: only what MechTrowel calls.
package com.refinedmods.refinedstorage.common.support.resource;

public class ItemResource {
}
