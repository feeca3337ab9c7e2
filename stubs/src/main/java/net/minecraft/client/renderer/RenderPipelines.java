// Stand-in for Minecraft's RenderPipelines: only what MechTrowel calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

/**
 * The drawing pipelines the GUI uses.
 */
public class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");
}
