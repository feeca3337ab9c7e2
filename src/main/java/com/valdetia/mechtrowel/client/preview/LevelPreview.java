/*
 * Gathers, once per frame, the line wireframes that make up a trowel's in-world preview, then
 * draws them. collect() builds a fresh list of Box records from three sources: expiring
 * placement-milestone popups, the wand-mode connected set under the crosshair, and gradient
 * start/end or relative-axis markers. submit() takes that list and draws every box as a
 * camera-relative line wireframe. Static state spans frames: the milestone queue, which
 * queueMilestoneEffect fills and collectMilestones prunes; a wand-position cache keyed per game
 * tick; and two unpersisted display toggles that gate only the gradient markers.
 */
package com.valdetia.mechtrowel.client.preview;

import com.valdetia.mechtrowel.client.render.LineBoxes;
import com.valdetia.mechtrowel.data.GradientColors;
import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.valdetia.mechtrowel.util.GradientSelector;
import com.valdetia.mechtrowel.util.ReplaceSystem;
import com.valdetia.mechtrowel.util.WandModeHelper;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Builds the in-world "level" portion of the client preview: wand-mode outlines, gradient
 * point markers, and placement-milestone popups.
 *
 * <p>This class does only world-state querying and wireframe box math. Each box is
 * emitted as a line wireframe through {@link LineBoxes}.</p>
 */
public final class LevelPreview {

    /** Cap on wand-mode outlines drawn per frame. */
    private static final int WAND_PREVIEW_LIMIT = 225;
    /** Cap on markers drawn per gradient-gizmo line. */
    private static final int GIZMO_BLOCK_LIMIT = 128;

    /**
     * ARGB with half alpha and black RGB, used for wand outlines unless an active gradient gives a
     * block an opaque section color.
     */
    private static final int WAND_COLOR = 0x80000000;

    /**
     * Opaque green and red ARGB markers for the click-point gradient start and end, drawn only in
     * CLICK_POINTS mode.
     */
    private static final int START_POINT_COLOR = 0xFF00FF00;
    private static final int END_POINT_COLOR = 0xFFFF0000;

    /** Full unit-cube outline. */
    private static final AABB FULL_BLOCK = new AABB(0, 0, 0, 1, 1, 1);

    /**
     * One world-space wireframe to draw: an AABB at a block position with an ARGB
     * color. The block position is made camera-relative during submission.
     */
    public record Box(BlockPos pos, AABB shape, int argb) {}

    /** Slightly inset from the block bounds. */
    private static final AABB MARKER_BOX = new AABB(0.002, 0.002, 0.002, 0.998, 0.998, 0.998);

    // --- Placement-milestone popups ---
    private static final long MILESTONE_NANOS = 500_000_000L; // 0.5s
    /**
     * The popup outline starts at this scale and decays linearly to 1.0 over MILESTONE_NANOS, with
     * a small sine bump added on top.
     */
    private static final float MILESTONE_MAX_SCALE = 1.20f;

    // --- client-local preview knobs ---
    /** Suppresses placed start/end point wireframes. Not persisted. */
    private static boolean hidePointWireframes = false;
    /** Shows the relative-mode gizmo. Not persisted. */
    private static boolean showRelativePointWireframe = false;

    /**
     * One queued popup; startNanos comes from System.nanoTime and is compared against the same
     * clock when aging out.
     */
    private record Milestone(BlockPos pos, long startNanos) {}

    /**
     * Appended by queueMilestoneEffect and pruned of expired entries each time collectMilestones
     * runs, so it only holds popups younger than MILESTONE_NANOS.
     */
    private static final List<Milestone> milestones = new ArrayList<>();

    /** Wand-mode position cache, keyed on everything that changes the connected set. */
    private static WandKey cachedWandKey;

    /**
     * Record equality compares every field, so the cache misses whenever the tick advances, the
     * crosshair block or face changes, the held or offhand stack's item or components change, or
     * replace mode flips.
     */
    private record WandKey(long gameTime, BlockPos target, Direction face,
                           int trowelHash, int offhandHash, boolean replace) {}

    /**
     * Holds an unmodifiable copy and is returned as-is on a cache hit, so callers must not mutate
     * it.
     */
    private static List<BlockPos> cachedWandPositions = List.of();

    private LevelPreview() {
    }

    public static boolean isHidePointWireframes() {
        return hidePointWireframes;
    }

    public static void setHidePointWireframes(boolean hide) {
        hidePointWireframes = hide;
    }

    public static boolean isShowRelativePointWireframe() {
        return showRelativePointWireframe;
    }

    public static void setShowRelativePointWireframe(boolean show) {
        showRelativePointWireframe = show;
    }

    /**
     * Queues a placement-milestone popup at {@code pos}.
     */
    public static void queueMilestoneEffect(BlockPos pos) {
        // Stores an immutable copy, so a mutable BlockPos that the caller later reuses cannot move
        // the popup.
        milestones.add(new Milestone(pos.immutable(), System.nanoTime()));
    }

    /**
     * Whether the vanilla block-outline must be suppressed: true while a trowel is
     * held and its preview is active.
     */
    public static boolean suppressesBlockOutline() {
        Player player = Minecraft.getInstance().player;
        if (player == null) {
            return false;
        }
        ItemStack stack = heldTrowel(player);
        // heldTrowel returns EMPTY when neither hand holds a trowel, so the vanilla outline is
        // only suppressed for a held trowel whose preview is on.
        return !stack.isEmpty() && TrowelData.getOrCreate(stack).isPreviewActive();
    }

    /**
     * Builds this frame's block wireframes, resolved from the local world state.
     *
     * @return block wireframes to submit; never null
     */
    public static List<Box> collect() {
        List<Box> boxes = new ArrayList<>();
        // Milestones are collected before any player or held-item check, so popups keep fading
        // even after the trowel is put away.
        collectMilestones(boxes);
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) {
            return boxes;
        }
        ItemStack stack = heldTrowel(player);
        if (stack.isEmpty()) {
            return boxes;
        }
        TrowelData data = TrowelData.getOrCreate(stack);
        // Wand mode: mirror the actual wand-mode placement/replace resolution so what is
        // outlined is exactly what the next place/replace would target from here.
        // Only shown while no point selection is in progress.
        if (data.isPreviewActive()
                && data.getPointSelectionMode() == TrowelData.PointSelectionMode.NONE) {
            collectWandBoxes(mc, player, stack, data, boxes);
        }
        // Gradient markers do not depend on isPreviewActive; they are drawn whenever a trowel is
        // held and the gradient has sections.
        collectGradientMarkers(data, player, boxes);
        return boxes;
    }

    /**
     * Emits every collected world wireframe. A no-op for a null or empty list.
     */
    public static void submit(SubmitNodeCollector collector, PoseStack poseStack, List<Box> boxes, Vec3 camera) {
        if (boxes == null || boxes.isEmpty()) {
            return;
        }
        // All boxes go through a single lines-type geometry submission; the callback walks the
        // list captured here.
        collector.submitCustomGeometry(poseStack, RenderTypes.lines(), (pose, consumer) -> {
            for (Box box : boxes) {
                // The subtraction is done in double and only then cast to float, so the offsets
                // stay small and precise far from the origin; for example, a block at x=100000
                // with the camera at 99998.3 gives ox=1.7.
                float ox = (float) (box.pos().getX() - camera.x);
                float oy = (float) (box.pos().getY() - camera.y);
                float oz = (float) (box.pos().getZ() - camera.z);
                AABB shape = box.shape();
                LineBoxes.box(pose, consumer,
                        (float) shape.minX + ox, (float) shape.minY + oy, (float) shape.minZ + oz,
                        (float) shape.maxX + ox, (float) shape.maxY + oy, (float) shape.maxZ + oz,
                        box.argb());
            }
        });
    }

    // ------------------------------------------------------------ milestones

    private static void collectMilestones(List<Box> boxes) {
        if (milestones.isEmpty()) {
            return;
        }
        long now = System.nanoTime();
        // Expired entries are dropped before the loop, so every progress value computed below lies
        // in [0, 1).
        milestones.removeIf(m -> now - m.startNanos() >= MILESTONE_NANOS);
        for (Milestone m : milestones) {
            float progress = (now - m.startNanos()) / (float) MILESTONE_NANOS;
            // At progress 0 the scale is 1.2. At 0.5 it is 1 + 0.2*0.5 + 0.1 = 1.2, because the
            // sine bump peaks mid-life. Near 1 it falls to 1.0.
            float popScale = 1.0f + (MILESTONE_MAX_SCALE - 1.0f) * (1.0f - progress)
                    + (float) Math.sin(progress * Math.PI) * 0.1f;
            // Alpha fades linearly from 204 (0.8*255) at the start to 0 at expiry.
            int alpha = (int) ((1.0f - progress) * 0.8f * 255);
            // Gray completes four full sine cycles over the popup's life, swinging between 0 and
            // 76 (0.3*255 truncated), which gives a flicker.
            int gray = (int) ((0.5 + 0.5 * Math.sin(progress * Math.PI * 8)) * 0.3 * 255);
            int color = (alpha << 24) | (gray << 16) | (gray << 8) | gray;

            // With 0.501 the box at scale 1.0 extends 0.001 beyond each block face instead of
            // lying exactly on it, and it stays centered on the block at every scale.
            double half = 0.501 * popScale;
            AABB shape = new AABB(0.5 - half, 0.5 - half, 0.5 - half,
                    0.5 + half, 0.5 + half, 0.5 + half);
            boxes.add(new Box(m.pos(), shape, color));
        }
    }

    // ------------------------------------------------------------ wand mode

    private static void collectWandBoxes(Minecraft mc, Player player, ItemStack stack,
                                         TrowelData data, List<Box> boxes) {
        PaletteData palette = data.getActivePalette();
        // Requires a non-empty active palette and a crosshair resting on a block; otherwise no
        // wand outlines are drawn.
        if (palette == null || palette.isEmpty()
                || !(mc.hitResult instanceof BlockHitResult hit)
                || mc.hitResult.getType() != HitResult.Type.BLOCK) {
            return;
        }
        Level level = player.level();
        // This is the same condition collectGradientMarkers checks: gradient enabled and at least
        // one section.
        boolean gradientActive = data.isGradientEnabled() && !data.getGradientData().getSections().isEmpty();
        boolean replace = ReplaceSystem.isReplaceModeActive(player, data.isReplaceMode());

        List<BlockPos> positions = wandPositions(level, player, stack, data, palette, hit, gradientActive, replace);
        int drawn = 0;
        for (BlockPos pos : positions) {
            // The post-increment tests the count before adding, so at most WAND_PREVIEW_LIMIT
            // boxes are emitted; positions beyond that are still resolved and cached but not
            // drawn.
            if (drawn++ >= WAND_PREVIEW_LIMIT) {
                break;
            }
            int color = WAND_COLOR;
            // A found section replaces the translucent wand color with that section's color forced
            // to full alpha; a null section keeps WAND_COLOR.
            if (gradientActive) {
                GradientData.GradientSection section = findSectionByPosition(data, pos, player);
                if (section != null) {
                    color = 0xFF000000 | sectionColor(section);
                }
            }
            boxes.add(new Box(pos, FULL_BLOCK, color));
        }
    }

    /** The wand's connected set, cached per game tick + target/face/held/offhand/mode. */
    private static List<BlockPos> wandPositions(Level level, Player player, ItemStack stack,
                                                TrowelData data, PaletteData palette,
                                                BlockHitResult hit, boolean gradientActive, boolean replace) {
        BlockPos target = hit.getBlockPos();
        Direction face = hit.getDirection();
        ItemStack offhand = player.getOffhandItem();
        WandKey key = new WandKey(level.getGameTime(), target, face,
                ItemStack.hashItemAndComponents(stack), ItemStack.hashItemAndComponents(offhand), replace);
        // Objects.equals also covers the first call, when cachedWandKey is still null and the
        // lookup always misses.
        if (Objects.equals(key, cachedWandKey)) {
            return cachedWandPositions;
        }
        List<BlockPos> positions;
        // Picks one of four WandModeHelper searches based on gradient and replace mode; the
        // gradient variants receive the full palette list rather than only the active palette.
        if (gradientActive) {
            GradientData gradient = data.getGradientData();
            List<PaletteData> palettes = data.getPalettes();
            positions = replace
                    ? WandModeHelper.findConnectedPositionsGradientReplace(level, target, gradient, palettes,
                            offhand, face, player, data.getMaxWandBlocks(), data.getPlacementRestriction())
                    : WandModeHelper.findConnectedPositionsGradient(level, target, gradient, palettes,
                            offhand, face, player, data.getMaxWandBlocks(), data.getPlacementRestriction());
        } else {
            positions = replace
                    ? WandModeHelper.findConnectedPositionsForReplace(level, target, palette,
                            offhand, face, player, data.getMaxWandBlocks(), data.getPlacementRestriction())
                    : WandModeHelper.findConnectedPositions(level, target, palette,
                            offhand, face, player, data.getMaxWandBlocks(), data.getPlacementRestriction());
        }
        cachedWandKey = key;
        // The cached list is an unmodifiable snapshot, so later changes to the helper's list
        // cannot alter it.
        cachedWandPositions = List.copyOf(positions);
        return cachedWandPositions;
    }

    // ------------------------------------------------------------ points / gizmo

    private static void collectGradientMarkers(TrowelData data, Player player, List<Box> boxes) {
        if (!data.isGradientEnabled() || data.getGradientData().getSections().isEmpty()) {
            return;
        }
        GradientData gradient = data.getGradientData();
        GradientData.GradientPositionMode mode = gradient.getPositionMode();

        // Relative mode draws its axis gizmo only when the toggle is on and the start lies within
        // 128 blocks of the player; hidePointWireframes does not apply here.
        if (mode == GradientData.GradientPositionMode.RELATIVE) {
            if (!showRelativePointWireframe) {
                return;
            }
            BlockPos startPos = gradient.getStartPos();
            // Safety: don't draw an enormous gizmo around a far-away start position.
            if (startPos != null && withinDistance(player, startPos, 128.0)) {
                collectRelativeGizmo(gradient, startPos, boxes);
            }
            return;
        }

        // In CLICK_POINTS mode each endpoint is range-checked on its own, so one marker can show
        // while the other is out of range or unset.
        if (mode == GradientData.GradientPositionMode.CLICK_POINTS) {
            if (hidePointWireframes) {
                return;
            }
            BlockPos startPos = gradient.getStartPos();
            if (startPos != null && withinDistance(player, startPos, 64.0)) {
                boxes.add(new Box(startPos, MARKER_BOX, START_POINT_COLOR));
            }
            BlockPos endPos = gradient.getEndPos();
            if (endPos != null && withinDistance(player, endPos, 64.0)) {
                boxes.add(new Box(endPos, MARKER_BOX, END_POINT_COLOR));
            }
        }
    }

    /** Relative-mode gizmo: lines radiating outward along the gradient axes, colored by section. */
    private static void collectRelativeGizmo(GradientData gradient, BlockPos startPos, List<Box> boxes) {
        int distance = gradient.getRelativeDistance();
        // Returning on a zero or negative distance also keeps collectGizmoLine from dividing by
        // zero.
        if (distance <= 0) {
            return;
        }
        List<GradientData.GradientSection> sections = gradient.getSections();
        GradientData.GradientAxis axis = gradient.getAxis();
        // BOTH draws six lines (±X, ±Z, ±Y), HORIZONTAL four, and VERTICAL two; every line
        // includes i=0, so the start block gets one overlapping marker per line.
        if (axis == GradientData.GradientAxis.HORIZONTAL || axis == GradientData.GradientAxis.BOTH) {
            collectGizmoLine(startPos, distance, 1, 0, 0, sections, boxes);
            collectGizmoLine(startPos, distance, -1, 0, 0, sections, boxes);
            collectGizmoLine(startPos, distance, 0, 0, 1, sections, boxes);
            collectGizmoLine(startPos, distance, 0, 0, -1, sections, boxes);
        }
        if (axis == GradientData.GradientAxis.VERTICAL || axis == GradientData.GradientAxis.BOTH) {
            collectGizmoLine(startPos, distance, 0, 1, 0, sections, boxes);
            collectGizmoLine(startPos, distance, 0, -1, 0, sections, boxes);
        }
    }

    private static void collectGizmoLine(BlockPos startPos, int totalDistance, int dirX, int dirY, int dirZ,
                                         List<GradientData.GradientSection> sections, List<Box> boxes) {
        // The loop includes both ends and is capped, giving at most 129 markers per line. With a
        // distance of 4 the positions are 0, 0.25, 0.5, 0.75 and 1.0. With a distance of 200 the
        // line stops at i=128, which is position 0.64.
        for (int i = 0; i <= Math.min(totalDistance, GIZMO_BLOCK_LIMIT); i++) {
            float gradientPos = (float) i / totalDistance;
            int color = 0xFF000000 | getSectionColorAtPosition(sections, gradientPos);
            boxes.add(new Box(startPos.offset(dirX * i, dirY * i, dirZ * i), MARKER_BOX, color));
        }
    }

    /**
     * Compares squared distances to the block center, so no square root is needed; a maximum of 64
     * means anything within 4096 squared blocks passes.
     */
    private static boolean withinDistance(Player player, BlockPos pos, double maxDistance) {
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)
                <= maxDistance * maxDistance;
    }

    /** Whichever hand holds a trowel, main hand first, or empty. */
    private static ItemStack heldTrowel(Player player) {
        // The main hand is checked first, so if both hands hold trowels, the main-hand one drives
        // the preview.
        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (stack.getItem() instanceof MechTrowelItem) {
            return stack;
        }
        stack = player.getItemInHand(InteractionHand.OFF_HAND);
        if (stack.getItem() instanceof MechTrowelItem) {
            return stack;
        }
        return ItemStack.EMPTY;
    }

    // ------------------------------------------------------------ gradient helpers

    private static int sectionColor(GradientData.GradientSection section) {
        // Preset indices are clamped into range, so index 12 with 10 presets becomes 9.
        // getSectionColorAtPosition uses modulo instead and would give 2.
        return section.isUsingCustomColor()
                ? section.getCustomColor()
                : GradientColors.preset(Math.max(0, Math.min(section.getColorIndex(), GradientColors.count() - 1)));
    }

    /**
     * Sections lie back to back from 0, each as wide as its size. A position past the end falls
     * through to the last section; one below 0 is pinned to the first, as placement does.
     */
    private static GradientData.GradientSection findSectionByPosition(TrowelData data, BlockPos pos, Player viewer) {
        GradientData gradient = data.getGradientData();
        List<GradientData.GradientSection> sections = gradient.getSections();
        if (sections.isEmpty()) {
            return null;
        }
        // The position comes from GradientSelector, given both the block and the viewer; a
        // negative result is pinned to the first section just below.
        float position = GradientSelector.calculateGradientPosition(gradient, pos, viewer);
        if (position < 0.0f) {
            return sections.get(0);
        }

        float currentPos = 0.0f;
        for (int i = 0; i < sections.size(); i++) {
            GradientData.GradientSection section = sections.get(i);
            float sectionEnd = currentPos + section.getSize();

            // Bounds are inclusive, so a position exactly on a shared boundary belongs to the
            // earlier section.
            if (position >= currentPos && position <= sectionEnd) {
                return section;
            }
            // Only positions past this section's end are tested against the transition, which
            // covers the range up to the next section's left transition. For example, sizes 0.5
            // and 0.5 with a right transition of 0.2 and a left transition of 0.4 give a range of
            // [0.4, 0.7]. Position 0.52 has t=0.4 and stays with this section, while 0.6 has
            // t≈0.67 and moves to the next.
            if (i < sections.size() - 1 && position > sectionEnd) {
                GradientData.GradientSection next = sections.get(i + 1);
                float leftTransSize = section.getSize() * section.getRightTransitionPercent();
                float rightTransSize = next.getSize() * next.getLeftTransitionPercent();
                float transStart = sectionEnd - leftTransSize;
                float transEnd = sectionEnd + rightTransSize;

                if (position >= transStart && position <= transEnd) {
                    float t = (position - transStart) / (transEnd - transStart);
                    return t > 0.5f ? next : section;
                }
            }
            currentPos = sectionEnd;
        }
        return sections.get(sections.size() - 1);
    }

    /**
     * Unlike findSectionByPosition, this applies no transition zones: each gizmo marker takes the
     * color of the first section whose inclusive range contains it.
     */
    private static int getSectionColorAtPosition(List<GradientData.GradientSection> sections, float position) {
        float currentPos = 0.0f;
        for (GradientData.GradientSection section : sections) {
            float sectionEnd = currentPos + section.getSize();
            if (position >= currentPos && position <= sectionEnd) {
                return section.isUsingCustomColor()
                        ? section.getCustomColor()
                        : GradientColors.preset(section.getColorIndex() % GradientColors.count());
            }
            currentPos = sectionEnd;
        }
        // A position past every section, or below zero, takes the last section's color.
        if (!sections.isEmpty()) {
            GradientData.GradientSection last = sections.get(sections.size() - 1);
            return last.isUsingCustomColor()
                    ? last.getCustomColor()
                    : GradientColors.preset(last.getColorIndex() % GradientColors.count());
        }
        // Only reached with no sections, which collectRelativeGizmo's callers already exclude; the
        // caller ORs in full alpha, making this opaque white.
        return 0xFFFFFF;
    }
}
