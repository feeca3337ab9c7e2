/*
 * Each test builds gradients or palettes in memory with the helpers below, calls the static
 * editing methods or a dropdown's mouse handlers directly, and checks the numbers that come back.
 * The expected values follow from the arithmetic of those methods, traced at each call below. No
 * screen is opened.
 */
package com.valdetia.mechtrowel.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.valdetia.mechtrowel.HostTest;
import com.valdetia.mechtrowel.data.BlockRotationConfig;
import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.gui.model.GradientEditing;
import com.valdetia.mechtrowel.gui.model.PaletteEditing;
import com.valdetia.mechtrowel.gui.widget.GradientPaletteDropdown;
import com.valdetia.mechtrowel.gui.widget.PaletteDropdown;
import com.valdetia.mechtrowel.util.PaletteBalancer;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The editing rules under the screens: gradient drags, palette slots, weight balancing, dropdown choices. */
class EditingRulesTest extends HostTest {

    /**
     * Every section uses palette 0 with smooth transitions, left 0.5 and right 0.25; only the
     * sizes vary.
     */
    private static GradientData gradient(float... sizes) {
        GradientData data = new GradientData();
        List<GradientData.GradientSection> sections = new ArrayList<>();
        for (float size : sizes) sections.add(new GradientData.GradientSection(0, size, true, 0.5f, 0.25f));
        data.setSections(sections);
        return data;
    }

    private static float[] sizes(GradientData data) {
        float[] out = new float[data.getSections().size()];
        for (int i = 0; i < out.length; i++) out[i] = data.getSections().get(i).getSize();
        return out;
    }

    /**
     * Blocks and weights are paired by index, and the index goes in as the last constructor
     * argument.
     */
    private static PaletteData palette(int[] weights, Block... blocks) {
        PaletteData palette = new PaletteData("P");
        for (int i = 0; i < blocks.length; i++) {
            palette.getBlocks().add(new PaletteData.WeightedBlock(blocks[i].defaultBlockState(), weights[i], false, i));
        }
        return palette;
    }

    /**
     * Percentages of all blocks in list order, read with getPercentage.
     */
    private static List<Integer> percentages(PaletteData palette) {
        return IntStream.range(0, palette.getBlocks().size()).mapToObj(palette::getPercentage).toList();
    }

    @Test
    void gradientDragsResizeAndSetTransitions() {
        GradientData data = gradient(0.5f, 0.5f, 0.5f);
        // 30 px of a 300 px bar is 0.1 of the 1.5 total, so 0.15: section 0 grows from 0.5 to 0.65
        // and section 1 shrinks to 0.35, keeping the total.
        GradientEditing.resizeBoundary(data, 0, 0.5f, 0.5f, 30, 300, false);
        assertEquals(0.65f, sizes(data)[0], 1e-6, "30 px of 300 is a tenth of the 1.5 total");
        assertEquals(0.35f, sizes(data)[1], 1e-6);
        data = gradient(0.5f, 0.5f);
        // 13 px of 100 over a total of 1.0 is 0.13, which the snap flag rounds to 0.15, giving
        // 0.65 and 0.35.
        GradientEditing.resizeBoundary(data, 0, 0.5f, 0.5f, 13, 100, true);
        assertEquals(0.65f, sizes(data)[0], 1e-6, "Shift snaps to 5% of the total");
        assertEquals(0.35f, sizes(data)[1], 1e-6);
        // -45 px would leave section 0 at 0.20, and boundary 1 has no section to its right; the
        // assertion below shows that neither call changes anything.
        GradientEditing.resizeBoundary(data, 0, 0.5f, 0.5f, -45, 100, false);
        GradientEditing.resizeBoundary(data, 1, 0.5f, 0.5f, 10, 100, false);
        assertEquals(0.65f, sizes(data)[0], 1e-6, "too small a section or no right neighbour: no change");

        data = gradient(0.25f, 0.75f);
        // Transition drags are scaled by the section the handle sits in: 10 px of 200 is 0.05 of
        // the total, 0.2 of section 0's 0.25, and the left handle goes back from 0.5 to 0.3.
        GradientEditing.adjustTransition(data, 0, true, 0.5f, 10, 200, false);
        // The right handle belongs to section 1: 15 of 200 is 0.075, 0.1 of its 0.75, so 0.25
        // becomes 0.35.
        GradientEditing.adjustTransition(data, 0, false, 0.25f, 15, 200, false);
        assertEquals(0.3f, data.getSections().get(0).getLeftTransitionPercent(), 1e-6, "the left handle runs backwards");
        assertEquals(0.35f, data.getSections().get(1).getRightTransitionPercent(), 1e-6);
        // A drag far past the end is clamped at 1.
        GradientEditing.adjustTransition(data, 0, false, 0.25f, 1000, 200, false);
        assertEquals(1f, data.getSections().get(1).getRightTransitionPercent());
        // 4 px is 0.02 of the total, 0.08 of section 0, so 0.5 becomes 0.42, which the snap flag
        // rounds to 0.4.
        GradientEditing.adjustTransition(data, 0, true, 0.5f, 4, 200, true);
        assertEquals(0.4f, data.getSections().get(0).getLeftTransitionPercent(), 1e-6);
    }

    @Test
    void paletteSlotsResetAndSharedProperties() {
        // Weights 20, 30, 50 on stairs, stairs and slab, then moved to slots 9, 4 and 7.
        PaletteData palette = palette(new int[] {20, 30, 50}, Blocks.OAK_STAIRS, Blocks.OAK_STAIRS, Blocks.OAK_SLAB);
        palette.getBlocks().get(0).setSlotPosition(9);
        palette.getBlocks().get(1).setSlotPosition(4);
        palette.getBlocks().get(2).setSlotPosition(7);
        // The lookup goes by stored slot position, not list index: slot 4 holds block 1.
        assertEquals(1, PaletteEditing.indexAtSlot(palette, 4));
        // An empty slot, slot 256 and a null palette each give -1.
        assertEquals(List.of(-1, -1, -1), List.of(PaletteEditing.indexAtSlot(palette, 0),
                PaletteEditing.indexAtSlot(palette, 256), PaletteEditing.indexAtSlot(null, 4)));
        // Slots 9 and 4 both hold stairs and the empty slot 3 is skipped, so the stairs' property
        // set is shared.
        assertEquals(new PaletteEditing.Properties(true, false, false), PaletteEditing.commonProperties(palette, List.of(9, 4, 3)));
        // Stairs and slab share nothing.
        assertEquals(PaletteEditing.Properties.NONE, PaletteEditing.commonProperties(palette, List.of(9, 7)));
        assertEquals(PaletteEditing.Properties.NONE, PaletteEditing.commonProperties(palette, List.of(3)));
        assertEquals(new PaletteEditing.Properties(false, false, true), PaletteEditing.properties(Blocks.OAK_TRAPDOOR));

        palette.getBlocks().get(2).setLocked(true);
        palette.getBlocks().get(2).setRotationConfig(new BlockRotationConfig());
        // Reset puts the blocks back in slots 0, 1 and 2 in list order, splits 100 as 34, 33, 33,
        // and clears the slab's lock and rotation config.
        PaletteEditing.reset(palette);
        assertEquals(List.of(0, 1, 2), palette.getBlocks().stream().map(PaletteData.WeightedBlock::getSlotPosition).toList());
        assertEquals(List.of(34, 33, 33), percentages(palette));
        assertFalse(palette.isLocked(2));
        assertNull(palette.getBlocks().get(2).getRotationConfig());
    }

    @Test
    void weightChangesKeepTheTotalAndTheLocks() {
        PaletteData palette = palette(new int[] {50, 30, 20}, Blocks.STONE, Blocks.DIRT, Blocks.OAK_PLANKS);
        // Raising block 0 from 50 to 70 takes 20 from the others in their 30:20 ratio, 12 and 8,
        // leaving 18 and 12.
        assertEquals(70, PaletteBalancer.handlePercentageChange(palette, 0, 50, 70));
        assertEquals(List.of(70, 18, 12), percentages(palette));
        palette.setLocked(1, true);
        // With block 1 locked at 18, only block 2 can give way, and it keeps 1, so block 0 stops
        // at 100 - 18 - 1 = 81.
        assertEquals(81, PaletteBalancer.handlePercentageChange(palette, 0, 70, 95), "capped by the lock and a 1% floor");
        assertEquals(List.of(81, 18, 1), percentages(palette));
        palette.setLocked(2, true);
        // Both other blocks locked: nothing can move, and the old 81 is returned.
        assertEquals(81, PaletteBalancer.handlePercentageChange(palette, 0, 81, 50), "nothing left to give way");
        assertEquals(List.of(81, 18, 1), percentages(palette));

        PaletteData other = palette(new int[] {40, 30, 30}, Blocks.STONE, Blocks.DIRT, Blocks.OAK_PLANKS);
        other.setLocked(0, true);
        other.setPercentage(1, 55);
        // Whatever block 1 was set to, equal distribution keeps the locked 40 and splits the other
        // 60 into 30 and 30.
        PaletteBalancer.equalDistribution(other, true);
        assertEquals(List.of(40, 30, 30), percentages(other));
        other.getBlocks().add(new PaletteData.WeightedBlock(Blocks.COBBLESTONE.defaultBlockState(), 1, false, 3));
        // A fourth block joins, so the unlocked 60 is split three ways, 20 each.
        PaletteBalancer.redistributeAfterBlockChange(other);
        assertEquals(List.of(40, 20, 20, 20), percentages(other));
        IntStream.range(0, 4).forEach(i -> other.setLocked(i, true));
        PaletteBalancer.redistributeAfterBlockChange(other);
        // With all four blocks locked, the locks are dropped and 100 is split evenly.
        assertEquals(List.of(25, 25, 25, 25), percentages(other));
        assertFalse(other.isLocked(0), "all locked: locks are dropped");

        PaletteData rounded = palette(new int[] {50, 50, 1}, Blocks.STONE, Blocks.DIRT, Blocks.OAK_PLANKS);
        // Weights 50, 50, 1 out of 101 round to 50, 50, 1, a total of 101, so the second share is
        // cut to 49.
        PaletteBalancer.autoBalance(rounded);
        assertEquals(List.of(50, 49, 1), percentages(rounded), "shares rounded up never pass 100");
        PaletteData nearlyLocked = palette(new int[] {99, 1, 1}, Blocks.STONE, Blocks.DIRT, Blocks.OAK_PLANKS);
        nearlyLocked.setLocked(0, true);
        // A lock at 99 leaves 1 to share between two blocks, under 1% each, so the lock is dropped
        // and 100 splits as 34, 33, 33.
        PaletteBalancer.redistributeAfterBlockChange(nearlyLocked);
        assertEquals(List.of(34, 33, 33), percentages(nearlyLocked), "a lock leaving under 1% each is dropped");
        nearlyLocked.setPercentage(0, 99);
        nearlyLocked.setLocked(0, true);
        PaletteBalancer.equalDistribution(nearlyLocked, true);
        assertEquals(List.of(34, 33, 33), percentages(nearlyLocked), "the equal button too");
    }

    @Test
    void dropdownsChooseTheClickedRow() {
        List<Integer> chosen = new ArrayList<>();
        // Eight options in a 100 by 20 dropdown at the origin, with choice 0 current; each pick is
        // added to chosen.
        PaletteDropdown palettes = new PaletteDropdown(0, 0, 100, 20, new ArrayList<>(List.of(0, 1, 2, 3, 4, 5, 6, 7)), 0,
                i -> Component.literal("P" + i), chosen::add);
        assertFalse(palettes.mouseClicked(new MouseButtonEvent(50, 10, 3), false), "the secondary button does not open it");
        // The call with 1 opens the list.
        palettes.mouseClicked(new MouseButtonEvent(50, 10, 1), false);
        for (int i = 0; i < 5; i++) palettes.mouseScrolled(50, 50, 0, -1);
        // Five scrolls stop at the 3 rows hidden below the list, so the second row in view, at y
        // 45, is option 1 + 3 = 4.
        palettes.mouseClicked(new MouseButtonEvent(50, 45, 1), false);
        assertEquals(List.of(4), chosen, "scrolled by the 3 hidden rows, the second row is option 4");
        assertEquals("P4", palettes.getMessage().getString());

        TrowelData trowel = new TrowelData();
        for (int i = 0; i < 6; i++) trowel.addPalette(new PaletteData("G" + i));
        // Six palettes G0 to G5 with choice 4 current; on opening, the view scrolls so that choice
        // 4 is second.
        GradientPaletteDropdown sections = new GradientPaletteDropdown(Minecraft.getInstance().font, 0, 0, 100, 20, 4, trowel,
                chosen::add, (dropdown, open) -> { });
        sections.mouseClicked(new MouseButtonEvent(50, 10, 1), false);
        // The first row under the header, at y 25, is therefore choice 3.
        sections.mouseClicked(new MouseButtonEvent(50, 25, 1), false);
        assertEquals(List.of(4, 3), chosen, "opened with the choice second in view, the top row is the one before it");
        assertEquals("G3", sections.getMessage().getString());
        // Picking a row closes the list.
        assertFalse(sections.isOpen());
    }
}
