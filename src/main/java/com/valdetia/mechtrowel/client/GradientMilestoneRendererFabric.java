/*
 * Keeps a shared static list of outline effects: queueMilestoneEffect appends one per position,
 * and register hooks onRenderWorldLast into the after-translucent world render event. Each render
 * call first ages every effect and drops expired ones, then draws the rest relative to the camera.
 * renderMilestoneEffect derives scale and alpha from progress and wraps the draw in render-state
 * changes, while renderGlitterBox emits the box edges as vertex pairs. Queued effects are never
 * drawn or removed until register has run.
 */
package com.valdetia.mechtrowel.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

/**
 * Renders a brief outline box at each queued block position that pulses,
 * shrinks back from its enlarged size and fades out.
 */
public class GradientMilestoneRendererFabric {

    /**
     * One queued outline, alive while its accumulated age stays below EFFECT_DURATION.
     */
    private static class MilestoneEffect {
        final net.minecraft.class_2338 pos;
        float age;

        MilestoneEffect(net.minecraft.class_2338 pos) {
            this.pos = pos;
            this.age = 0;
        }

        /**
         * Adds the delta before comparing, so an effect whose age reaches exactly 0.5 is reported
         * dead.
         */
        boolean tick(float deltaTime) {
            age += deltaTime;
            return age < EFFECT_DURATION;
        }

        /**
         * Dead effects are removed before drawing, so every drawn effect has a progress in [0, 1).
         */
        float getProgress() {
            return age / EFFECT_DURATION;
        }
    }

    /**
     * Appended only by queueMilestoneEffect and pruned only in onRenderWorldLast.
     */
    private static final List<MilestoneEffect> activeEffects = new ArrayList<>();
    private static final float EFFECT_DURATION = 0.5f;
    /**
     * Starting size multiplier, shrinking toward 1 as progress approaches 1.
     */
    private static final float MAX_SCALE = 1.2f;

    public static void queueMilestoneEffect(net.minecraft.class_2338 pos) {
        activeEffects.add(new MilestoneEffect(pos));
    }

    public static void register() {
        WorldRenderEvents.AFTER_TRANSLUCENT.register(GradientMilestoneRendererFabric::onRenderWorldLast);
    }

    private static void onRenderWorldLast(WorldRenderContext context) {
        if (activeEffects.isEmpty()) return;

        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        float partialTick = context.tickCounter().method_60637(false);

        Iterator<MilestoneEffect> iterator = activeEffects.iterator();
        while (iterator.hasNext()) {
            MilestoneEffect effect = iterator.next();
            // Age grows by partialTick * 0.05 per render call; a partialTick of 0.5 adds 0.025, so
            // with the 0.5 duration an effect lasts 20 calls. Removing through the iterator avoids
            // a ConcurrentModificationException.
            if (!effect.tick(partialTick * 0.05f)) {
                iterator.remove();
            }
        }

        // Ticking happens before this, so an effect that expires this frame is not drawn.
        net.minecraft.class_243 camPos = mc.field_1773.method_19418().method_19326();
        net.minecraft.class_4587 poseStack = context.matrixStack();

        for (MilestoneEffect effect : activeEffects) {
            renderMilestoneEffect(poseStack, effect, camPos);
        }
    }

    private static void renderMilestoneEffect(net.minecraft.class_4587 poseStack, MilestoneEffect effect, net.minecraft.class_243 camPos) {
        poseStack.method_22903();
        net.minecraft.class_2338 pos = effect.pos;
        // Offsets the pose by the position's coordinates minus the camera's, so the box's origin
        // corner lands on the position.
        poseStack.method_22904(
                pos.method_10263() - camPos.field_1352,
                pos.method_10264() - camPos.field_1351,
                pos.method_10260() - camPos.field_1350
        );

        float progress = effect.getProgress();
        // At progress 0 scale is 1.2 and alpha 0.8; at 0.5 the base 1.1 plus the full pulse of 0.1
        // gives 1.2 again with alpha 0.4; near 1 scale nears 1.0 and alpha nears 0.
        float scale = 1.0f + (MAX_SCALE - 1.0f) * (1.0f - progress);
        float alpha = 0.8f * (1.0f - progress);

        float pulse = (float) Math.sin(progress * Math.PI);
        scale += pulse * 0.1f;

        // Depth testing is off so the outline shows through geometry; every state changed here is
        // reset after the draw.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.setShader(net.minecraft.class_757::method_34540);
        RenderSystem.lineWidth(3.0f);

        renderGlitterBox(poseStack, scale, alpha, progress);

        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.lineWidth(1.0f);

        poseStack.method_22909();
    }

    private static void renderGlitterBox(net.minecraft.class_4587 poseStack, float scale, float alpha, float progress) {
        org.joml.Matrix4f matrix = poseStack.method_23760().method_23761();
        net.minecraft.class_289 tesselator = net.minecraft.class_289.method_1348();

        // Four full sine cycles over the effect's life; r, g and b are equal, giving a grey
        // between 0 and 0.3.
        float shimmer = (float) (Math.sin(progress * Math.PI * 8) * 0.5 + 0.5);
        float r = shimmer * 0.3f;
        float g = shimmer * 0.3f;
        float b = shimmer * 0.3f;

        // Scaling is about the origin corner, so the box grows toward the positive axes only; at
        // scale 1.2 it spans -0.0012 to 1.2012.
        float min = -0.001f * scale;
        float max = 1.001f * scale;

        // Vertices go in pairs, one pair per edge: four bottom, four top and four vertical, 24
        // vertices sharing one colour.
        net.minecraft.class_287 buffer = tesselator.method_60827(
                net.minecraft.class_293.class_5596.field_29344,
                net.minecraft.class_290.field_1576
        );

        // Bottom face
        buffer.method_22918(matrix, min, min, min).method_22915(r, g, b, alpha);
        buffer.method_22918(matrix, max, min, min).method_22915(r, g, b, alpha);

        buffer.method_22918(matrix, max, min, min).method_22915(r, g, b, alpha);
        buffer.method_22918(matrix, max, min, max).method_22915(r, g, b, alpha);

        buffer.method_22918(matrix, max, min, max).method_22915(r, g, b, alpha);
        buffer.method_22918(matrix, min, min, max).method_22915(r, g, b, alpha);

        buffer.method_22918(matrix, min, min, max).method_22915(r, g, b, alpha);
        buffer.method_22918(matrix, min, min, min).method_22915(r, g, b, alpha);

        // Top face
        buffer.method_22918(matrix, min, max, min).method_22915(r, g, b, alpha);
        buffer.method_22918(matrix, max, max, min).method_22915(r, g, b, alpha);

        buffer.method_22918(matrix, max, max, min).method_22915(r, g, b, alpha);
        buffer.method_22918(matrix, max, max, max).method_22915(r, g, b, alpha);

        buffer.method_22918(matrix, max, max, max).method_22915(r, g, b, alpha);
        buffer.method_22918(matrix, min, max, max).method_22915(r, g, b, alpha);

        buffer.method_22918(matrix, min, max, max).method_22915(r, g, b, alpha);
        buffer.method_22918(matrix, min, max, min).method_22915(r, g, b, alpha);

        // Vertical edges
        buffer.method_22918(matrix, min, min, min).method_22915(r, g, b, alpha);
        buffer.method_22918(matrix, min, max, min).method_22915(r, g, b, alpha);

        buffer.method_22918(matrix, max, min, min).method_22915(r, g, b, alpha);
        buffer.method_22918(matrix, max, max, min).method_22915(r, g, b, alpha);

        buffer.method_22918(matrix, max, min, max).method_22915(r, g, b, alpha);
        buffer.method_22918(matrix, max, max, max).method_22915(r, g, b, alpha);

        buffer.method_22918(matrix, min, min, max).method_22915(r, g, b, alpha);
        buffer.method_22918(matrix, min, max, max).method_22915(r, g, b, alpha);

        net.minecraft.class_286.method_43433(buffer.method_60800());
    }
}
