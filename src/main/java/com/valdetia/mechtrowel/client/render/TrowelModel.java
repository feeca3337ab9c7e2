/*
 * Builds a three-part item model (handle, blade, cog) from separately baked sub-models and draws
 * it as a special model whose blade and cog tilt about a pivot. Unbaked declares the four
 * sub-model dependencies, bakes each into quads plus render properties, and constructs
 * TrowelModel. update registers one layer with the combined extents and passes RenderData on to
 * submit. submit picks an offset, rotation, scale and pivot for the perspective, draws the handle,
 * then draws the cog and blade under an extra tilt from calculateAnimationTilt. That tilt reads a
 * static timestamp set by triggerPlacementAnimation, which every instance shares, and eases a
 * placement swing back into an idle sway.
 */
package com.valdetia.mechtrowel.client.render;

import com.google.common.base.Suppliers;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.item.CuboidItemModelWrapper;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.item.ModelRenderProperties;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.ItemQuads;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;

/**
 * Custom item model that handles animations and perspectives for the trowel.
 */
public class TrowelModel implements ItemModel, SpecialModelRenderer<TrowelModel.RenderData> {

    public static final Identifier ID = Identifier.fromNamespaceAndPath("mechtrowel", "model/mech_trowel");
    /**
     * Sub-model ids; Unbaked marks all four as dependencies and bakes each one separately, so each
     * must resolve for baking to finish.
     */
    public static final Identifier HANDLE_ID = Identifier.fromNamespaceAndPath("mechtrowel", "item/mech_trowel/handle");
    public static final Identifier BLADE_ID = Identifier.fromNamespaceAndPath("mechtrowel", "item/mech_trowel/blade");
    public static final Identifier COG_ID = Identifier.fromNamespaceAndPath("mechtrowel", "item/mech_trowel/cog");
    /**
     * Baked like the three parts, but its quads, settings and extents are kept apart from the 3D
     * parts.
     */
    public static final Identifier FALLBACK_ID = Identifier.fromNamespaceAndPath("mechtrowel", "item/mech_trowel_2d");

    // --- First Person Hand (FPH) ---
    private static final float OFFSET_X              =  1.00f;
    private static final float OFFSET_Y              =  0.15f;
    private static final float OFFSET_Z              =  0.60f;
    /**
     * Degrees; submit turns about Z, then Y, then X after translating, so changing one angle
     * changes the axes the later turns act on.
     */
    private static final float ROTATION_X            =  45.0f;
    private static final float ROTATION_Y            = -95.0f;
    private static final float ROTATION_Z            = -24.0f;
    /**
     * Uniform scale applied after the rotations; non-hand, non-GUI contexts such as ground and
     * fixed also use this first-person set.
     */
    private static final float MODEL_SCALE           =  0.60f;
    /**
     * Point the blade and cog tilt about, in the already translated, rotated and scaled space,
     * since submit moves to it after the scale.
     */
    private static final float PIVOT_X               =  0.35f;
    private static final float PIVOT_Y               =  0.65f;
    private static final float PIVOT_Z               =  0.50f;

    // --- Third Person Hand (TPH) ---
    private static final float TP_OFFSET_X           =  0.25f;  
    private static final float TP_OFFSET_Y           = -0.10f;  
    private static final float TP_OFFSET_Z           =  0.20f;  
    
    /**
     * Third-person values serve both the right and left hand unchanged; submit applies no
     * mirroring by hand side.
     */
    private static final float TP_ROTATION_X         =  -57.0f;
    private static final float TP_ROTATION_Y         = -90.0f;
    private static final float TP_ROTATION_Z         =  0.0f;
    private static final float TP_SCALE              =  0.60f;  
    private static final float TP_PIVOT_X            =  0.42f;
    private static final float TP_PIVOT_Y            =  0.67f;
    private static final float TP_PIVOT_Z            =  0.52f;

    // --- GUI ---
    private static final float GUI_OFFSET_X          =  0.35f;
    /**
     * GUI has a zero pivot and calculateAnimationTilt returns 0 for it, so these offsets, angles
     * and scale alone set the icon's pose.
     */
    private static final float GUI_OFFSET_Y          =  1.48f;
    private static final float GUI_OFFSET_Z          =  0.0f;
    private static final float GUI_ROTATION_X        = -25.0f;
    private static final float GUI_ROTATION_Y        = -145.0f;
    private static final float GUI_ROTATION_Z        = -195.0f;
    private static final float GUI_SCALE             =  1.05f;

    // Shared Animation Constants
    private static final float PLACEMENT_ANIM_DURATION  = 300.0f;
    private static final float IDLE_START_DEGREE        =  0.0f;  
    private static final float IDLE_END_DEGREE          =  20.0f;
    /**
     * Radians per second fed to sin, giving an idle period of about 6.28 s.
     */
    private static final float IDLE_SPEED               =  1.0f;  
    /**
     * The swing rises to 30 degrees over the first 30% (90 ms), then eases down to -10 degrees
     * over the rest.
     */
    private static final float PLACEMENT_PEAK_DEGREE    =  30.0f;  
    private static final float PLACEMENT_END_DEGREE     = -10.0f;
    private static final float BLEND_DURATION           = 200.0f;

    /**
     * Empty tint array passed to every submitItem call.
     */
    private static final int[] TINTS = new int[0];
    /**
     * Static, so one trigger animates every TrowelModel instance at once; starting at 0 makes the
     * elapsed time huge at startup, so the idle branch is taken.
     */
    private static long lastPlacementTime = 0L;
    
    private final List<BakedQuad> handleQuads;
    private final List<BakedQuad> bladeQuads;
    private final List<BakedQuad> cogQuads;

    private final List<BakedQuad> fallback2DQuads;

    private final ItemQuads       handleItemQuads;
    private final ItemQuads       bladeItemQuads;
    private final ItemQuads       cogItemQuads;

    private final ModelRenderProperties settings;
    private final ModelRenderProperties fallback2DSettings;
    private final Supplier<Vector3fc[]>    extents;
    private final Supplier<Vector3fc[]>    fallback2DExtents;

    /**
     * Stamps wall-clock time; the next calculateAnimationTilt call sees elapsed time near 0 and
     * restarts the swing.
     */
    public static void triggerPlacementAnimation() {
        lastPlacementTime = System.currentTimeMillis();
    }

    /**
     * Pairs a part's baked quads with its render properties, as returned by Unbaked.bake.
     */
    private record Tuple<A, B>(A getA, B getB) {}

    /**
     * Only the handle's render properties become settings, so they apply to the whole trowel.
     */
    public TrowelModel(
        final Tuple<List<BakedQuad>, ModelRenderProperties> handle,
        final Tuple<List<BakedQuad>, ModelRenderProperties> blade,
        final Tuple<List<BakedQuad>, ModelRenderProperties> cog,
        final Tuple<List<BakedQuad>, ModelRenderProperties> fallback2D
    ) {
        this.handleQuads     = handle.getA();
        this.bladeQuads      = blade.getA();
        this.cogQuads        = cog.getA();

        // Split once at construction so submit reuses the same ItemQuads every frame.
        this.handleItemQuads = ItemQuads.split(this.handleQuads);
        this.bladeItemQuads  = ItemQuads.split(this.bladeQuads);
        this.cogItemQuads    = ItemQuads.split(this.cogQuads);

        this.fallback2DQuads = fallback2D.getA();

        this.settings         = handle.getB();
        this.fallback2DSettings = fallback2D.getB();
        // Memoized: computed on the first get from the union of all three parts, so the bounds
        // cover the whole trowel.
        this.extents          = Suppliers.memoize(() -> {
            final List<BakedQuad> allQuads = new ArrayList<>();
            allQuads.addAll(handleQuads);
            allQuads.addAll(bladeQuads);
            allQuads.addAll(cogQuads);
            return CuboidItemModelWrapper.computeExtents(allQuads);
        });

        this.fallback2DExtents = Suppliers.memoize(() ->
            CuboidItemModelWrapper.computeExtents(fallback2DQuads)
        );
    }

    @Override
    public void update(
        final ItemStackRenderState  renderState,
        final ItemStack             stack,
        final ItemModelResolver     resolver,
        final ItemDisplayContext context,
        @Nullable final ClientLevel              level,
        @Nullable final ItemOwner              owner,
        final int                      seed
    ) {
        renderState.appendModelIdentityElement(this);

        final ItemStackRenderState.LayerRenderState layer = renderState.newLayer();

        // Everything except the GUI icon is animated
        if (context != ItemDisplayContext.GUI) {
            // The GUI icon is left unanimated, which matches calculateAnimationTilt returning 0
            // for GUI.
            renderState.setAnimated();
        }

        layer.setExtents(this.extents);

        settings.applyToLayer(layer, context);

        // enable3D is always true here, so submit takes the posed, animated path.
        layer.setupSpecialModel(this, new RenderData(context, true));
    }

    @Override
    public void submit(
        final RenderData       data,
        final PoseStack            matrices,
        final SubmitNodeCollector queue,
        final int                  light,
        final int                  overlay,
        final boolean              glint,
        final int                  outlineColor
    ) {
        final ItemStackRenderState.FoilType glintType = glint ?  ItemStackRenderState.FoilType.STANDARD : ItemStackRenderState.FoilType.NONE;
        final ItemDisplayContext context = data.context();

        // Without 3D the three parts are drawn with the caller's pose, with no perspective offsets
        // and no tilt.
        if (!data.enable3D()) {
            queue.submitItem(matrices, context, light, overlay, outlineColor, TINTS, this.handleItemQuads, glintType);
            queue.submitItem(matrices, context, light, overlay, outlineColor, TINTS, this.bladeItemQuads, glintType);
            queue.submitItem(matrices, context, light, overlay, outlineColor, TINTS, this.cogItemQuads, glintType);
            return;
        }

        float tx, ty, tz, rx, ry, rz, s;
        float px, py, pz; // Pivot coordinates
        final boolean isGUI   = context == ItemDisplayContext.GUI;
        // Covers all four hand contexts; any other context (ground, fixed, head and so on) falls
        // to the final else with the first-person values.
        final boolean isHand  = context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND 
                             || context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                             || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                             || context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;

        // Strictly select values based on perspective using constants
        if (isGUI) {
            tx = GUI_OFFSET_X; ty = GUI_OFFSET_Y; tz = GUI_OFFSET_Z;
            rx = GUI_ROTATION_X; ry = GUI_ROTATION_Y; rz = GUI_ROTATION_Z;
            s = GUI_SCALE;
            px = 0.0f; py = 0.0f; pz = 0.0f;
        } else if (isHand) {
            final boolean isThirdPerson = context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;

            if(isThirdPerson) {
                tx = TP_OFFSET_X; ty = TP_OFFSET_Y; tz = TP_OFFSET_Z;
                rx = TP_ROTATION_X; ry = TP_ROTATION_Y; rz = TP_ROTATION_Z;
                s = TP_SCALE;
                px = TP_PIVOT_X; py = TP_PIVOT_Y; pz = TP_PIVOT_Z;
            } else {
                tx = OFFSET_X; ty = OFFSET_Y; tz = OFFSET_Z;
                rx = ROTATION_X; ry = ROTATION_Y; rz = ROTATION_Z;
                s = MODEL_SCALE;
                px = PIVOT_X; py = PIVOT_Y; pz = PIVOT_Z;
            }

        } else {
            // Static Display Contexts
            tx = OFFSET_X; ty = OFFSET_Y; tz = OFFSET_Z;
            rx = ROTATION_X; ry = ROTATION_Y; rz = ROTATION_Z;
            s = MODEL_SCALE;
            px = PIVOT_X; py = PIVOT_Y; pz = PIVOT_Z;
        }

        // The outer push keeps the offsets local so the caller's pose is unchanged on return; each
        // push here is matched by a pop.
        matrices.pushPose();
        matrices.translate(tx, ty, tz);

        // Rotations apply Z, then Y, then X; reordering these calls changes the final orientation
        // even with the same angles.
        matrices.rotateDegrees(Axis.ZP, rz);
        matrices.rotateDegrees(Axis.YP, ry); 
        matrices.rotateDegrees(Axis.XP, rx); 
        matrices.scale(s, s, s);

        // Calculate dynamic rotation around the pivot
        float finalTilt = calculateAnimationTilt(context);

        // The handle is drawn before the inner push, so it stays still while the cog and blade
        // tilt.
        queue.submitItem(matrices, context, light, overlay, outlineColor, TINTS, this.handleItemQuads, glintType);

        // Render cog and blade with the animated rotation
        matrices.pushPose();
        // Translate, rotate, translate back turns the parts about the pivot instead of the model
        // origin; in first person that point is (0.35, 0.65, 0.5).
        matrices.translate(px, py, pz);      // Move to pivot
        matrices.rotateDegrees(Axis.XP, finalTilt); // Apply animation rotation relative to pivot
        matrices.translate(-px, -py, -pz);   // Move back
        queue.submitItem(matrices, context, light, overlay, outlineColor, TINTS, this.cogItemQuads, glintType);
        queue.submitItem(matrices, context, light, overlay, outlineColor, TINTS, this.bladeItemQuads, glintType);
        matrices.popPose(); // Pop cog matrix

        matrices.popPose(); // Pop main matrix
    }

    /**
     * Returns degrees about X: 0 for static contexts, the placement swing while it runs, a blend
     * from its end angle into the idle sway, then idle alone.
     */
    private float calculateAnimationTilt(ItemDisplayContext context) {
        final boolean disableAnimation = (context == ItemDisplayContext.GUI 
                || context == ItemDisplayContext.GROUND || context == ItemDisplayContext.FIXED);

        if (disableAnimation) return 0.0f;

        long currentTime = System.currentTimeMillis();

        // 1. State Identification
        float timeSincePlacement = currentTime - lastPlacementTime;
        // Fraction of the swing elapsed; 150 ms gives 0.5.
        float placementProgress = timeSincePlacement / PLACEMENT_ANIM_DURATION;
        // A negative elapsed time, as when the clock steps back, fails the >= 0 test and also
        // passes the blend test, giving the blend branch.
        boolean isPlacementAnimating = placementProgress >= 0.0f && placementProgress < 1.0f;
        // True from 300 ms up to 500 ms after the trigger.
        boolean isBlending = !isPlacementAnimating && timeSincePlacement < (PLACEMENT_ANIM_DURATION + BLEND_DURATION);
        
        // 2. Idle Animation Calculation
        double time = currentTime / 1000.0;
        // mainWave lies in [-1, 1] and the slow variation (period about 27 s) scales its amplitude
        // by up to ±10%.
        float mainWave = (float) Math.sin(time * IDLE_SPEED);
        float variationWave = (float) Math.sin(time * 0.23f) * 0.1f;
        float idleT = (mainWave * (1.0f + variationWave) + 1.0f) / 2.0f;
        // Before the clamp idleT can reach -0.05 to 1.05, since the wave peaks at ±1.1; the clamp
        // keeps the tilt within 0 to 20 degrees.
        idleT = Math.max(0.0f, Math.min(1.0f, idleT));
        
        // For example, idleT 0.5 gives 10 degrees.
        float idleTilt = IDLE_START_DEGREE + (IDLE_END_DEGREE - IDLE_START_DEGREE) * idleT;

        // 3. Blend Logic
        float finalTilt;

        if (isPlacementAnimating) {
            if (placementProgress < 0.3f) {
                // Quadratic ease-out over the first 30%: progress 0.15 gives p 0.5, eased to 0.75,
                // so the tilt is 22.5 degrees.
                float p = placementProgress / 0.3f;
                p = 1.0f - (1.0f - p) * (1.0f - p);
                finalTilt = PLACEMENT_PEAK_DEGREE * p;
            } else {
                // Same ease-out over the remaining 70%: progress 0.65 gives p 0.5, eased to 0.75,
                // so 30 + (-40 × 0.75) = 0 degrees.
                float p = (placementProgress - 0.3f) / 0.7f;
                p = 1.0f - (1.0f - p) * (1.0f - p);
                finalTilt = PLACEMENT_PEAK_DEGREE + (PLACEMENT_END_DEGREE - PLACEMENT_PEAK_DEGREE) * p;
            }
        } else if (isBlending) {
            float blendProgress = (timeSincePlacement - PLACEMENT_ANIM_DURATION) / BLEND_DURATION;
            // Smoothstep makes both ends flat; at 400 ms progress 0.5 stays 0.5, halfway from -10
            // degrees to the current idle tilt.
            blendProgress = blendProgress * blendProgress * (3.0f - 2.0f * blendProgress);
            finalTilt = PLACEMENT_END_DEGREE + (idleTilt - PLACEMENT_END_DEGREE) * blendProgress;
        } else {
            finalTilt = idleTilt;
        }

        return finalTilt;
    }

    @Override
    public void getExtents(final Consumer<Vector3fc> output) {
        // Extents reach the layer through update instead; calling this throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public RenderData extractArgument(ItemStack stack) {
        // RenderData is built in update instead; calling this throws.
        throw new UnsupportedOperationException();
    }

    public static class Unbaked implements ItemModel.Unbaked {
        /**
         * Unit codec: the model definition carries no fields, and each decode yields a new
         * Unbaked.
         */
        public static final MapCodec<Unbaked> CODEC = MapCodec.unit(Unbaked::new);

        @Override
        public MapCodec<Unbaked> type() {
            return CODEC;
        }

        @Override
        public void resolveDependencies(final ResolvableModel.Resolver resolver) {
            // Marking all four lets baker.getModel find each id when bake runs.
            resolver.markDependency(HANDLE_ID);
            resolver.markDependency(BLADE_ID);
            resolver.markDependency(COG_ID);
            resolver.markDependency(FALLBACK_ID);
        }

        @Override
        public ItemModel bake(final BakingContext context, final Matrix4fc transform) {
            // The parts are baked with identity rotation; the per-context pose comes from submit
            // instead.
            final ModelBaker baker = context.blockModelBaker();
            return new TrowelModel(
                bake(baker, HANDLE_ID),
                bake(baker, BLADE_ID),
                bake(baker, COG_ID),
                bake(baker, FALLBACK_ID)
            );
        }

        private static Tuple<List<BakedQuad>, ModelRenderProperties> bake(
            final ModelBaker baker,
            final Identifier         id
        ) {
            // Bakes the model's top-level geometry with its top texture slots and flattens the
            // result into one quad list with getAll.
            final ResolvedModel          model    = baker.getModel(id);
            final TextureSlots      textures = model.getTopTextureSlots();
            final List<BakedQuad>   quads    = model.bakeTopGeometry(textures, baker, BlockModelRotation.IDENTITY).getAll();
            final ModelRenderProperties settings = ModelRenderProperties.fromResolvedModel(baker, model, textures);
            return new Tuple<>(quads, settings);
        }
    }

    /**
     * Carries the display context to submit; enable3D selects between the posed, animated path and
     * the flat one.
     */
    public record RenderData(ItemDisplayContext context, boolean enable3D) {}
}
