// Stand-in for Minecraft's ResolvedModel: only what MechTrowel calls.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.sprite.TextureSlots;

/**
 * A model with its parents resolved.
 */
public interface ResolvedModel {
    TextureSlots getTopTextureSlots();

    QuadCollection bakeTopGeometry(TextureSlots textures, ModelBaker baker, BlockModelRotation rotation);
}
