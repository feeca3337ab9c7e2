package com.valdetia.mechtrowel.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetia.mechtrowel.HostTest;
import com.valdetia.mechtrowel.client.preview.LevelPreview;
import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Job 4: a gradient placement crossing a section boundary sends the milestone and the client shows it. */
class GradientMilestoneTest extends HostTest {

    private static long boxesAt(BlockPos pos) {
        return LevelPreview.collect().stream().filter(b -> b.pos().equals(pos)).count();
    }

    @Test
    void crossingASectionShowsAMilestone() {
        run("give mechtrowel:mech_trowel", "give minecraft:stone 64", "give minecraft:dirt 64");
        ItemStack trowel = host.player.getMainHandItem();
        TrowelData data = TrowelData.getOrCreate(trowel);
        data.getPalettes().get(0).getBlocks().clear();
        data.getPalettes().get(0).getBlocks().add(new PaletteData.WeightedBlock(Blocks.STONE.defaultBlockState(), 100f, false));
        PaletteData dirt = new PaletteData("Dirt");
        dirt.getBlocks().add(new PaletteData.WeightedBlock(Blocks.DIRT.defaultBlockState(), 100f, false));
        data.addPalette(dirt);
        GradientData gradient = data.getGradientData();
        gradient.setSections(new ArrayList<>(List.of(new GradientData.GradientSection(0, 0.5f, false),
                new GradientData.GradientSection(1, 0.5f, false))));
        gradient.setPositionMode(GradientData.GradientPositionMode.CLICK_POINTS);
        gradient.setStartPos(new BlockPos(-3, 64, -3));
        gradient.setEndPos(new BlockPos(3, 64, -3));
        data.setGradientEnabled(true);
        data.setBuildingMode(TrowelData.BuildingMode.BUILDER);
        data.save(trowel);

        List<String> out = run("use -2 63 -3 up", "use -1 63 -3 up");
        assertTrue(out.contains("[block] -1 64 -3 minecraft:stone"), out.toString());
        assertEquals(0, boxesAt(new BlockPos(-1, 64, -3)));
        out = run("use 2 63 -3 up");
        assertTrue(out.contains("[block] 2 64 -3 minecraft:dirt"), out.toString());
        assertEquals(1, boxesAt(new BlockPos(2, 64, -3)));
    }
}
