// Stand-in for Minecraft's StairsShape: only what MechTrowel calls.
package net.minecraft.world.level.block.state.properties;

public enum StairsShape {
    STRAIGHT,
    INNER_LEFT,
    INNER_RIGHT,
    OUTER_LEFT,
    OUTER_RIGHT
}
