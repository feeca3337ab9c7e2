package com.valdetia.mechtrowel.client;

import com.valdetia.mechtrowel.client.preview.LevelPreview;

import java.util.List;

import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

/**
 * Hooks the mod's in-world preview rendering into the client render events,
 * delegating the actual work to {@link LevelPreview}.
 *
 * <p>Hooks:</p>
 * <ul>
 *   <li>{@link ExtractLevelRenderStateEvent} — extract the preview boxes into the
 *       level render state so no live world data is read during submission.</li>
 *   <li>{@link SubmitCustomGeometryEvent} — submit the extracted preview boxes.</li>
 *   <li>{@link ExtractBlockOutlineRenderStateEvent} — cancels the vanilla hit
 *       outline while {@link LevelPreview} asks for it to be suppressed.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "mechtrowel", value = Dist.CLIENT)
public class WireframeRenderer {

    /**
     * One key instance links the two phases: boxes written during extraction are read back with
     * this same key during submission.
     */
    private static final ContextKey<List<LevelPreview.Box>> PREVIEW_BOXES =
        new ContextKey<>(Identifier.fromNamespaceAndPath("mechtrowel", "preview_boxes"));

    /** Whether individual point wireframes are hidden. */
    public static boolean isHidePointWireframes() {
        return LevelPreview.isHidePointWireframes();
    }

    public static void setHidePointWireframes(boolean hide) {
        LevelPreview.setHidePointWireframes(hide);
    }

    /** Whether the relative-position wireframe is shown. */
    public static boolean isShowRelativePointWireframe() {
        return LevelPreview.isShowRelativePointWireframe();
    }

    public static void setShowRelativePointWireframe(boolean show) {
        LevelPreview.setShowRelativePointWireframe(show);
    }

    /** Cancels the vanilla pointed-block outline while the preview suppresses it. */
    @SubscribeEvent
    public static void onBlockOutline(ExtractBlockOutlineRenderStateEvent event) {
        // Checked on every outline extraction, so the vanilla outline comes back on the first
        // frame suppression is off.
        if (LevelPreview.suppressesBlockOutline()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onExtractLevel(ExtractLevelRenderStateEvent event) {
        // Collection happens in the extract phase so that submission works only from this
        // snapshot, never from live world data.
        List<LevelPreview.Box> boxes = LevelPreview.collect();
        // An empty list is stored as null, so the submit handler then passes null boxes to
        // LevelPreview.submit, which has to accept it.
        event.getRenderState().setRenderData(PREVIEW_BOXES, boxes.isEmpty() ? null : boxes);
    }

    @SubscribeEvent
    public static void onSubmitGeometry(SubmitCustomGeometryEvent event) {
        LevelRenderState state = event.getLevelRenderState();
        // Null when the last extraction found no boxes.
        List<LevelPreview.Box> boxes = state.getRenderData(PREVIEW_BOXES);
        LevelPreview.submit(
            event.getSubmitNodeCollector(),
            event.getPoseStack(),
            boxes,
            state.cameraRenderState.pos
        );
    }

}
