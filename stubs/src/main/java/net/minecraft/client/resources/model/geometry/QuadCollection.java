// Stand-in for Minecraft's QuadCollection: only what MechTrowel calls.
package net.minecraft.client.resources.model.geometry;

import java.util.List;

/**
 * The quads of a baked model.
 */
public class QuadCollection {
    private final List<BakedQuad> quads;

    public QuadCollection(List<BakedQuad> quads) {
        this.quads = List.copyOf(quads);
    }

    public List<BakedQuad> getAll() {
        return quads;
    }
}
