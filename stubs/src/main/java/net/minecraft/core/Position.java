// Stand-in for Minecraft's Position: only what MechTrowel calls.
package net.minecraft.core;

/** A point in the world; Vec3 implements it. */
public interface Position {
}
