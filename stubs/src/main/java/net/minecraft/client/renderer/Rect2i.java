// Stand-in for Minecraft's Rect2i: only what MechTrowel calls.
package net.minecraft.client.renderer;

/**
 * A rectangle in GUI coordinates.
 */
public class Rect2i {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public Rect2i(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Whether the point lies inside: left and top edges inclusive, right and bottom exclusive. */
    public boolean contains(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }
}
