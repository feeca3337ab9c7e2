// Stand-in for NeoForge's ExtractLevelRenderStateEvent: only what MechTrowel calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.Event;

/** Posted on the game bus while a frame's level render state is extracted. */
public class ExtractLevelRenderStateEvent extends Event {
    private final LevelRenderState renderState;

    public ExtractLevelRenderStateEvent(LevelRenderState renderState) {
        this.renderState = renderState;
    }

    public LevelRenderState getRenderState() {
        return renderState;
    }
}
