// Stand-in for Minecraft's BakedQuad: only what MechTrowel calls.
package net.minecraft.client.resources.model.geometry;

/**
 * One textured face of a baked model; nothing is drawn, so it carries no data.
 */
public class BakedQuad {
}
