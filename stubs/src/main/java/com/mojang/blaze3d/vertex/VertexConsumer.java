// Stand-in for Minecraft's VertexConsumer: only what MechTrowel calls.
package com.mojang.blaze3d.vertex;

/**
 * Receives vertices, each call returning the consumer for chaining; nothing is drawn.
 */
public interface VertexConsumer {
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    VertexConsumer setColor(int argb);

    VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z);
}
