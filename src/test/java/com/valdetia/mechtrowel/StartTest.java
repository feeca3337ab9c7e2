/*
 * Tests the mod through the host: what start-up registers, how the creative tab follows the
 * config, the state of a freshly given trowel and how the config file is read back. Each test that
 * changes config resets it to defaults in a finally block, so later tests see the defaults.
 */
package com.valdetia.mechtrowel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetia.mechtrowel.config.ConfigHelper;
import com.valdetia.mechtrowel.config.ModConfig;
import com.valdetia.mechtrowel.data.TrowelData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

class StartTest extends HostTest {

    @Test
    void modRegistersItemsMenusTabAndPayloads() {
        List<String> start = host.describeStart();
        // Exactly seven items must be registered under the mod's namespace, no more and no fewer.
        assertEquals(7, start.stream().filter(l -> l.startsWith("item mechtrowel:")).count());
        assertTrue(start.containsAll(List.of("menu mechtrowel:palette_menu", "menu mechtrowel:gradient_menu",
                "menu mechtrowel:rotation_menu", "payload mechtrowel:trowel_packet",
                "payload mechtrowel:gradient_update", "payload mechtrowel:gradient_milestone")));
        // Defaults: wand, capacity and reach templates; variant, AE2 and RS need their mods.
        assertTrue(start.contains("tab mechtrowel:main: mechtrowel:mech_trowel, mechtrowel:wand_template, "
                + "mechtrowel:wand_capacity_template, mechtrowel:reach_upgrade_template"), start.toString());
        // The trowel must also appear in the vanilla tools tab, not only in the mod's own tab.
        assertTrue(start.contains("tab minecraft:tools_and_utilities: mechtrowel:mech_trowel"), start.toString());
    }

    @Test
    void creativeTabFollowsConfig() {
        try {
            // With the wand upgrade off, wand_template drops out of the main tab and the other
            // entries keep their order.
            ConfigHelper.setWandUpgradeEnabled(false);
            assertTrue(host.describeStart().contains("tab mechtrowel:main: mechtrowel:mech_trowel, "
                    + "mechtrowel:wand_capacity_template, mechtrowel:reach_upgrade_template"));
        } finally {
            ConfigHelper.resetToDefaults();
        }
    }

    @Test
    void givenTrowelHoldsDefaultPaletteInQuickMode() {
        List<String> out = run("give mechtrowel:mech_trowel", "held");
        assertTrue(out.contains("mechtrowel:mech_trowel x1 \"Mech Trowel\""), out.toString());
        assertTrue(out.contains("  Mode: Quick"), out.toString());
        // The trowel's data is read straight from the stack the player holds after the give
        // action.
        TrowelData data = TrowelData.getOrCreate(host.player.getMainHandItem());
        assertEquals(1, data.getPalettes().size());
        assertEquals("Default", data.getActivePalette().getName());
        assertEquals(TrowelData.BuildingMode.QUICK, data.getBuildingMode());
    }

    @Test
    void configFileIsWrittenReadAndRounded() throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("mechtrowel-common.json");
        try {
            // The written default file must hold 28 as maxPalettes.
            assertTrue(Files.readString(file).contains("\"maxPalettes\": 28"));
            Files.writeString(file, Files.readString(file).replace("\"maxPalettes\": 28", "\"maxPalettes\": 30"));
            // Values edited into the file are rounded on load: 30 comes back as 28 and 32 as 35.
            ModConfig.load();
            assertEquals(28, ConfigHelper.getMaxPalettes());
            Files.writeString(file, Files.readString(file).replace("\"maxPalettes\": 30", "\"maxPalettes\": 32"));
            ModConfig.load();
            assertEquals(35, ConfigHelper.getMaxPalettes());
            ConfigHelper.resetToDefaults();
            // After resetting, an empty file must load as the default 28.
            Files.writeString(file, "");
            ModConfig.load();
            assertEquals(28, ConfigHelper.getMaxPalettes());
        } finally {
            // Restores defaults even when an assertion fails, so the rounded values never leak
            // into other tests.
            ConfigHelper.resetToDefaults();
        }
    }
}
