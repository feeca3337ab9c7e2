// Stand-in for Minecraft's RenderType: only what MechTrowel calls.
package net.minecraft.client.renderer.rendertype;

/**
 * Names how geometry is drawn; nothing is drawn.
 */
public final class RenderType {
    private final String name;

    RenderType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
