/*
 * Draws a wireframe overlay into the world view once the level has finished rendering, by
 * injecting at the end of LevelRenderer's renderLevel. It builds a pose stack from the frame's
 * view matrix, fetches the main camera and hands both, with the renderer's own buffer source, to
 * WireframeRendererFabric.
 */
package com.valdetia.mechtrowel.mixin;

import com.valdetia.mechtrowel.client.WireframeRendererFabric;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public class LevelRendererMixin
{
    /**
     * Shadowed so the injected code uses the same buffer source the level renderer draws with.
     */
    @Shadow RenderBuffers renderBuffers;

    /**
     * TAIL runs this after the rest of renderLevel, so the wireframe is drawn over the finished
     * level.
     */
    @Inject(method = "renderLevel", at = @At("TAIL"))
    public void renderLevel(GraphicsResourceAllocator graphicsResourceAllocator, DeltaTracker deltaTracker, boolean flag, CameraRenderState cameraRenderState, Matrix4fc viewMatrix, GpuBufferSlice gpuBufferSlice, Vector4f vector4f, boolean otherFlag, ChunkSectionsToRender chunkSectionsToRender, CallbackInfo ci) {
        PoseStack poseStack = new PoseStack();
        // Copying the read-only view matrix into a new Matrix4f seeds the pose stack with the
        // camera's view transform and leaves the caller's matrix unchanged.
        poseStack.mulPose(new Matrix4f(viewMatrix));

        // The method only receives a CameraRenderState, so the live Camera comes from the game
        // renderer.
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();

        WireframeRendererFabric.render(poseStack, this.renderBuffers.bufferSource(), camera);
    }
}
