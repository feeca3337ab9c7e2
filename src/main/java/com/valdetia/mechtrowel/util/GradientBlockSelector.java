package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.data.PaletteData;

import net.minecraft.util.RandomSource;

/**
 * Picks the block for one gradient placement from the section result at that position.
 */
public class GradientBlockSelector {

    /**
     * Inside a transition the secondary palette is chosen with probability equal to the
     * transition weight (0 at the start of the blend, 1 at its end); otherwise the primary palette
     * is used. The block is then picked by weight from the chosen palette.
     */
    public static PaletteData.WeightedBlock selectGradientBlock(GradientSelector.GradientSectionResult result,
                                                                RandomSource random) {
        PaletteData palette = result.getPrimaryPalette();
        if (result.isTransition() && result.getSecondaryPalette() != null
                && random.nextFloat() < result.getTransitionWeight()) {
            palette = result.getSecondaryPalette();
        }
        return WeightedBlockSelector.selectWeightedBlock(palette, random);
    }
}
