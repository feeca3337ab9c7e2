// Stand-in for Minecraft's MouseHandler: only what MechTrowel calls.
package net.minecraft.client;

/**
 * The cursor position in window pixels; the host moves it with {@link #setPosition}.
 */
public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public void setPosition(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }
}
