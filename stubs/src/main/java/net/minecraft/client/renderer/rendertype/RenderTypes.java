// Stand-in for Minecraft's RenderTypes: only what MechTrowel calls.
package net.minecraft.client.renderer.rendertype;

/**
 * The render types the mod draws with.
 */
public class RenderTypes {
    private static final RenderType LINES = new RenderType("lines");

    public static RenderType lines() {
        return LINES;
    }
}
