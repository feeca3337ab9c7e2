package com.valdetia.mechtrowel.client;

import com.valdetia.mechtrowel.client.preview.LevelPreview;

import net.minecraft.core.BlockPos;

/**
 * Gradient-preview milestone cube API, backed by the shared
 * {@link LevelPreview} system.
 *
 * <p>A thin façade that delegates to
 * {@link LevelPreview#queueMilestoneEffect(BlockPos)}.</p>
 */
public class GradientMilestoneRenderer {

    /**
     * Queue a milestone effect at {@code centerPos}. Delegates to the shared
     * {@link LevelPreview} system.
     */
    public static void queueMilestoneEffect(BlockPos centerPos) {
        // Pure delegation: this class keeps no state, so queued effects are held and drawn by
        // LevelPreview alone.
        LevelPreview.queueMilestoneEffect(centerPos);
    }
}
