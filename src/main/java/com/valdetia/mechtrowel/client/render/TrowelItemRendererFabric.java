/*
 * Draws the trowel item either as one flat model, when ModConfig.isEnable3DModel() is false, or as
 * three parts: a handle, plus a cog and blade that tilt together about a pivot. render3DModel
 * picks translation, rotation and scale per display context, then derives the tilt from the wall
 * clock: an idle swing, a placement swing started by triggerPlacementAnimation through the shared
 * lastPlacementTime, and a smooth blend back to idle. Parts are looked up through findModel, and a
 * part whose model does not resolve is skipped.
 */
package com.valdetia.mechtrowel.client.render;

import com.valdetia.mechtrowel.config.ModConfig;

public class TrowelItemRendererFabric {
    // --- Placement animation state ---
    private static long lastPlacementTime = 0;
    /**
     * Followed by a 200 ms blend (blendDuration in render3DModel), so one placement shapes the
     * tilt for 500 ms.
     */
    private static final float PLACEMENT_ANIM_DURATION = 300f; // ms

    /** Starts the placement tilt animation. */
    public static void triggerPlacementAnimation() {
        // One shared timestamp, so a new call restarts the swing from 0 degrees even
        // mid-animation; while it is still 0 the elapsed time is huge and the tilt stays idle.
        lastPlacementTime = System.currentTimeMillis();
    }

    /**
     * These ids, not the public model keys below, are what the render methods hand to findModel.
     */
    private static final net.minecraft.class_2960 BLADE_ID = net.minecraft.class_2960.method_60655("mechtrowel", "item/mech_trowel_blade");
    private static final net.minecraft.class_2960 HANDLE_ID = net.minecraft.class_2960.method_60655("mechtrowel", "item/mech_trowel_handle");
    private static final net.minecraft.class_2960 COG_ID = net.minecraft.class_2960.method_60655("mechtrowel", "item/mech_trowel_cog");
    private static final net.minecraft.class_2960 TROWEL_2D_ID = net.minecraft.class_2960.method_60655("mechtrowel", "item/mech_trowel_2d");

    public static final net.minecraft.class_1091 TROWEL_BLADE_MODEL =
            new net.minecraft.class_1091(BLADE_ID, "inventory");

    public static final net.minecraft.class_1091 TROWEL_HANDLE_MODEL =
            new net.minecraft.class_1091(HANDLE_ID, "inventory");

    public static final net.minecraft.class_1091 TROWEL_COG_MODEL =
            new net.minecraft.class_1091(COG_ID, "inventory");

    public static final net.minecraft.class_1091 TROWEL_2D_MODEL =
            new net.minecraft.class_1091(TROWEL_2D_ID, "inventory");

    public static void render(net.minecraft.class_1799 stack, net.minecraft.class_811 displayContext, net.minecraft.class_4587 poseStack,
                              net.minecraft.class_4597 buffer, int packedLight, int packedOverlay) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();

        if (!ModConfig.isEnable3DModel()) {
            renderNormalModel(poseStack, buffer, packedLight, packedOverlay);
            return;
        }

        render3DModel(stack, displayContext, poseStack, buffer, packedLight, packedOverlay, mc.method_1480());
    }

    private static void renderNormalModel(net.minecraft.class_4587 poseStack, net.minecraft.class_4597 buffer,
                                          int packedLight, int packedOverlay) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_1087 model = findModel(TROWEL_2D_ID);
        if (model == null) return;

        // Uses the random source of mc.field_1687 when that is non-null, otherwise the one from
        // class_5819.method_43047().
        net.minecraft.class_5819 random = mc.field_1687 != null ? mc.field_1687.field_9229 : net.minecraft.class_5819.method_43047();

        net.minecraft.class_4588 vertexConsumer = buffer.getBuffer(net.minecraft.class_1921.method_23581());
        // Quads with a null direction go first, then those of each class_2350 value; the colour
        // multipliers of 1 leave colours unchanged.
        for (net.minecraft.class_777 quad : model.method_4707(null, null, random)) {
            vertexConsumer.method_22919(
                    poseStack.method_23760(),
                    quad,
                    1.0f, 1.0f, 1.0f, 1.0f,
                    packedLight, packedOverlay
            );
        }
        for (net.minecraft.class_2350 dir : net.minecraft.class_2350.values()) {
            for (net.minecraft.class_777 quad : model.method_4707(null, dir, random)) {
                vertexConsumer.method_22919(
                        poseStack.method_23760(),
                        quad,
                        1.0f, 1.0f, 1.0f, 1.0f,
                        packedLight, packedOverlay
                );
            }
        }
    }

    private static void render3DModel(net.minecraft.class_1799 stack, net.minecraft.class_811 displayContext, net.minecraft.class_4587 poseStack,
                                      net.minecraft.class_4597 buffer, int packedLight, int packedOverlay,
                                      net.minecraft.class_918 itemRenderer) {
        // Matched by the final pop; both inner pushes have their own pops, so the stack is
        // balanced on return.
        poseStack.method_22903();

        float translateX, translateY, translateZ;
        float rotateX, rotateY, rotateZ;
        float scale;
        boolean disableAnimation = false;

        // Any context not matched by these four checks falls through to the first-person values.
        boolean isThirdPerson = displayContext == net.minecraft.class_811.field_4320 || displayContext == net.minecraft.class_811.field_4323;
        boolean isGui = displayContext == net.minecraft.class_811.field_4317;
        boolean isGround = displayContext == net.minecraft.class_811.field_4318;
        boolean isFixed = displayContext == net.minecraft.class_811.field_4319;

        // GUI, ground and fixed set disableAnimation, which holds the tilt at 0; only the held
        // contexts animate.
        if (isGui) {
            translateX = 0.6f;
            translateY = 0.55f;
            translateZ = 0f;
            rotateZ = -195f;
            rotateY = -145f;
            rotateX = -25f;
            scale = 0.86f;
            disableAnimation = true;
        } else if (isGround) {
            translateX = 0.5f;
            translateY = 0.5f;
            translateZ = 0.5f;
            rotateX = 0f;
            rotateY = 0f;
            rotateZ = 0f;
            scale = 0.5f;
            disableAnimation = true;
        } else if (isFixed) {
            translateX = 0.5f;
            translateY = 0.4f;
            translateZ = 0.5f;
            rotateX = 0f;
            rotateY = 180f;
            rotateZ = 0f;
            scale = 1f;
            disableAnimation = true;
        } else if (isThirdPerson) {
            translateX = 0.5f;
            translateY = 0.45f;
            translateZ = 0.05f;
            rotateX = -57f;
            rotateY = -90f;
            rotateZ = 0f;
            scale = 0.6f;
        } else {
            // First person held
            translateX = -0.15f;
            translateY = 0.18f;
            translateZ = 0.5f;
            rotateX = 18f;
            rotateY = -90f;
            rotateZ = 0f;
            scale = 1f;
        }

        float idleStartDegree = 0f;
        float idleEndDegree = 20f;
        float idleSpeed = 1f;
        float speedVariationAmount = 0.1f;

        // Cog and blade rotate about the x axis through this point, 0.17 up in the parts' own
        // units.
        float pivotX = 0f;
        float pivotY = 0.17f;
        float pivotZ = 0f;

        float placementStartDegree = 0f;
        float placementPeakDegree = 30f;
        float placementEndDegree = -10f;
        float blendDuration = 200f;

        long currentTime = System.currentTimeMillis();
        // Placement runs for progress in [0, 1), i.e. 0 to 300 ms after the trigger; the blend
        // covers 300 to 500 ms.
        float timeSincePlacement = currentTime - lastPlacementTime;
        float placementProgress = timeSincePlacement / PLACEMENT_ANIM_DURATION;
        boolean isPlacementAnimating = placementProgress < 1f && placementProgress >= 0f;
        boolean isBlending = !isPlacementAnimating && timeSincePlacement < PLACEMENT_ANIM_DURATION + blendDuration;

        // --- Idle animation ---
        float time = (currentTime % 100000L) / 1000f;
        // The clock wraps every 100 s and is turned into seconds; at idleSpeed 1 the swing repeats
        // every 2π s, and the slow variation wave scales its amplitude by up to ±10%.
        float mainWave = (float) Math.sin(time * idleSpeed);
        float variationWave = (float) Math.sin(time * 0.23f) * speedVariationAmount;
        float idleT = (mainWave * (1f + variationWave) + 1f) / 2f;
        // Needed because the amplitude can reach 1.1: mainWave 1 with variation 0.1 gives (1.1 +
        // 1) / 2 = 1.05, clamped to 1, a 20 degree tilt.
        idleT = Math.max(0f, Math.min(1f, idleT));
        float idleTilt = idleStartDegree + (idleEndDegree - idleStartDegree) * idleT;

        // --- Placement motion ---
        float finalTilt;
        if (disableAnimation) {
            finalTilt = 0f;
        } else if (isPlacementAnimating) {
            // The first 30% (0 to 90 ms) eases out from 0 up to 30 degrees, the rest from 30 down
            // to -10. At progress 0.15, p is 0.5, eased to 0.75, giving 22.5 degrees.
            if (placementProgress < 0.3f) {
                float p = placementProgress / 0.3f;
                p = 1f - (1f - p) * (1f - p);
                finalTilt = placementStartDegree + (placementPeakDegree - placementStartDegree) * p;
            } else {
                float p = (placementProgress - 0.3f) / 0.7f;
                p = 1f - (1f - p) * (1f - p);
                finalTilt = placementPeakDegree + (placementEndDegree - placementPeakDegree) * p;
            }
        } else if (isBlending) {
            float blendProgress = (timeSincePlacement - PLACEMENT_ANIM_DURATION) / blendDuration;
            // Smoothstep from the -10 degree end pose to the current idle tilt; at 400 ms
            // blendProgress is 0.5 and stays 0.5, landing halfway.
            blendProgress = blendProgress * blendProgress * (3f - 2f * blendProgress);
            finalTilt = placementEndDegree + (idleTilt - placementEndDegree) * blendProgress;
        } else {
            finalTilt = idleTilt;
        }

        // --- Apply transforms ---
        if (isGui) {
            // GUI rotates Z, Y, then X, while ground, fixed and first person rotate Y, X, then Z,
            // all after translating; zero angles are skipped.
            poseStack.method_46416(translateX, translateY, translateZ);
            if (rotateZ != 0) poseStack.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(rotateZ));
            if (rotateY != 0) poseStack.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(rotateY));
            if (rotateX != 0) poseStack.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(rotateX));
        } else if (isGround || isFixed) {
            poseStack.method_46416(translateX, translateY, translateZ);
            if (rotateY != 0) poseStack.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(rotateY));
            if (rotateX != 0) poseStack.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(rotateX));
            if (rotateZ != 0) poseStack.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(rotateZ));
        } else if (isThirdPerson) {
            // Third person rotates first, so its offset runs along the already rotated axes.
            if (rotateY != 0) poseStack.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(rotateY));
            if (rotateX != 0) poseStack.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(rotateX));
            if (rotateZ != 0) poseStack.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(rotateZ));
            poseStack.method_46416(translateX, translateY, translateZ);
        } else {
            poseStack.method_46416(translateX, translateY, translateZ);
            if (rotateY != 0) poseStack.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(rotateY));
            if (rotateX != 0) poseStack.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(rotateX));
            if (rotateZ != 0) poseStack.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(rotateZ));
        }

        // Applied after placement, so it also scales the pivot offset used below.
        if (scale != 1f) poseStack.method_22905(scale, scale, scale);

        // Render handle
        renderModelPart(stack, poseStack, buffer, packedLight, packedOverlay, HANDLE_ID, itemRenderer);

        // Render pivoted group (cog + blade)
        poseStack.method_22903();
        // The handle, drawn before this group, gets none of the tilt; moving to the pivot,
        // rotating and moving back makes the tilt turn about the pivot rather than the origin.
        poseStack.method_46416(pivotX, pivotY, pivotZ);
        poseStack.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(finalTilt));
        poseStack.method_46416(-pivotX, -pivotY, -pivotZ);

        poseStack.method_22903();
        // The lift sits in its own push and pop, so it moves only the cog, not the blade drawn
        // next.
        poseStack.method_46416(0f, 0.01f, 0f);
        renderModelPart(stack, poseStack, buffer, packedLight, packedOverlay, COG_ID, itemRenderer);
        poseStack.method_22909();

        renderModelPart(stack, poseStack, buffer, packedLight, packedOverlay, BLADE_ID, itemRenderer);

        poseStack.method_22909();

        poseStack.method_22909(); // Pop the initial push
    }

    /**
     * Tries the variants "inventory", "fabric_resource" and "" in order, returning the first
     * result that is non-null and not the model held in missing; null when none resolves.
     */
    private static net.minecraft.class_1087 findModel(net.minecraft.class_2960 id) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_1087 missing = mc.method_1554().method_4744();

        net.minecraft.class_1087 model = mc.method_1554().method_4742(
                new net.minecraft.class_1091(id, "inventory")
        );
        if (model != null && model != missing) return model;

        model = mc.method_1554().method_4742(
                new net.minecraft.class_1091(id, "fabric_resource")
        );
        if (model != null && model != missing) return model;

        model = mc.method_1554().method_4742(
                new net.minecraft.class_1091(id, "")
        );
        if (model != null && model != missing) return model;

        return null;
    }

    private static void renderModelPart(net.minecraft.class_1799 stack, net.minecraft.class_4587 poseStack, net.minecraft.class_4597 buffer,
                                        int packedLight, int packedOverlay, net.minecraft.class_2960 modelId,
                                        net.minecraft.class_918 itemRenderer) {
        net.minecraft.class_1087 model = findModel(modelId);
        if (model != null) {
            // The caller's displayContext is not passed on: every part uses class_811.field_4315,
            // and placement comes only from the transforms already on the pose stack.
            itemRenderer.method_23179(stack, net.minecraft.class_811.field_4315, false, poseStack, buffer, packedLight, packedOverlay, model);
        }
    }
}
