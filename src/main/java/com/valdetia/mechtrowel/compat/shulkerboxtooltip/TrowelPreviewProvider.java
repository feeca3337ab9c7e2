/*
 * Feeds ShulkerBoxTooltip a preview of the trowel's active palette: one single-item stack per
 * palette block, laid out seven to a row, with no full preview and no hints.
 */
package com.valdetia.mechtrowel.compat.shulkerboxtooltip;

import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.misterpemodder.shulkerboxtooltip.api.PreviewContext;
import com.misterpemodder.shulkerboxtooltip.api.provider.PreviewProvider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Shows the trowel's active palette as a tooltip preview.
 * Uses display-only ItemStacks; full preview and tooltip hints are disabled.
 */
public class TrowelPreviewProvider implements PreviewProvider {

    @Override
    public boolean shouldDisplay(PreviewContext context) {
        TrowelData data = TrowelData.getOrCreate(context.stack());
        PaletteData palette = data.getActivePalette();
        // The preview is shown only when an active palette exists and has at least one block.
        return palette != null && !palette.isEmpty();
    }

    @Override
    public List<ItemStack> getInventory(PreviewContext context) {
        TrowelData data = TrowelData.getOrCreate(context.stack());
        PaletteData palette = data.getActivePalette();
        List<ItemStack> stacks = new ArrayList<>();
        if (palette == null) return stacks;

        for (PaletteData.WeightedBlock wb : palette.getBlocks()) {
            Item blockItem = wb.getState().getBlock().asItem();
            // Blocks with no item form, for which asItem gives air, are skipped, so the list can
            // be shorter than the palette; a block listed twice appears twice.
            if (blockItem != Items.AIR) {
                stacks.add(new ItemStack(blockItem));
            }
        }
        return stacks;
    }

    @Override
    public int getInventoryMaxSize(PreviewContext context) {
        TrowelData data = TrowelData.getOrCreate(context.stack());
        PaletteData palette = data.getActivePalette();
        if (palette == null) return 7;
        // Never below seven, so one full row is always reserved: 3 blocks give 7 slots, while 10
        // blocks give 10 slots, a row of 7 and a row of 3.
        return Math.max(palette.getBlocks().size(), 7);
    }

    @Override
    public int getMaxRowSize(PreviewContext context) {
        return 7;
    }

    /**
     * False — the preview inventory is display-only.
     */
    @Override
    public boolean isFullPreviewAvailable(PreviewContext context) {
        return false;
    }

    /**
     * False — no insert/extract hints for the display-only inventory.
     */
    @Override
    public boolean showTooltipHints(PreviewContext context) {
        return false;
    }
}
