// Stand-in for NeoForge's SubmitCustomGeometryEvent: only what MechTrowel calls.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.Event;

/** Posted on the game bus when mods may submit their own geometry for a frame. */
public class SubmitCustomGeometryEvent extends Event {
    private final LevelRenderState levelRenderState;
    private final SubmitNodeCollector submitNodeCollector;
    private final PoseStack poseStack;

    public SubmitCustomGeometryEvent(LevelRenderState levelRenderState,
            SubmitNodeCollector submitNodeCollector, PoseStack poseStack) {
        this.levelRenderState = levelRenderState;
        this.submitNodeCollector = submitNodeCollector;
        this.poseStack = poseStack;
    }

    public LevelRenderState getLevelRenderState() {
        return levelRenderState;
    }

    public SubmitNodeCollector getSubmitNodeCollector() {
        return submitNodeCollector;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }
}
