/*
 * Picks a random enabled palette entry with probability proportional to its weight. It returns
 * null for a missing or empty palette, or one whose entries are all disabled.
 */
package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.data.PaletteData;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class WeightedBlockSelector {
    public static BlockState selectBlock(PaletteData palette, RandomSource random) {
        PaletteData.WeightedBlock selected = selectWeightedBlock(palette, random);
        return selected != null ? selected.getState() : null;
    }

    public static PaletteData.WeightedBlock selectWeightedBlock(PaletteData palette, RandomSource random) {
        if (palette == null || palette.isEmpty()) {
            return null;
        }
        
        float totalWeight = 0;
        for (PaletteData.WeightedBlock block : palette.getBlocks()) {
            if (!block.isEnabled()) continue;
            totalWeight += block.getWeight();
        }
        
        // A zero or negative total weight falls back to the first enabled entry.
        if (totalWeight <= 0) {
            for (PaletteData.WeightedBlock block : palette.getBlocks()) {
                if (block.isEnabled()) {
                    return block;
                }
            }
            return null;
        }
        
        // Cumulative scan: with weights 1 and 3, a draw of 0.6 gives 2.4. That passes the first
        // bound of 1 and falls within the second bound of 4, so the second entry is chosen.
        float randomValue = random.nextFloat() * totalWeight;
        float currentWeight = 0;
        
        for (PaletteData.WeightedBlock block : palette.getBlocks()) {
            if (!block.isEnabled()) continue;
            currentWeight += block.getWeight();
            if (randomValue <= currentWeight) {
                return block;
            }
        }
        
        // This is reached only if no cumulative bound covered the draw; the last enabled entry is
        // returned.
        for (int i = palette.getBlocks().size() - 1; i >= 0; i--) {
            if (palette.getBlocks().get(i).isEnabled()) {
                return palette.getBlocks().get(i);
            }
        }
        
        return null;
    }
}
