// Stand-in for Minecraft's ItemOwner: only what MechTrowel calls.
package net.minecraft.world.entity;

/** Something that holds or shows an item (passed to item models). */
public interface ItemOwner {
}
