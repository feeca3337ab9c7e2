/*
 * Draws the trowel item either as one pre-baked flat model or, when the config enables 3D, as
 * three standalone parts (handle, cog, blade) posed per display context. In 3D mode the cog and
 * blade tilt by an angle recomputed every frame from the wall clock. The only shared state is
 * lastPlacementTime: triggerPlacementAnimation stamps it, and the next frames turn the elapsed
 * time into a 300 ms placement swing, then a 200 ms blend back into an idle sway. getInstance
 * builds one shared renderer from the running client's block-entity dispatcher and entity model
 * set.
 */
package com.valdetia.mechtrowel.client.render;

import com.valdetia.mechtrowel.config.ConfigHelper;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class TrowelItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Created on the first getInstance call and reused afterwards; creation uses no locking.
     */
    private static TrowelItemRenderer instance;
    /**
     * Starts at 0, so elapsed time at launch is huge and neither the swing nor the blend plays
     * until a placement is triggered.
     */
    private static long lastPlacementTime = 0;
    private static final float PLACEMENT_ANIM_DURATION = 300f; // 放置动画时长(ms)
    
    // 模型资源
    public static final ModelResourceLocation TROWEL_BLADE_MODEL = 
        ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("mechtrowel", "item/mech_trowel_blade"));
    
    public static final ModelResourceLocation TROWEL_HANDLE_MODEL = 
        ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("mechtrowel", "item/mech_trowel_handle"));
    
    public static final ModelResourceLocation TROWEL_COG_MODEL = 
        ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("mechtrowel", "item/mech_trowel_cog"));
    
    public static final ModelResourceLocation TROWEL_2D_MODEL = 
        ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("mechtrowel", "item/mech_trowel_2d"));

    public TrowelItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
        super(dispatcher, modelSet);
    }

    /**
     * Needs Minecraft.getInstance() to already have its dispatcher and entity models, because the
     * single renderer is built from them once.
     */
    public static TrowelItemRenderer getInstance() {
        if (instance == null) {
            Minecraft mc = Minecraft.getInstance();
            instance = new TrowelItemRenderer(
                mc.getBlockEntityRenderDispatcher(), 
                mc.getEntityModels()
            );
        }
        return instance;
    }
    
    /**
     * 触发放置动画
     */
    public static void triggerPlacementAnimation() {
        // Only records the time; the next render3DModel calls read it to choose the blade angle.
        lastPlacementTime = System.currentTimeMillis();
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext,
                           PoseStack poseStack, MultiBufferSource buffer,
                           int packedLight, int packedOverlay) {
        
        // 检查配置：是否启用 3D 模型
        if (!ConfigHelper.isEnable3DModel()) {
            // 使用预渲染的 2D 模型
            renderNormalModel(poseStack, buffer, packedLight, packedOverlay);
            return;
        }
        
        // 3D 模型渲染（带动画）
        Minecraft mc = Minecraft.getInstance();
        ItemRenderer itemRenderer = mc.getItemRenderer();
        render3DModel(stack, displayContext, poseStack, buffer, packedLight, packedOverlay, itemRenderer);
    }

    /**
     * Tints every quad white and writes it to the cutout buffer under the caller's current pose,
     * with no transforms of its own. It draws the face-independent quads (null side) first, then
     * each direction's quads. If the model is absent or is the missing model, nothing is drawn.
     */
    private void renderNormalModel(PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        Minecraft mc = Minecraft.getInstance();
        BakedModel model = mc.getModelManager().getModel(TROWEL_2D_MODEL);

        if (model == null || model == mc.getModelManager().getMissingModel()) {
            return;
        }

        // With no loaded level, such as on the title screen, a fresh random source is used for
        // quad lookup.
        RandomSource random = mc.level != null ? mc.level.random : RandomSource.create();
        VertexConsumer vc = buffer.getBuffer(RenderType.cutout());

        for (BakedQuad quad : model.getQuads(null, null, random)) {
            vc.putBulkData(poseStack.last(), quad,
                    1f, 1f, 1f, 1f, packedLight, packedOverlay);
        }

        for (Direction dir : Direction.values()) {
            for (BakedQuad quad : model.getQuads(null, dir, random)) {
                vc.putBulkData(poseStack.last(), quad,
                        1f, 1f, 1f, 1f, packedLight, packedOverlay);
            }
        }
    }

    /**
     * Chooses translation, Euler angles and scale for the context, computes the blade angle ft,
     * then draws the handle, cog and blade. The pushes and pops are balanced, so the caller's pose
     * is unchanged afterwards.
     */
    private void render3DModel(ItemStack stack, ItemDisplayContext ctx, PoseStack ps, MultiBufferSource buf, int light, int overlay, ItemRenderer ir) {
        ps.pushPose();
        boolean noAnim = false;

        // Any context not matched by these four flags uses the final else branch, including
        // first-person hands.
        boolean tp = ctx == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND || ctx == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
        boolean gui = ctx == ItemDisplayContext.GUI;
        boolean gnd = ctx == ItemDisplayContext.GROUND;
        boolean fix = ctx == ItemDisplayContext.FIXED;

        float tx, ty, tz;
        float rx, ry, rz;
        float sc;

        if (gui) {
            tx = 0.60f;
            ty = 0.55f;
            tz = 0.0f;

            rx = -25.0f;
            ry = -145.0f;
            rz = -195.0f;
            sc = 0.86f;

            // GUI, ground and fixed views set noAnim, so the blade stays at 0° there.
            noAnim = true;
        } else if (gnd) {
            tx = 0.50f;
            ty = 0.50f;
            tz = 0.50f;

            rx = 0.0f;
            ry = 0.0f;
            rz = 0.0f;

            sc = 0.50f;
            noAnim = true;
        } else if (fix) {
            tx = 0.50f;
            ty = 0.40f;
            tz = 0.50f;

            rx = 0.0f;
            ry = 180.0f;
            rz = 0.0f;

            sc = 1.0f;
            noAnim = true;
        } else if (tp) {
            tx = 0.50f;
            ty = 0.45f;
            tz = 0.05f;

            rx = -57.0f;
            ry = -90.0f;
            rz = 0.0f;

            sc = 0.60f;
        } else {
            tx = -0.15f;
            ty = 0.18f;
            tz = 0.50f;

            rx = 18.0f;
            ry = -90.0f;
            rz = 0.0f;

            sc = 1.0f;
        }

        long now = System.currentTimeMillis();
        // tsp is the milliseconds since the last trigger; pp maps 0–300 ms onto 0–1.
        float tsp = (float) (now - lastPlacementTime);
        float pp = tsp / PLACEMENT_ANIM_DURATION;

        boolean pa = pp < 1.0f && pp >= 0.0f;
        // bl covers the window after the swing ends, from 300 ms up to just under 500 ms.
        boolean bl = !pa && tsp < 500f;

        // t is in seconds and wraps every 100 s. mw is a sine with a period of about 6.3 s, and vw
        // scales it by ±10% on a slower wave. With mw=1 and vw=0.1, (1.1+1)/2 = 1.05, which the
        // clamp cuts to 1, so ilt stays within 0–20°.
        float t = (now % 100000L) / 1000.0f;
        float mw = (float) Math.sin(t);
        float vw = (float) Math.sin(t * 0.23f) * 0.1f;
        float it = (mw * (1.0f + vw) + 1.0f) / 2.0f;

        it = Math.max(0.0f, Math.min(1.0f, it));
        float ilt = 20.0f * it;

        float ft;
        if (noAnim) {
            ft = 0.0f;
        } else if (pa) {
            // The first 30% (90 ms) eases out from 0° to 30°. For example, pp=0.15 gives p=0.5,
            // then 0.75 after easing, so ft=22.5°. The remaining 70% eases out from 30° down to
            // -10°.
            if (pp < 0.3f) {
                float p = pp / 0.3f;
                p = 1 - (1 - p) * (1 - p);
                ft = 30.0f * p;
            } else {
                float p = (pp - 0.3f) / 0.7f;
                p = 1 - (1 - p) * (1 - p);
                ft = 30.0f + (-40.0f) * p;
            }
        } else if (bl) {
            // A smoothstep over 300–500 ms blends from the swing's final -10° to the current idle
            // angle. At tsp=400, bp=0.5 stays 0.5, so ft is halfway between -10 and ilt.
            float bp = (tsp - 300f) / 200f;
            bp = bp * bp * (3 - 2 * bp);
            ft = -10.0f + (ilt + 10.0f) * bp;
        } else {
            ft = ilt;
        }

        // The order of rotations differs by context. The GUI applies Z, Y, X; ground and fixed
        // apply Y, X, Z after translating; third person rotates first, so its translation acts
        // along the rotated axes.
        if (gui) {
            ps.translate(tx, ty, tz);
            if (rz != 0) ps.mulPose(Axis.ZP.rotationDegrees(rz));
            if (ry != 0) ps.mulPose(Axis.YP.rotationDegrees(ry));
            if (rx != 0) ps.mulPose(Axis.XP.rotationDegrees(rx));
        } else if (gnd || fix) {
            ps.translate(tx, ty, tz);
            if (ry != 0) ps.mulPose(Axis.YP.rotationDegrees(ry));
            if (rx != 0) ps.mulPose(Axis.XP.rotationDegrees(rx));
            if (rz != 0) ps.mulPose(Axis.ZP.rotationDegrees(rz));
        } else {
            if (tp) {
                if (ry != 0) ps.mulPose(Axis.YP.rotationDegrees(ry));
                if (rx != 0) ps.mulPose(Axis.XP.rotationDegrees(rx));
                if (rz != 0) ps.mulPose(Axis.ZP.rotationDegrees(rz));
                ps.translate(tx, ty, tz);
            } else {
                ps.translate(tx, ty, tz);
                if (ry != 0) ps.mulPose(Axis.YP.rotationDegrees(ry));
                if (rx != 0) ps.mulPose(Axis.XP.rotationDegrees(rx));
                if (rz != 0) ps.mulPose(Axis.ZP.rotationDegrees(rz));
            }
        }

        // Scaling comes after all rotations, so every part shrinks about the same local origin.
        if (sc != 1.0f) ps.scale(sc, sc, sc);

        // The handle is drawn before the pivot push, so it never tilts with ft.
        rp(stack, ps, buf, light, overlay, TROWEL_HANDLE_MODEL, ir);

        ps.pushPose();
        // Translating up, rotating, then translating back makes the blade pivot about y=0.17
        // rather than the origin.
        ps.translate(0.0f, 0.17f, 0.0f);
        ps.mulPose(Axis.XP.rotationDegrees(ft));
        ps.translate(0.0f, -0.17f, 0.0f);

        ps.pushPose();
        // The small upward offset sits in its own push/pop, so it moves the cog but not the blade.
        ps.translate(0.0f, 0.01f, 0.0f);
        rp(stack, ps, buf, light, overlay, TROWEL_COG_MODEL, ir);
        ps.popPose();

        rp(stack, ps, buf, light, overlay, TROWEL_BLADE_MODEL, ir);

        ps.popPose();
        ps.popPose();
    }

    /**
     * Passes NONE rather than the real context, so only the transforms computed in render3DModel
     * place each part. If a part's model is missing, that part is skipped.
     */
    private void rp(ItemStack s, PoseStack ps, MultiBufferSource buf, int l, int o, ModelResourceLocation ml, ItemRenderer ir) {
        Minecraft mc = Minecraft.getInstance();
        BakedModel m = mc.getModelManager().getModel(ml);
        if (m != null && m != mc.getModelManager().getMissingModel()) {
            ir.render(s, ItemDisplayContext.NONE, false, ps, buf, l, o, m);
        }
    }
}
