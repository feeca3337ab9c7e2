// Stand-in for Minecraft's TooltipDisplay: only what MechTrowel calls.
package net.minecraft.world.item.component;

/** Which tooltip parts are shown; the stand-in always shows everything. */
public final class TooltipDisplay {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay();

    private TooltipDisplay() {
    }
}
