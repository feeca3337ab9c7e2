// Stand-in for Minecraft's ItemModelResolver: only what MechTrowel calls.
package net.minecraft.client.renderer.item;

/**
 * Finds item models for stacks.
 */
public class ItemModelResolver {
}
