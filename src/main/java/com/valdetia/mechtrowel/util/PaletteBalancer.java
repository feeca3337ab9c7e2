package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.data.PaletteData;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles automatic balancing and redistribution of palette percentages.
 * 
 * Balancing Algorithm:
 * 1. Ensure total equals 100%
 * 2. Respect locked percentages
 * 3. Distribute remaining percentages proportionally
 * 4. Redistribute when blocks are added or removed
 */
public class PaletteBalancer {
    
    /**
     * Every block keeps at least this share, so with n blocks no single block can take more than
     * 100 - (n - 1).
     */
    private static final int MIN_PERCENTAGE = 1; // Ensure every block gets at least 1%
    
    /**
     * Automatically balance all percentages to equal 100%.
     * Respects locked percentages.
     */
    public static void autoBalance(PaletteData palette) {
        // An empty palette has nothing to balance and is left untouched.
        if (palette.getBlocks().isEmpty()) {
            return;
        }
        
        // Calculate total and locked percentage total
        int totalLocked = 0;
        int totalPercentage = 0;
        List<Integer> unlockedIndices = new ArrayList<>();
        
        for (int i = 0; i < palette.getBlocks().size(); i++) {
            int percentage = palette.getPercentage(i);
            totalPercentage += percentage;
            
            if (palette.isLocked(i)) {
                totalLocked += percentage;
            } else {
                unlockedIndices.add(i);
            }
        }
        
        // If already at 100%, no change needed
        if (totalPercentage == 100) {
            return;
        }
        
        // If no unlocked blocks, force unlock everything
        if (unlockedIndices.isEmpty()) {
            // With every block locked there is nothing free to absorb the difference, so all locks
            // are dropped and totalLocked is reset so the whole 100 is shared out below.
            for (int i = 0; i < palette.getBlocks().size(); i++) {
                palette.setLocked(i, false);
                unlockedIndices.add(i);
            }
            totalLocked = 0;
        }
        
        // Locked shares leave less than the minimum for each unlocked block, so all locks are
        // cleared and every block is reset to an even split, e.g. 3 blocks give 34, 33, 33.
        if (totalLocked > 100 - unlockedIndices.size() * MIN_PERCENTAGE) {
            // Unlock all and equalize
            for (int i = 0; i < palette.getBlocks().size(); i++) {
                palette.setLocked(i, false);
            }
            equalDistribution(palette);
            return;
        }
        
        // Calculate how much percentage is available for unlocked blocks
        int availablePercentage = 100 - totalLocked;
        int currentUnlockedTotal = totalPercentage - totalLocked;
        
        // Scale the unlocked shares so they fill exactly what the locked ones leave, e.g. locked
        // 40 and unlocked 30 and 20: available 60, multiplier 60 / 50 = 1.2.
        if (currentUnlockedTotal > 0 && !unlockedIndices.isEmpty()) {
            // Proportionally redistribute unlocked percentages
            float multiplier = (float) availablePercentage / currentUnlockedTotal;
            int distributed = 0;
            
            // The last unlocked block is skipped here and takes the rest below, so rounding never
            // moves the total; in the example the first becomes 36 and the last 60 - 36 = 24.
            for (int i = 0; i < unlockedIndices.size() - 1; i++) {
                int index = unlockedIndices.get(i);
                int currentPerc = palette.getPercentage(index);
                int maxForThis = availablePercentage - distributed - (unlockedIndices.size() - 1 - i) * MIN_PERCENTAGE;
                int newPerc = Math.max(MIN_PERCENTAGE, Math.min(maxForThis, Math.round(currentPerc * multiplier)));
                palette.setPercentage(index, newPerc);
                distributed += newPerc;
            }
            
            // Give remainder to last unlocked block
            if (!unlockedIndices.isEmpty()) {
                int lastIndex = unlockedIndices.get(unlockedIndices.size() - 1);
                int remainder = Math.max(MIN_PERCENTAGE, availablePercentage - distributed);
                palette.setPercentage(lastIndex, remainder);
            }
        } else {
            // Unlocked blocks have no share yet, split the available percentage evenly
            int perBlock = availablePercentage / unlockedIndices.size();
            // The first `remainder` unlocked blocks get one extra point, e.g. 50 over 3 blocks
            // gives 17, 17, 16.
            int remainder = availablePercentage % unlockedIndices.size();
            
            for (int i = 0; i < unlockedIndices.size(); i++) {
                int index = unlockedIndices.get(i);
                int perc = perBlock + (i < remainder ? 1 : 0);
                palette.setPercentage(index, Math.max(MIN_PERCENTAGE, perc));
            }
        }
    }
    
    /**
     * Handle percentage change in a slider.
     * Respects locked percentages and redistributes remaining to maintain 100%.
     */
    public static int handlePercentageChange(PaletteData palette, int changedIndex, int oldValue, int newValue) {
        // The return value is what was actually stored: newValue, a clamped value, or oldValue
        // when the change is refused and the palette is left as it was.
        if (oldValue == newValue) {
            return newValue; // No change, no redistribution needed
        }
        
        // Find locked blocks and their total
        int totalLocked = 0;
        List<Integer> unlockedIndices = new ArrayList<>();
        
        // The changed block is left out of both the locked total and the redistribution set.
        for (int i = 0; i < palette.getBlocks().size(); i++) {
            if (i == changedIndex) {
                continue; // Skip the changed block
            }
            
            if (palette.isLocked(i)) {
                totalLocked += palette.getPercentage(i);
            } else {
                unlockedIndices.add(i);
            }
        }
        
        // If no unlocked blocks to redistribute to, keep the old value
        if (unlockedIndices.isEmpty()) {
            return oldValue; // Can't change, everything else is locked
        }
        
        // Calculate maximum available for the changed block
        int maxAvailableForChanged = 100 - totalLocked - (unlockedIndices.size() * MIN_PERCENTAGE);
        
        // Each other unlocked block keeps its minimum, e.g. locked 30 with 3 other unlocked blocks
        // caps the changed block at 100 - 30 - 3 = 67.
        if (maxAvailableForChanged < MIN_PERCENTAGE) {
            // Can't change this block, it would violate minimum requirements
            return oldValue;
        }
        
        // Clamp the new value to available range
        int actualNewValue = Math.max(MIN_PERCENTAGE, Math.min(newValue, maxAvailableForChanged));
        
        // Update the changed block
        palette.setPercentage(changedIndex, actualNewValue);
        
        // Redistribute remaining percentage among unlocked blocks
        int remainingForUnlocked = 100 - totalLocked - actualNewValue;
        // Because of the clamp above, this is always at least one minimum per unlocked block.
        redistributeProportionally(palette, unlockedIndices, remainingForUnlocked);
        
        return actualNewValue;
    }
    
    /**
     * Redistribute percentages proportionally among given indices.
     * Tries to maintain relative proportions while ensuring minimum values.
     */
    private static void redistributeProportionally(PaletteData palette, List<Integer> indices, int totalToDistribute) {
        if (indices.isEmpty()) {
            return;
        }
        
        // Calculate current total
        int currentTotal = 0;
        for (int index : indices) {
            currentTotal += palette.getPercentage(index);
        }
        
        // Reserve the minimum value for every block
        int absoluteMin = indices.size() * MIN_PERCENTAGE;
        // Largest-remainder split: each block first gets the minimum, then a floored proportional
        // share of what is left, and the points lost to flooring go to the largest fractions.
        int available = totalToDistribute - absoluteMin;
        
        // Distribute available percentage proportionally based on current values
        int[] newValues = new int[indices.size()];
        double[] remainders = new double[indices.size()];
        int totalDistributed = 0;
        
        for (int i = 0; i < indices.size(); i++) {
            int index = indices.get(i);
            // With no current shares to go by, the free amount is split evenly.
            double exactValue = currentTotal > 0 
                ? (double) palette.getPercentage(index) / currentTotal * available 
                : (double) available / indices.size();
            
            // Example: shares 10 and 30 with 50 to distribute leave 48 free; exact shares 12 and
            // 36 give 13 and 37, which already sum to 50.
            newValues[i] = MIN_PERCENTAGE + (int) Math.floor(exactValue);
            remainders[i] = exactValue - Math.floor(exactValue);
            totalDistributed += newValues[i];
        }
        
        // Distribute remainder to blocks with largest fractional parts
        int targetTotal = totalToDistribute;
        // Each block loses less than one point to flooring, so the deficit is smaller than the
        // number of blocks and no block is picked twice.
        int deficit = targetTotal - totalDistributed;
        
        for (int i = 0; i < deficit; i++) {
            // Find index with largest remainder
            int maxIdx = -1;
            for (int j = 0; j < indices.size(); j++) {
                if (maxIdx == -1 || remainders[j] > remainders[maxIdx]) {
                    maxIdx = j;
                }
            }
            
            newValues[maxIdx]++;
            // A used fraction drops below every real one, which is never less than zero, so the
            // next pass picks a different block.
            remainders[maxIdx] = -1.0; // Mark as used
        }
        
        // Apply new values
        for (int i = 0; i < indices.size(); i++) {
            palette.setPercentage(indices.get(i), newValues[i]);
        }
    }
    
    /**
     * Check if palette percentages sum to 100%.
     */
    public static boolean isBalanced(PaletteData palette) {
        // An empty palette sums to 0 and so counts as unbalanced.
        int total = 0;
        for (int i = 0; i < palette.getBlocks().size(); i++) {
            total += palette.getPercentage(i);
        }
        return total == 100;
    }
    
    /**
     * Equalize all percentages to 100 / count.
     * Simple utility for quick reset.
     */
    public static void equalDistribution(PaletteData palette) {
        equalDistribution(palette, false);
    }
    
    /**
     * Equalize all percentages to 100 / count, optionally respecting locked percentages.
     * If all blocks are locked, equalizes all blocks.
     * Simple utility for quick reset.
     */
    public static void equalDistribution(PaletteData palette, boolean respectLocks) {
        int count = palette.getBlocks().size();
        if (count == 0) {
            return;
        }
        
        if (!respectLocks) {
            // Simple equal distribution
            int base = 100 / count;
            // The leftover points go one each to the first blocks, e.g. 3 blocks give 34, 33, 33.
            int remainder = 100 % count;
            
            for (int i = 0; i < count; i++) {
                int perc = base + (i < remainder ? 1 : 0);
                palette.setPercentage(i, perc);
            }
        } else {
            // Calculate locked total and unlocked blocks
            int totalLocked = 0;
            List<Integer> unlockedIndices = new ArrayList<>();
            
            // The fallback below ignores locks but does not clear them.
            for (int i = 0; i < palette.getBlocks().size(); i++) {
                if (palette.isLocked(i)) {
                    totalLocked += palette.getPercentage(i);
                } else {
                    unlockedIndices.add(i);
                }
            }
            
            // If no unlocked blocks, equalize all
            if (unlockedIndices.isEmpty() || totalLocked > 100 - unlockedIndices.size() * MIN_PERCENTAGE) {
                // Fall back to equalizing all
                equalDistribution(palette, false);
                return;
            }
            
            // Distribute available percentage among unlocked blocks
            int availablePercentage = 100 - totalLocked;
            int base = availablePercentage / unlockedIndices.size();
            int remainder = availablePercentage % unlockedIndices.size();
            
            for (int i = 0; i < unlockedIndices.size(); i++) {
                int index = unlockedIndices.get(i);
                int perc = base + (i < remainder ? 1 : 0);
                palette.setPercentage(index, Math.max(MIN_PERCENTAGE, perc));
            }
        }
    }
    
    /**
     * Redistribute when a block is added or removed.
     * Splits the unlocked share evenly among unlocked blocks.
     */
    public static void redistributeAfterBlockChange(PaletteData palette) {
        // Unlike autoBalance, unlocked blocks are reset to an even split regardless of their
        // previous shares.
        if (palette.getBlocks().isEmpty()) {
            return;
        }
        
        // Calculate locked total
        int totalLocked = 0;
        List<Integer> unlockedIndices = new ArrayList<>();
        
        for (int i = 0; i < palette.getBlocks().size(); i++) {
            if (palette.isLocked(i)) {
                totalLocked += palette.getPercentage(i);
            } else {
                unlockedIndices.add(i);
            }
        }
        
        // If all locked or locked blocks leave less than the minimum for each unlocked block, do simple redistribution
        if (unlockedIndices.isEmpty() || totalLocked > 100 - unlockedIndices.size() * MIN_PERCENTAGE) {
            // Unlock everything and equal distribute
            for (int i = 0; i < palette.getBlocks().size(); i++) {
                // Locks are cleared before the even split, so they do not carry over to the new
                // layout.
                palette.setLocked(i, false);
            }
            equalDistribution(palette);
            return;
        }
        
        // Distribute to unlocked blocks
        int available = 100 - totalLocked;
        int base = available / unlockedIndices.size();
        int remainder = available % unlockedIndices.size();
        
        for (int i = 0; i < unlockedIndices.size(); i++) {
            int index = unlockedIndices.get(i);
            int perc = base + (i < remainder ? 1 : 0);
            palette.setPercentage(index, Math.max(MIN_PERCENTAGE, perc));
        }
    }
}
