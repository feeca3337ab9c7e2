package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.data.PaletteData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

/**
 * Encodes and decodes palette data to/from shareable strings.
 * 
 * Format: MT:<Base64-encoded GZIP-compressed NBT>
 */
public class PaletteCodec {

    private static final String PREFIX = "MT:";
    /**
     * Checked on the full string before Base64 decoding, so oversized input is rejected before any
     * allocation.
     */
    private static final int MAX_CODE_LENGTH = 1024 * 1024; // 1MB max
    /**
     * The NBT read is capped by this accounter, so a small compressed code cannot expand into an
     * arbitrarily large tag; going over throws and ends in the general catch.
     */
    private static final long MAX_NBT_BYTES = 2 * 1024 * 1024L; // allow up to 2MB NBT

    /**
     * Encode a palette to a shareable string.
     * 
     * @param palette The palette to encode
     * @return The encoded string (MT:...) or null if encoding failed
     */
    public static String encode(PaletteData palette) {
        try {
            // Save palette to NBT
            CompoundTag tag = new CompoundTag();
            palette.save(tag);
            
            // Convert to compressed bytes
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Closing the GZIP stream writes its trailer, so the bytes are read only after this
            // block ends.
            try (GZIPOutputStream gzos = new GZIPOutputStream(baos);
                 DataOutputStream dos = new DataOutputStream(gzos)) {
                NbtIo.write(tag, dos);
            }
            
            // Encode to Base64
            String base64 = Base64.getEncoder().encodeToString(baos.toByteArray());
            
            // Add prefix
            return PREFIX + base64;
            
        } catch (Exception e) {
            MechTrowel.LOGGER.error("Failed to encode palette: {}", e.getMessage());
            // Callers receive null on any failure and must check for it.
            return null;
        }
    }
    
    /**
     * Decode a palette from a shareable string.
     * 
     * @param code The encoded string (MT:...)
     * @return The decoded palette or null if decoding failed
     */
    public static PaletteData decode(String code) {
        try {
            // Validate length and prefix
            if (code == null || code.length() > MAX_CODE_LENGTH || !code.startsWith(PREFIX)) {
                MechTrowel.LOGGER.warn("Invalid palette code: missing prefix");
                return null;
            }
            
            // Remove prefix and whitespace
            String base64 = code.substring(PREFIX.length()).trim();
            
            // Decode from Base64
            byte[] compressed = Base64.getDecoder().decode(base64);
            
            // Decompress and read NBT
            ByteArrayInputStream bais = new ByteArrayInputStream(compressed);
            CompoundTag tag;
                // Only surrounding whitespace is trimmed; Base64 text with line breaks inside is
                // rejected by the basic decoder.
                try (GZIPInputStream gzis = new GZIPInputStream(bais);
                    DataInputStream dis = new DataInputStream(gzis)) {
                // Limit the NBT size read from the code
                tag = NbtIo.read(dis, NbtAccounter.create(MAX_NBT_BYTES));
            }
            
            // Load palette from NBT
            PaletteData palette = new PaletteData();
            palette.load(tag);
            
            return palette;
            
        } catch (IllegalArgumentException e) {
            // This clause must stay ahead of the general catch, which would otherwise take
            // IllegalArgumentException too.
            MechTrowel.LOGGER.warn("Invalid Base64 in palette code: {}", e.getMessage());
            return null;
        } catch (Exception e) {
            MechTrowel.LOGGER.error("Failed to decode palette: {}", e.getMessage());
            return null;
        }
    }
}
