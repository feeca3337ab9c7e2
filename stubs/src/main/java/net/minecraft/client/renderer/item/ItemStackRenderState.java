// Stand-in for Minecraft's ItemStackRenderState: only what MechTrowel calls.
package net.minecraft.client.renderer.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.renderer.special.SpecialModelRenderer;

import org.joml.Vector3fc;

/**
 * What an item stack shows in one frame: its layers and whether it animates.
 */
public class ItemStackRenderState {
    private final List<Object> modelIdentity = new ArrayList<>();
    private final List<LayerRenderState> layers = new ArrayList<>();
    private boolean animated;

    public void appendModelIdentityElement(Object element) {
        modelIdentity.add(element);
    }

    public LayerRenderState newLayer() {
        LayerRenderState layer = new LayerRenderState();
        layers.add(layer);
        return layer;
    }

    public void setAnimated() {
        this.animated = true;
    }

    /** One drawn layer of the stack. */
    public static class LayerRenderState {
        private Supplier<Vector3fc[]> extents;
        private SpecialModelRenderer<?> specialRenderer;
        private Object argument;

        public void setExtents(Supplier<Vector3fc[]> extents) {
            this.extents = extents;
        }

        public <T> void setupSpecialModel(SpecialModelRenderer<T> renderer, T argument) {
            this.specialRenderer = renderer;
            this.argument = argument;
        }
    }

    /** The enchantment glint drawn over a layer. */
    public enum FoilType {
        NONE,
        STANDARD
    }
}
