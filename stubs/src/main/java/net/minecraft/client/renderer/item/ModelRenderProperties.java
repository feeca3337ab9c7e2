// Stand-in for Minecraft's ModelRenderProperties: only what MechTrowel calls.
package net.minecraft.client.renderer.item;

import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * Display settings baked from a model; applying them draws nothing.
 */
public final class ModelRenderProperties {
    private ModelRenderProperties() {
    }

    public static ModelRenderProperties fromResolvedModel(ModelBaker baker, ResolvedModel model, TextureSlots textures) {
        return new ModelRenderProperties();
    }

    public void applyToLayer(ItemStackRenderState.LayerRenderState layer, ItemDisplayContext context) {
    }
}
