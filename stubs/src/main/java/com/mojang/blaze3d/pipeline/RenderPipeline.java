// Stand-in for Minecraft's RenderPipeline: only what MechTrowel calls.
package com.mojang.blaze3d.pipeline;

/**
 * Names a drawing pipeline; nothing is drawn.
 */
public final class RenderPipeline {
    private final String name;

    public RenderPipeline(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
