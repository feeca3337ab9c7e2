// Stand-in for Minecraft's CuboidItemModelWrapper: only what MechTrowel calls.
package net.minecraft.client.renderer.item;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.joml.Vector3fc;

/**
 * Item model helpers.
 */
public class CuboidItemModelWrapper {
    /** The corners of the box holding all the quads; quads here carry no vertices, so none. */
    public static Vector3fc[] computeExtents(List<BakedQuad> quads) {
        return new Vector3fc[0];
    }
}
