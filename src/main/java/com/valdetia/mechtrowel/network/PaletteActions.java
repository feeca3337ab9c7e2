/*
 * Server-side handlers that apply palette, rotation and per-block configuration payloads to a
 * TrowelData. Each handler works on a list index and an optional CompoundTag, and checks its
 * bounds and payload first. When those checks fail it returns without change, and the save
 * handlers also log a warning. Callers remain responsible for writing the data back to the stack.
 */
package com.valdetia.mechtrowel.network;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.config.ConfigHelper;
import com.valdetia.mechtrowel.data.BlockRotationConfig;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.level.block.state.BlockState;

public final class PaletteActions {
    private PaletteActions() {}

    /**
     * Finds the block to reconfigure, returning null unless the palette index is in range, a
     * "config" compound is present and "slot" lies in 0 to 255. A missing slot reads as -1 and is
     * rejected. When several blocks share the slot, the first one found in the palette's block
     * list is returned.
     */
    private static PaletteData.WeightedBlock blockConfigTarget(TrowelData data, int paletteIndex, CompoundTag payload) {
        if (payload == null || paletteIndex < 0 || paletteIndex >= data.getPalettes().size()) return null;
        int slot = payload.getInt("slot").orElse(-1);
        if (payload.getCompound("config").isEmpty() || slot < 0 || slot >= 256) return null;
        for (PaletteData.WeightedBlock block : data.getPalettes().get(paletteIndex).getBlocks()) {
            if (block.getSlotPosition() == slot) return block;
        }
        return null;
    }

    private static CompoundTag blockConfigTag(CompoundTag payload) {
        // Only called after blockConfigTarget has returned a block, which already proved "config"
        // exists, so the throw does not happen there.
        return payload.getCompound("config").orElseThrow();
    }

    public static void handleSavePalette(TrowelData data, int paletteIndex, CompoundTag paletteData) {
        if (paletteData == null) {
            MechTrowel.LOGGER.warn("SAVE_PALETTE rejected: missing paletteData payload");
            return;
        }
        List<PaletteData> palettes = data.getPalettes();
        if (paletteIndex < 0 || paletteIndex >= palettes.size()) {
            MechTrowel.LOGGER.warn("SAVE_PALETTE rejected: index {} out of bounds (size {})",
                    paletteIndex, palettes.size());
            return;
        }
        PaletteData palette = palettes.get(paletteIndex);
        // The payload is loaded into the existing palette object, and its last-used time is then
        // refreshed.
        palette.load(paletteData);
        palette.updateLastUsedTime();
    }

    public static void handleCreatePalette(TrowelData data, CompoundTag paletteData) {
        // Once the configured maximum is reached, the request is ignored without a warning.
        if (data.getPalettes().size() < ConfigHelper.getMaxPalettes()) {
            PaletteData newPalette = new PaletteData();
            if (paletteData != null && paletteData.contains("name")) {
                // A missing name falls back to one based on the count; with 2 palettes the new one
                // is "Palette 3".
                newPalette.setName(paletteData.getString("name").orElse("Palette " + (data.getPalettes().size() + 1)));
            } else {
                newPalette.setName("Palette " + (data.getPalettes().size() + 1));
            }
            data.addPalette(newPalette);
            // The newly appended palette becomes the active one.
            data.setActivePaletteIndex(data.getPalettes().size() - 1);
        }
    }

    public static void handleImportPalette(TrowelData data, CompoundTag paletteData) {
        if (data.getPalettes().size() < ConfigHelper.getMaxPalettes() && paletteData != null) {
            PaletteData importedPalette = new PaletteData();
            importedPalette.load(paletteData);
            // The suffix is added to whatever name the payload supplied.
            importedPalette.setName(importedPalette.getName() + " (Imported)");
            data.addPalette(importedPalette);
            data.setActivePaletteIndex(data.getPalettes().size() - 1);
        }
    }

    public static void handleDeletePalette(TrowelData data, int paletteIndex) {
        // Deletion is refused when only one palette is left, so the list never becomes empty.
        if (data.getPalettes().size() > 1) {
            data.removePalette(paletteIndex);
            // This clamps the active index past the end; with 3 palettes and active index 2,
            // deleting one leaves size 2 and active index 1.
            if (data.getActivePaletteIndex() >= data.getPalettes().size()) {
                data.setActivePaletteIndex(data.getPalettes().size() - 1);
            }
        }
    }

    public static void handleRenamePalette(TrowelData data, int paletteIndex, CompoundTag nameData) {
        List<PaletteData> palettes = data.getPalettes();
        if (paletteIndex < 0 || paletteIndex >= palettes.size() || nameData == null) return;
        PaletteData palette = palettes.get(paletteIndex);
        if (nameData.contains("name")) {
            palette.setName(nameData.getString("name").orElse(palette.getName()));
        }
        // The iconBlock key takes precedence over clearIcon, and an icon state that fails to parse
        // also clears the icon.
        if (nameData.contains("iconBlock")) {
            nameData.getCompound("iconBlock").ifPresent(iconTag ->
                palette.setIconBlock(BlockState.CODEC.parse(NbtOps.INSTANCE, iconTag).result().orElse(null)));
        } else if (nameData.getBoolean("clearIcon").orElse(false)) {
            palette.setIconBlock(null);
        }
    }

    public static void handleSaveRotation(TrowelData data, CompoundTag rotationData) {
        if (rotationData == null) {
            MechTrowel.LOGGER.warn("SAVE_ROTATION rejected: missing rotationData payload");
            return;
        }
        // The rotation lock data is loaded in place, without creating a new object.
        data.getRotationLockData().load(rotationData);
    }

    public static void handleUpdateBlockRotationConfig(TrowelData data, int paletteIndex, CompoundTag updateData) {
        PaletteData.WeightedBlock block = blockConfigTarget(data, paletteIndex, updateData);
        if (block == null) return;
        // A fresh config is built from the payload and replaces the block's old one, so settings
        // absent from the payload are not carried over.
        BlockRotationConfig config = new BlockRotationConfig();
        config.load(blockConfigTag(updateData));
        block.setRotationConfig(config);
    }
}
