/*
 * Maps a block placement to a palette choice along a gradient made of ordered sections, and
 * reports when the position between two placements crosses a section or transition threshold.
 * calculateGradientPosition reduces the placement to one scalar, either the distance from the
 * start point divided by a configured distance or the projection onto the start–end line.
 * selectGradientSection and detectMilestone then walk the sections in list order, laying them end
 * to end from 0 by summing their sizes, to find where that scalar falls. The class keeps no state,
 * so detectMilestone needs the caller to supply the previous position.
 */
package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

/**
 * Utility class for gradient-based palette selection and milestone detection.
 * Handles spatial calculations and section selection for gradient placement modes.
 */
public class GradientSelector {
    
    /**
     * Result object for gradient section selection.
     */
    public static class GradientSectionResult {
        
        /**
         * Palette of the section holding the position, or of the earlier section during a blend;
         * an out-of-range palette index yields the trowel's active palette.
         */
        private final PaletteData primaryPalette;
        
        /**
         * Set only for a blend, where it is the later section's palette; null otherwise.
         */
        private final PaletteData secondaryPalette;
        
        /**
         * Progress through a blend, from 0 at the transition start (all primary) to 1 at its end;
         * results without a blend pass 0.
         */
        private final float transitionWeight;
        
        private final boolean isTransition;
        
        public GradientSectionResult(PaletteData primaryPalette, PaletteData secondaryPalette, float transitionWeight, boolean isTransition) {
            this.primaryPalette = primaryPalette;
            this.secondaryPalette = secondaryPalette;
            // Clamped to 0..1, so for example 1.3 becomes 1 and -0.2 becomes 0.
            this.transitionWeight = Math.max(0, Math.min(1, transitionWeight));
            this.isTransition = isTransition;
        }
        
        public PaletteData getPrimaryPalette() {
            return primaryPalette;
        }
        
        public PaletteData getSecondaryPalette() {
            return secondaryPalette;
        }
        
        public float getTransitionWeight() {
            return transitionWeight;
        }
        
        public boolean isTransition() {
            return isTransition;
        }
    }
    
    /**
     * Information about a gradient milestone that has been crossed.
     */
    public static class MilestoneInfo {
        
        public enum MilestoneType {
            SECTION_CHANGE,
            TRANSITION_START,
            SECTION_BOUNDARY
        }
        
        private final MilestoneType type;
        
        private final String message;
        
        /**
         * The varargs array is kept as passed and returned by the getter below.
         */
        private final Object[] messageParams;
        
        public MilestoneInfo(MilestoneType type, String message, Object... messageParams) {
            this.type = type;
            this.message = message;
            this.messageParams = messageParams;
        }
        
        public MilestoneType getType() {
            return type;
        }
        
        public String getMessage() {
            return message;
        }
        
        public Object[] getMessageParams() {
            return messageParams;
        }
        
        /**
         * Joins the type name and each parameter with underscores, for example
         * "SECTION_CHANGE_Stone", so equal milestones share a key; every parameter must be
         * non-null because toString is called on it.
         */
        public String getUniqueKey() {
            StringBuilder key = new StringBuilder(type.name());
            for (Object param : messageParams) {
                key.append("_").append(param.toString());
            }
            return key.toString();
        }
    }
    
    /**
     * Select a gradient section and return palette(s) with transition info.
     */
    public static GradientSectionResult selectGradientSection(TrowelData trowelData, BlockPos placePos, Player player) {
        GradientData gradientData = trowelData.getGradientData();
        List<GradientData.GradientSection> sections = gradientData.getSections();
        
        // With no sections, the trowel's active palette is used unblended.
        if (sections.isEmpty()) {
            PaletteData activePalette = trowelData.getActivePalette();
            return new GradientSectionResult(activePalette, null, 0.0f, false);
        }
        
        // Positions outside 0..1 pin to the first or last section with no blend.
        float gradientPosition = calculateGradientPosition(gradientData, placePos, player);
        if (gradientPosition < 0.0f) {
            GradientData.GradientSection firstSection = sections.get(0);
            PaletteData firstPalette = getPaletteByIndex(trowelData, firstSection.getPaletteIndex());
            return new GradientSectionResult(firstPalette, null, 0.0f, false);
        }
        
        if (gradientPosition > 1.0f) {
            GradientData.GradientSection lastSection = sections.get(sections.size() - 1);
            PaletteData lastPalette = getPaletteByIndex(trowelData, lastSection.getPaletteIndex());
            return new GradientSectionResult(lastPalette, null, 0.0f, false);
        }
        
        // Start of section i, built by summing the sizes of the sections before it.
        float currentPosition = 0.0f;
        for (int i = 0; i < sections.size(); i++) {
            GradientData.GradientSection section = sections.get(i);
            
            float sectionStart = currentPosition;
            float sectionEnd = currentPosition + section.getSize();
            
            // A smooth previous section's blend reaches past the shared boundary into this
            // section, so positions just after sectionStart can still be in a blend.
            if (i > 0 && sections.get(i - 1).isSmoothTransition()) {
                GradientData.GradientSection prevSection = sections.get(i - 1);
                
                float prevSectionEnd = sectionStart;
                // The previous section gives its leftTransitionPercent share from its end and this
                // section its rightTransitionPercent share from its start; sizes 0.5 and 0.5 with
                // 0.2 each give 0.1 + 0.1, so the blend spans 0.4 to 0.6 around the boundary at
                // 0.5.
                float leftTransitionSize = prevSection.getSize() * prevSection.getLeftTransitionPercent();
                float rightTransitionSize = section.getSize() * section.getRightTransitionPercent();
                
                float transitionStart = prevSectionEnd - leftTransitionSize;
                float transitionEnd = prevSectionEnd + rightTransitionSize;
                
                // Only the part of the blend inside this section is handled here; the part before
                // sectionStart was already returned by the previous iteration's check at the end
                // of that section.
                if (gradientPosition >= sectionStart && gradientPosition < transitionEnd) {
                    if (gradientPosition >= transitionStart) {
                        PaletteData primaryPalette = getPaletteByIndex(trowelData, prevSection.getPaletteIndex());
                        PaletteData secondaryPalette = getPaletteByIndex(trowelData, section.getPaletteIndex());
                        
                        float totalTransitionSize = leftTransitionSize + rightTransitionSize;
                        // In the 0.4–0.6 example, position 0.55 gives (0.55 - 0.4) / 0.2 = 0.75; a
                        // zero-width blend gives 0.5.
                        float transitionProgress = totalTransitionSize > 0 ? (gradientPosition - transitionStart) / totalTransitionSize : 0.5f;
                        
                        return new GradientSectionResult(primaryPalette, secondaryPalette, transitionProgress, true);
                    }
                }
            }
            
            // Intervals are half-open, so a position exactly at the summed end, such as 1.0 when
            // sizes total 1, matches no section and falls through to the code after the loop.
            if (gradientPosition >= sectionStart && gradientPosition < sectionEnd) {
                PaletteData primaryPalette = getPaletteByIndex(trowelData, section.getPaletteIndex());
                
                // The last section has no following section to blend into.
                if (section.isSmoothTransition() && i != sections.size() - 1) {
                    GradientData.GradientSection nextSection = sections.get(i + 1);
                    
                    float leftTransitionSize = section.getSize() * section.getLeftTransitionPercent();
                    float rightTransitionSize = nextSection.getSize() * nextSection.getRightTransitionPercent();
                    
                    float transitionStart = sectionEnd - leftTransitionSize;
                    float transitionEnd = sectionEnd + rightTransitionSize;
                    
                    // The upper bound needs no check because the enclosing test already keeps the
                    // position below sectionEnd, inside this section.
                    if (gradientPosition >= transitionStart) {
                        PaletteData secondaryPalette = getPaletteByIndex(trowelData, nextSection.getPaletteIndex());
                        float totalTransitionSize = leftTransitionSize + rightTransitionSize;
                        // With the same 0.4–0.6 blend, position 0.45 gives 0.05 / 0.2 = 0.25,
                        // still mostly the primary palette.
                        float transitionProgress = totalTransitionSize > 0 ? (gradientPosition - transitionStart) / totalTransitionSize : 0.5f;
                        
                        return new GradientSectionResult(primaryPalette, secondaryPalette, transitionProgress, true);
                    }
                }
                
                return new GradientSectionResult(primaryPalette, null, 0.0f, false);
            }
            
            currentPosition = sectionEnd;
        }
        
        // Reached when the position lies at or beyond the summed sizes, for example sizes
        // totalling 0.8 and a position of 0.9, so the last section is used.
        if (!sections.isEmpty()) {
            GradientData.GradientSection lastSection = sections.get(sections.size() - 1);
            PaletteData lastPalette = getPaletteByIndex(trowelData, lastSection.getPaletteIndex());
            return new GradientSectionResult(lastPalette, null, 0.0f, false);
        }
        
        PaletteData activePalette = trowelData.getActivePalette();
        return new GradientSectionResult(activePalette, null, 0.0f, false);
    }
    
    /**
     * Calculate the gradient position (normally 0.0 to 1.0, may fall outside) based on position mode.
     */
    public static float calculateGradientPosition(GradientData gradientData, BlockPos placePos, Player player) {
        // Any other mode gives 0, which selects the first section.
        switch (gradientData.getPositionMode()) {
            case RELATIVE:
                return calculateRelativePosition(gradientData, placePos, player);
            case CLICK_POINTS:
                return calculateClickPointsPosition(gradientData, placePos);
            default:
                return 0.0f;
        }
    }
    
    /**
     * Calculate position for RELATIVE mode (based on distance from start).
     */
    private static float calculateRelativePosition(GradientData gradientData, BlockPos placePos, Player player) {
        // Without a start point, and below without a positive distance, the position is 0; the
        // distance check also prevents dividing by zero.
        BlockPos startPos = gradientData.getStartPos();
        if (startPos == null) {
            return 0.0f;
        }
        
        int configuredDistance = gradientData.getRelativeDistance();
        if (configuredDistance <= 0) {
            return 0.0f;
        }
        
        float distance;
        switch (gradientData.getAxis()) {
            case HORIZONTAL:
                {
                    // Horizontal mode measures straight-line distance in the X–Z plane and ignores
                    // height.
                    float dx = placePos.getX() - startPos.getX();
                    float dz = placePos.getZ() - startPos.getZ();
                    distance = (float) Math.sqrt(dx * dx + dz * dz);
                    break;
                }
            case VERTICAL:
                distance = Math.abs(placePos.getY() - startPos.getY());
                break;
            case BOTH:
                {
                    float dx3d = placePos.getX() - startPos.getX();
                    float dy3d = placePos.getY() - startPos.getY();
                    float dz3d = placePos.getZ() - startPos.getZ();
                    distance = (float) Math.sqrt(dx3d * dx3d + dy3d * dy3d + dz3d * dz3d);
                    break;
                }
            default:
                return 0.0f;
        }
        
        // Start (0,64,0), place (6,64,8), horizontal: distance 10, configured 20, position 0.5.
        // The distance is never negative, so this mode never yields below 0 but exceeds 1 beyond
        // the configured distance.
        float position = distance / configuredDistance;
        return position;
    }
    
    /**
     * Calculate position for CLICK_POINTS mode (projection onto line between start and end).
     */
    private static float calculateClickPointsPosition(GradientData gradientData, BlockPos placePos) {
        BlockPos startPos = gradientData.getStartPos();
        BlockPos endPos = gradientData.getEndPos();
        
        if (startPos == null || endPos == null) {
            return 0.0f;
        }
        
        // Direction vector from the start click to the end click; the offset below is from the
        // start to the placement.
        float dx = endPos.getX() - startPos.getX();
        float dy = endPos.getY() - startPos.getY();
        float dz = endPos.getZ() - startPos.getZ();
        
        float px = placePos.getX() - startPos.getX();
        float py = placePos.getY() - startPos.getY();
        float pz = placePos.getZ() - startPos.getZ();
        
        // Projection t = (p·d) / |d|² is 0 at the start and 1 at the end, negative behind the
        // start, above 1 past the end, and ignores sideways offset: start (0,0,0), end (10,0,0),
        // place (5,3,0) gives 50 / 100 = 0.5.
        float dotProduct = px * dx + py * dy + pz * dz;
        float totalDistanceSq = dx * dx + dy * dy + dz * dz;
        
        // Identical start and end points give a zero-length line, so the position is 0.
        return totalDistanceSq > 0 ? dotProduct / totalDistanceSq : 0.0f;
    }
    
    /**
     * Get palette by index, with fallback to active palette.
     */
    private static PaletteData getPaletteByIndex(TrowelData trowelData, int index) {
        List<PaletteData> palettes = trowelData.getPalettes();
        // Negative or too-large indices fall back to the active palette rather than failing.
        if (index >= 0 && index < palettes.size()) {
            return palettes.get(index);
        }
        return trowelData.getActivePalette();
    }
    
    /**
     * Detect if any gradient milestone has been crossed.
     */
    public static MilestoneInfo detectMilestone(TrowelData trowelData, BlockPos placePos, Player player, float previousPosition) {
        // Returns the first milestone in section order whose threshold lies between the previous
        // and current positions, or null when there are no sections, no threshold is crossed, or
        // the position moved less than 0.001.
        GradientData gradientData = trowelData.getGradientData();
        List<GradientData.GradientSection> sections = gradientData.getSections();
        
        if (sections.isEmpty()) {
            return null;
        }
        
        float currentPosition = calculateGradientPosition(gradientData, placePos, player);
        
        if (Math.abs(currentPosition - previousPosition) < 0.001f) {
            return null;
        }
        
        // Start of section i in the summed layout, matching the walk in selectGradientSection.
        float checkPosition = 0.0f;
        for (int i = 0; i < sections.size(); i++) {
            GradientData.GradientSection section = sections.get(i);
            float sectionEnd = checkPosition + section.getSize();
            
            if (i > 0) {
                // The start of section i is the boundary with section i-1. When section i-1 is not
                // smooth, its boundary check tests this same threshold first, so this branch is
                // returned only after a smooth section.
                if (crossedThreshold(previousPosition, currentPosition, checkPosition)) {
                    PaletteData palette = getPaletteByIndex(trowelData, section.getPaletteIndex());
                    // The fallback label numbers sections from 1 and is used only when the palette
                    // lookup returns null.
                    String paletteName = palette != null ? palette.getName() : "Palette " + (i + 1);
                    return new MilestoneInfo(
                        MilestoneInfo.MilestoneType.SECTION_CHANGE,
                        "message.mechtrowel.gradient_milestone_section_change",
                        paletteName
                    );
                }
            }
            
            if (section.isSmoothTransition() && i < sections.size() - 1) {
                GradientData.GradientSection nextSection = sections.get(i + 1);
                
                float leftTransitionSize = section.getSize() * section.getLeftTransitionPercent();
                // Only the start of the blend, inside this section, is a threshold; the part
                // reaching into the next section raises no milestone of its own.
                float transitionStart = sectionEnd - leftTransitionSize;
                
                if (crossedThreshold(previousPosition, currentPosition, transitionStart)) {
                    PaletteData primaryPalette = getPaletteByIndex(trowelData, section.getPaletteIndex());
                    PaletteData secondaryPalette = getPaletteByIndex(trowelData, nextSection.getPaletteIndex());
                    
                    String primaryName = primaryPalette != null ? primaryPalette.getName() : "Palette " + (i + 1);
                    String secondaryName = secondaryPalette != null ? secondaryPalette.getName() : "Palette " + (i + 2);
                    
                    return new MilestoneInfo(
                        MilestoneInfo.MilestoneType.TRANSITION_START,
                        "message.mechtrowel.gradient_milestone_transition_start",
                        primaryName,
                        secondaryName
                    );
                }
            }
            
            if (!section.isSmoothTransition() && i < sections.size() - 1) {
                // Equals sectionEnd: a hard boundary into the next section, checked only when no
                // blend applies.
                float sectionBoundary = checkPosition + section.getSize();
                if (crossedThreshold(previousPosition, currentPosition, sectionBoundary)) {
                    PaletteData nextPalette = getPaletteByIndex(trowelData, sections.get(i + 1).getPaletteIndex());
                    String nextName = nextPalette != null ? nextPalette.getName() : "Palette " + (i + 2);
                    return new MilestoneInfo(
                        MilestoneInfo.MilestoneType.SECTION_BOUNDARY,
                        "message.mechtrowel.gradient_milestone_section_boundary",
                        nextName
                    );
                }
            }
            
            checkPosition = sectionEnd;
        }
        
        return null;
    }
    
    /**
     * Check if position crossed a threshold between start and end.
     */
    private static boolean crossedThreshold(float start, float end, float threshold) {
        // A threshold counts as crossed once the position comes within 0.02 of it. For threshold
        // 0.5, moving 0.40 to 0.49 counts because 0.49 ≥ 0.48, but moving 0.49 to 0.60 does not
        // because the start was not below 0.48; moving down from 0.60 to 0.51 counts because 0.51
        // ≤ 0.52.
        float tolerance = 0.02f;
        return (start < threshold - tolerance && end >= threshold - tolerance) || 
               (start > threshold + tolerance && end <= threshold + tolerance);
    }
    
    /**
     * Find the section index that contains the given position.
     */
    private static int findSectionIndex(List<GradientData.GradientSection> sections, float position) {
        // Intervals are closed here, so a position on a shared boundary belongs to the earlier
        // section. A position past all sections returns the last index, and an empty list returns
        // -1.
        float currentPos = 0.0f;
        for (int i = 0; i < sections.size(); i++) {
            float sectionEnd = currentPos + sections.get(i).getSize();
            if (position >= currentPos && position <= sectionEnd) {
                return i;
            }
            currentPos = sectionEnd;
        }
        return sections.size() - 1;
    }
}
