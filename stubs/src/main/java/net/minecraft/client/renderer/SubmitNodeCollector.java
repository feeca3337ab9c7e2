// Stand-in for Minecraft's SubmitNodeCollector: only what MechTrowel calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.geometry.ItemQuads;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * Takes the geometry of one frame; nothing is drawn.
 */
public interface SubmitNodeCollector {
    void submitItem(PoseStack poseStack, ItemDisplayContext context, int light, int overlay, int outlineColor,
                    int[] tints, ItemQuads quads, ItemStackRenderState.FoilType foilType);

    void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer);

    /** Emits vertices for one pose. */
    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
