/*
 * Checks the mechtrowel chat commands on the shared host. copystate reads the looked-at block's
 * full state into the active palette, export writes a code to the clipboard, and import adds a
 * palette from that code until the configured palette limit is reached. A second test feeds
 * PaletteCodec.decode malformed codes and expects null for each one.
 */
package com.valdetia.mechtrowel.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetia.mechtrowel.HostTest;
import com.valdetia.mechtrowel.config.ConfigHelper;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.util.PaletteCodec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class ModCommandsTest extends HostTest {

    @Test
    void copystateExportAndImport() {
        try {
            // A limit of 7 lets the import loop below reach it quickly; resetToDefaults in finally
            // restores the limit for the other tests.
            ConfigHelper.setMaxPalettes(7);
            run("give mechtrowel:mech_trowel", "setblock 0 64 -3 minecraft:oak_stairs[facing=east,half=top]",
                    "look 0.5 64.5 -2.9");
            assertTrue(run("chat /mechtrowel copystate").contains("[action bar] Added Oak Stairs to the palette"));
            TrowelData data = TrowelData.getOrCreate(host.player.getMainHandItem());
            PaletteData.WeightedBlock copied = data.getActivePalette().getBlocks().get(0);
            assertEquals(host.level.getBlockState(new BlockPos(0, 64, -3)), copied.getState());
            // The whole state, facing and half included, is stored and marked exact.
            assertTrue(copied.isExactState());

            List<String> out = run("chat /mechtrowel export default");
            // Export puts the code on the clipboard and also echoes it as a [clipboard] line.
            String code = Minecraft.getInstance().keyboardHandler.getClipboard();
            assertTrue(code.startsWith("MT:") && out.contains("[clipboard] " + code), out.toString());

            // Import with no argument reads the clipboard; the copy becomes palette index 1, is
            // made active and gets the Imported suffix.
            assertTrue(run("chat /mechtrowel import").contains("[chat] Palette Default imported"));
            data = TrowelData.getOrCreate(host.player.getMainHandItem());
            assertEquals(1, data.getActivePaletteIndex());
            assertEquals("Default (Imported)", data.getActivePalette().getName());
            assertEquals(copied.getState(), data.getActivePalette().getBlocks().get(0).getState());

            // After the first import there are 2 palettes; five more imports, i = 2 to 6, bring
            // the count to 7, the limit set above, so the next import is refused.
            for (int i = 2; i < 7; i++) run("chat /mechtrowel import " + code);
            assertEquals(7, TrowelData.getOrCreate(host.player.getMainHandItem()).getPalettes().size());
            assertEquals(List.of("[chat] Palette limit reached"), run("chat /mechtrowel import " + code));
            // A string that is not a code gives a chat message rather than a new palette.
            assertEquals(List.of("[chat] Could not import the palette"), run("chat /mechtrowel import garbage"));
        } finally {
            ConfigHelper.resetToDefaults();
        }
    }

    @Test
    void paletteCodecRejectsBadCodes() {
        // Valid Base64 whose bytes are not gzip data.
        String notGzip = Base64.getEncoder().encodeToString("not a palette".getBytes(StandardCharsets.UTF_8));
        assertNull(PaletteCodec.decode(notGzip));
        // A good code padded past 1 MB (the padding alone would be trimmed away).
        assertNull(PaletteCodec.decode(PaletteCodec.encode(new PaletteData("P")) + " ".repeat(1024 * 1024)));
        // The MT: prefix followed by characters that are not Base64.
        assertNull(PaletteCodec.decode("MT:!!!!"));
        // The MT: prefix with Base64 that does not decompress.
        assertNull(PaletteCodec.decode("MT:" + notGzip));
    }
}
