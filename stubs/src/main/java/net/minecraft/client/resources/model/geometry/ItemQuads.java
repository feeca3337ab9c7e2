// Stand-in for Minecraft's ItemQuads: only what MechTrowel calls.
package net.minecraft.client.resources.model.geometry;

import java.util.List;

/**
 * An item's quads, ready to submit.
 */
public final class ItemQuads {
    private final List<BakedQuad> quads;

    private ItemQuads(List<BakedQuad> quads) {
        this.quads = quads;
    }

    public static ItemQuads split(List<BakedQuad> quads) {
        return new ItemQuads(List.copyOf(quads));
    }
}
