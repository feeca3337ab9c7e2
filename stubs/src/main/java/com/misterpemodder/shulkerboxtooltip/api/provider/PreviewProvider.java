// Stand-in for ShulkerBoxTooltip's PreviewProvider: only what MechTrowel calls.
package com.misterpemodder.shulkerboxtooltip.api.provider;

import java.util.List;

import com.misterpemodder.shulkerboxtooltip.api.PreviewContext;
import net.minecraft.world.item.ItemStack;

/**
 * Lacks most of ShulkerBoxTooltip's provider methods, such as getWindowColor.
 */
public interface PreviewProvider {
    boolean shouldDisplay(PreviewContext context);

    List<ItemStack> getInventory(PreviewContext context);

    int getInventoryMaxSize(PreviewContext context);

    int getMaxRowSize(PreviewContext context);

    boolean isFullPreviewAvailable(PreviewContext context);

    boolean showTooltipHints(PreviewContext context);
}
