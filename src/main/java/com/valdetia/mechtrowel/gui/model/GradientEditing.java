/*
 * Turns a horizontal mouse drag across a gradient preview into new section sizes or transition
 * percentages on a GradientData. Pixel offsets are scaled by the sum of all section sizes, so the
 * preview width maps to the whole gradient. Both edit methods take the values captured when the
 * drag began plus the total drag offset, so each call recomputes from that start instead of
 * accumulating. validBoundary guards both: the boundary needs a section on each side, a positive
 * preview width and a finite offset.
 */
package com.valdetia.mechtrowel.gui.model;

import com.valdetia.mechtrowel.data.GradientData;

/** Pure gradient editing operations that do not depend on Minecraft rendering classes. */
public final class GradientEditing {
    /**
     * Lower bound for either section after a resize; a drag that would push a side below it leaves
     * both sizes as they were.
     */
    private static final double SOFT_MIN_SIZE = 0.095;

    private GradientEditing() {}

    public static void resizeBoundary(GradientData data, int boundaryIndex, float initialLeftSize, float initialRightSize,
                                      double dragDeltaX, int previewWidth, boolean snap) {
        if (!validBoundary(data, boundaryIndex, dragDeltaX, previewWidth)) return;
        double total = 0.0;
        for (GradientData.GradientSection s : data.getSections()) total += s.getSize();
        if (total <= 0.0) return;
        // Converts pixels to size units, e.g. a 50 px drag on a 200 px preview with total size 4.0
        // gives deltaSize 1.0.
        double deltaSize = (dragDeltaX / previewWidth) * total;
        double left = initialLeftSize + deltaSize;
        double right = initialRightSize - deltaSize;
        if (snap) {
            double pct = left / total * 100.0;
            // Snaps the left side to a 5% step of the total, e.g. left 1.3 of 4.0 is 32.5%, which
            // rounds up to 35% and gives 1.4; right is then taken from the pair's starting sum, so
            // the two sections keep their combined size.
            left = (Math.round(pct / 5.0) * 5.0) / 100.0 * total;
            right = (initialLeftSize + initialRightSize) - left;
        }
        // Out-of-range results are rejected rather than clamped, so the boundary simply stops
        // moving at the limit.
        if (left >= SOFT_MIN_SIZE && right >= SOFT_MIN_SIZE) {
            data.getSections().get(boundaryIndex).setSize((float) left);
            data.getSections().get(boundaryIndex + 1).setSize((float) right);
        }
    }

    public static void adjustTransition(GradientData data, int boundaryIndex, boolean leftSide, float initialPercent,
                                        double dragDeltaX, int previewWidth, boolean snap) {
        if (!validBoundary(data, boundaryIndex, dragDeltaX, previewWidth)) return;
        // leftSide picks the section before the boundary, otherwise the one after it.
        GradientData.GradientSection section = data.getSections().get(leftSide ? boundaryIndex : boundaryIndex + 1);
        float total = 0;
        for (GradientData.GradientSection s : data.getSections()) total += s.getSize();
        if (total <= 0 || section.getSize() <= 0) return;
        // On-screen width of the chosen section, e.g. size 1.0 of total 4.0 on 200 px is 50 px; a
        // 10 px drag then changes the percent by 0.2.
        float pixels = (section.getSize() / total) * previewWidth;
        // The sign flips for the left section so that dragging toward the boundary and away from
        // it acts in mirrored directions on the two sides.
        float direction = leftSide ? -1f : 1f;
        float deltaPercent = (float) (direction * dragDeltaX / pixels);
        // The percent is a fraction of the section kept within 0..1, before and after snapping to
        // 0.05 steps.
        float percent = Math.max(0f, Math.min(1f, initialPercent + deltaPercent));
        if (snap) {
            percent = Math.round(percent * 100f / 5f) * 5f / 100f;
            percent = Math.max(0f, Math.min(1f, percent));
        }
        if (leftSide) section.setLeftTransitionPercent(percent);
        else section.setRightTransitionPercent(percent);
    }

    private static boolean validBoundary(GradientData data, int boundaryIndex, double deltaX, int previewWidth) {
        return boundaryIndex >= 0 && boundaryIndex < data.getSections().size() - 1
            && previewWidth > 0 && Double.isFinite(deltaX);
    }
}
