// Stand-in for ShulkerBoxTooltip's PreviewContext: only what MechTrowel calls.
package com.misterpemodder.shulkerboxtooltip.api;

import net.minecraft.world.item.ItemStack;

/** The stack whose preview is being shown. */
public interface PreviewContext {
    ItemStack stack();
}
