// Stand-in for Minecraft's GlobalPos: only what MechTrowel calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A block position in a named dimension. */
public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
}
