// Stand-in for Minecraft's TooltipFlag: only what MechTrowel calls.
package net.minecraft.world.item;

/** Whether a tooltip is built in advanced mode (F3+H). */
public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();
}
