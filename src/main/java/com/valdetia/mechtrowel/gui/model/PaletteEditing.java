/*
 * Finds palette blocks by their stored slot position (0 to 255) rather than by list index, resets
 * a palette to a default layout, and reports which block-shape transformations apply across chosen
 * slots. commonProperties looks blocks up through blockAtSlot, which relies on indexAtSlot, and
 * classifies each one with properties.
 */
package com.valdetia.mechtrowel.gui.model;

import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.util.PaletteBalancer;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;

/** Pure palette data operations. */
public final class PaletteEditing {
    private PaletteEditing() {}

    public static int indexAtSlot(PaletteData palette, int slot) {
        // A null palette or a slot outside 0..255 yields -1; the scan returns the first match, so
        // if two blocks share a slot position only the earlier one is found.
        if (palette == null || slot < 0 || slot >= 256) return -1;
        for (int i = 0; i < palette.getBlocks().size(); i++) {
            if (palette.getBlocks().get(i).getSlotPosition() == slot) return i;
        }
        return -1;
    }

    public static PaletteData.WeightedBlock blockAtSlot(PaletteData palette, int slot) {
        int index = indexAtSlot(palette, slot);
        return index < 0 ? null : palette.getBlocks().get(index);
    }

    public static void reset(PaletteData palette) {
        if (palette == null || palette.isEmpty()) return;
        // Each block's slot becomes its list index and its lock and rotation config are cleared;
        // weights are rebalanced only after the loop so the balancer sees the unlocked state.
        for (int i = 0; i < palette.getBlocks().size(); i++) {
            PaletteData.WeightedBlock block = palette.getBlocks().get(i);
            palette.setLocked(i, false);
            block.setSlotPosition(i);
            block.setRotationConfig(null);
        }
        PaletteBalancer.equalDistribution(palette);
    }

    public record Properties(boolean stairs, boolean slabs, boolean openable) {
        public static final Properties NONE = new Properties(false, false, false);
    }

    public static Properties properties(Block block) {
        return new Properties(block instanceof StairBlock, block instanceof SlabBlock,
            block instanceof FenceGateBlock || block instanceof DoorBlock || block instanceof TrapDoorBlock);
    }

    /** Common transformation properties for all present slots, ignoring empty slots. */
    public static Properties commonProperties(PaletteData palette, Iterable<Integer> slots) {
        // Flags start true and are ANDed per present block; the present counter makes a selection
        // with no occupied slots return NONE instead of all true.
        boolean stairs = true, slabs = true, openable = true;
        int present = 0;
        for (int slot : slots) {
            PaletteData.WeightedBlock block = blockAtSlot(palette, slot);
            if (block == null) continue;
            Properties properties = properties(block.getState().getBlock());
            stairs &= properties.stairs();
            slabs &= properties.slabs();
            openable &= properties.openable();
            present++;
        }
        return present == 0 ? Properties.NONE : new Properties(stairs, slabs, openable);
    }
}
