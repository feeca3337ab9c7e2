/*
 * Covers the trowel's game-side behaviour on the shared host: smithing upgrades and their config
 * switch, the reach attribute bonus, the server start handler for the variant mods, the palette
 * slot tooltip, and the boxes drawn to preview wand and gradient placement. Each test gives a
 * trowel with custom data, runs host commands, and checks the printed lines, an attribute, or the
 * data read back from the stack. Any config change is reset in finally, and the recipes are
 * reloaded, so later tests see the defaults.
 */
package com.valdetia.mechtrowel.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetia.mechtrowel.HostTest;
import com.valdetia.mechtrowel.compat.chipped.ChippedCompat;
import com.valdetia.mechtrowel.compat.rechiseled.RechiseledCompat;
import com.valdetia.mechtrowel.config.ConfigHelper;
import com.valdetia.mechtrowel.data.TrowelData;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.junit.jupiter.api.Test;

class GameEventsTest extends HostTest {
    private static final String TROWEL = "mechtrowel:mech_trowel";
    /**
     * A trowel that already has the wand, needed for the capacity template and for the repeated
     * wand upgrade check.
     */
    private static final String WAND_TROWEL = TROWEL + "[custom_data={WandEnabled:1b}]";

    /** A fresh smithing table with the template and trowel, after one tick; its result slot. */
    private ItemStack smith(String template, String trowel) {
        // smith is called many times in one test with the same slots, so each call starts from a
        // reset host.
        host.reset();
        // Template in slot 0 and trowel in slot 1 go into the table; the tick lets the menu work
        // out its result.
        run("give mechtrowel:" + template + " 1 0", "give " + trowel + " 1 1", "smith 0 1 -", "tick");
        return host.player.containerMenu.getSlot(3).getItem();
    }

    @Test
    void smithingAppliesEachUpgradeOnceAndFollowsConfig() {
        // Each template maps to the check its result must pass: the enabled flag, and for toggled
        // upgrades the active flag as well.
        Map<String, Predicate<TrowelData>> upgrades = Map.of(
                "wand_template", TrowelData::isWandEnabled,
                "variant_conversion_template", d -> d.isChippedConversionEnabled() && d.isChippedConversionActive(),
                "reach_upgrade_template", d -> d.isReachUpgraded() && d.isReachActive(),
                "ae2_template", d -> d.isAE2Enabled() && d.isAE2Active(),
                "rs_template", d -> d.isRSEnabled() && d.isRSActive());
        // Each template is applied to a fresh plain trowel.
        upgrades.forEach((template, has) -> assertTrue(has.test(TrowelData.getOrCreate(smith(template, TROWEL))), template));
        TrowelData capacity = TrowelData.getOrCreate(smith("wand_capacity_template", WAND_TROWEL));
        assertTrue(capacity.isWandEnabled() && capacity.isCapacityUpgraded() && capacity.isCapacityActive());
        // Capacity needs the wand; an upgrade already there gives nothing.
        assertTrue(smith("wand_capacity_template", TROWEL).isEmpty());
        assertTrue(smith("wand_template", WAND_TROWEL).isEmpty());
        // Taking the result gives the upgraded trowel and uses up the inputs.
        smith("reach_upgrade_template", TROWEL);
        // Taking the result empties the result slot and leaves one trowel in slot 0.
        List<String> out = run("smith take", "inv");
        assertTrue(out.contains("smithing result: none") && out.contains("slot 0: mechtrowel:mech_trowel x1"), out.toString());
        assertTrue(TrowelData.getOrCreate(host.player.getInventory().getItem(0)).isReachUpgraded());
        try {
            // With the option off, the loaded recipe gives nothing after a tick.
            ConfigHelper.setReachUpgradeEnabled(false);
            assertTrue(smith("reach_upgrade_template", TROWEL).isEmpty());
            // Loaded with the option off, the recipe itself is gone: no result even before a tick.
            host.server.reloadResources();
            host.reset();
            assertTrue(run("give mechtrowel:reach_upgrade_template 1 0", "give " + TROWEL + " 1 1", "smith 0 1 -")
                    .contains("smithing result: none"));
            // The wand recipe still produces a result, so only the reach recipe was dropped.
            assertFalse(run("give mechtrowel:wand_template 1 2", "give " + TROWEL + " 1 3", "smith 2 3 -")
                    .contains("smithing result: none"));
        } finally {
            ConfigHelper.resetToDefaults();
            // The second reload brings the reach recipe back for later tests.
            host.server.reloadResources();
        }
    }

    @Test
    void reachBonusOnlyWhileUpgradedTrowelIsHeld() {
        double base = Attributes.BLOCK_INTERACTION_RANGE.getDefaultValue();
        run("give " + TROWEL + "[custom_data={ReachUpgraded:1b,ReachActive:1b}]", "tick");
        // After a tick, holding the upgraded and active trowel adds exactly the configured bonus
        // to the base range.
        assertEquals(base + ConfigHelper.getReachUpgradeBonus(), host.player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE));
        // Switching to slot 1 removes the bonus on the next tick.
        run("select 1", "tick");
        assertEquals(base, host.player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE));
    }

    @Test
    void serverStartWithoutVariantModsBuildsNoMaps() {
        // The handler must be registered with the loader for the posted event to reach it.
        assertTrue(host.loader.getSubscribers().contains(ServerEventHandler.class));
        // The start event is posted directly; with neither variant mod loaded, no maps are built
        // and both lookups return null.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(host.server));
        assertFalse(ChippedCompat.isChippedLoaded() || RechiseledCompat.isRechiseledLoaded());
        assertNull(ChippedCompat.getBaseBlock(Blocks.STONE));
        assertNull(RechiseledCompat.getBaseBlock(Blocks.STONE));
    }

    @Test
    void paletteSlotTooltipShowsRotationLinesOnce() {
        // Stairs in palette slot 0 with StairMode top; the hover at 390,155 on the palette screen
        // shows its tooltip.
        List<String> out = run("give " + TROWEL + "[custom_data={Palettes:[{Name:\"Default\",Blocks:[{BlockState:"
                + "{Name:\"minecraft:oak_stairs\"},Weight:100f,SlotPosition:0,RotationConfig:{StairMode:\"top\"}}]}]}]",
                "key 10", "hover 390 155", "screen");
        String tooltip = out.stream().filter(l -> l.startsWith("  tooltip")).findFirst().orElseThrow();
        // The name, the Rotation heading and the stairs line each appear once.
        assertEquals("  tooltip \"Oak Stairs\nRotation:\nStairs: Top\"", tooltip);
    }

    @Test
    void wandPreviewColoursCellsBehindTheGradientStartWithTheFirstSection() {
        // A horizontal gradient from z -5 to z 5 in two half sections, the second with colour
        // index 4; the wand targets start in front of the look point.
        List<String> out = run("give " + TROWEL + "[custom_data={WandEnabled:1b,BuildingMode:\"WAND\",GradientEnabled:1b,GradientData:{sections:["
                + "{palette_index:0,size:0.5f,smooth_transition:0b,left_transition_percent:0.0f,right_transition_percent:0.0f},{palette_index:0,"
                + "size:0.5f,smooth_transition:0b,left_transition_percent:0.0f,right_transition_percent:0.0f,color_index:4}],axis:\"HORIZONTAL\","
                + "position_mode:\"CLICK_POINTS\",start_pos:[I;0,64,-5],end_pos:[I;0,64,5],relative_distance:10},Palettes:[{Name:\"Default\","
                + "Blocks:[{BlockState:{Name:\"minecraft:stone\"},Weight:100f}]}]}]", "look 0.5 63.9 -1.5", "frame");
        // The cell at z -6 lies before the gradient start at z -5, and it gets the same colour as
        // the first section.
        assertTrue(out.contains("  Box[pos=BlockPos{x=0, y=64, z=-6}, shape=AABB[0.0, 0.0, 0.0] -> [1.0, 1.0, 1.0], argb=" + 0xFF6495ED + "]"),
                out.toString());
    }

    @Test
    void previewOutlinesWandTargetsAndGradientPoints() {
        List<String> out = run("give " + TROWEL + "[custom_data={WandEnabled:1b,BuildingMode:\"WAND\",Palettes:[{Name:"
                + "\"Default\",Blocks:[{BlockState:{Name:\"minecraft:stone\"},Weight:100f}]}]}]", "look 0.5 63.9 -1.5", "frame");
        // Counts every box printed for the frame.
        long boxes = out.stream().filter(l -> l.startsWith("  Box[")).count();
        // In wand mode the block outline is hidden while the preview is drawn.
        assertTrue(out.contains("block outline hidden"), out.toString());
        // The wand target at z -2, the cell in front of the face being looked at, gets a full-cube
        // box.
        assertTrue(out.contains("  Box[pos=BlockPos{x=0, y=64, z=-2}, shape=AABB[0.0, 0.0, 0.0] -> [1.0, 1.0, 1.0], argb="
                + 0x80000000 + "]"), out.toString());
        // Each box is drawn as its 12 edges, so the final line is 12 times the number of boxes.
        assertEquals("drew " + 12 * boxes + " lines", out.get(out.size() - 1));

        host.reset();
        // No wand here, only a gradient between click points x 1 and x 3. Each point gets a box
        // inset by 0.002 on every side in its own colour, and the block outline stays shown.
        out = run("give " + TROWEL + "[custom_data={GradientEnabled:1b,GradientData:{sections:[{palette_index:0,size:1.0f,"
                + "smooth_transition:0b,left_transition_percent:0.0f,right_transition_percent:0.0f}],axis:\"BOTH\","
                + "position_mode:\"CLICK_POINTS\",start_pos:[I;1,64,-2],end_pos:[I;3,64,-2],relative_distance:10}}]",
                "look 0.5 63.9 -1.5", "frame");
        // Other tests' milestone popups may still be showing, so only these lines are checked.
        assertTrue(out.containsAll(List.of("block outline shown",
                "  Box[pos=BlockPos{x=1, y=64, z=-2}, shape=AABB[0.002, 0.002, 0.002] -> [0.998, 0.998, 0.998], argb=" + 0xFF00FF00 + "]",
                "  Box[pos=BlockPos{x=3, y=64, z=-2}, shape=AABB[0.002, 0.002, 0.002] -> [0.998, 0.998, 0.998], argb=" + 0xFFFF0000 + "]")), out.toString());
    }
}
