/*
 * Drives the trowel through each PacketSender.sendTrowelPacket action in one sequence. After each
 * send it reads the trowel data back from the main hand and, where it matters, checks the chat
 * messages the action produced. The steps depend on each other's state: palettes created earlier
 * are renamed, saved into, imported and deleted later. The upgrades enabled at the start are what
 * the toggles later switch OFF.
 */
package com.valdetia.mechtrowel.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetia.mechtrowel.HostTest;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.network.TrowelPacket.Action;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

/** Job 1: every action a screen, key or command sends changes the held trowel and says so. */
class TrowelActionsTest extends HostTest {

    /**
     * Collects the text of every message the player received and clears the list, so each call
     * returns only what this one action said.
     */
    private List<String> send(Action action, int index, CompoundTag tag) {
        PacketSender.sendTrowelPacket(action, index, tag);
        List<String> said = host.player.messages.stream().map(m -> m.text().getString()).toList();
        host.player.messages.clear();
        return said;
    }

    /**
     * Re-reads the data each time because the actions write to the stack, not to an earlier
     * TrowelData object.
     */
    private TrowelData data() {
        return TrowelData.getOrCreate(host.player.getMainHandItem());
    }

    private static CompoundTag tag(String key, String value) {
        CompoundTag tag = new CompoundTag();
        tag.putString(key, value);
        return tag;
    }

    @Test
    void everySentActionChangesTheTrowel() {
        run("give mechtrowel:mech_trowel");
        TrowelData d = data();
        // Enables the upgrades and saves them first, so each later toggle turns one OFF and
        // reports that.
        d.setWandEnabled(true);
        d.setCapacityUpgraded(true);
        d.setReachUpgraded(true);
        d.setAE2Enabled(true);
        d.setRSEnabled(true);
        d.setChippedConversionEnabled(true);
        d.save(host.player.getMainHandItem());

        // The new palette becomes the active one. The default palette stays at index 0, putting
        // "Stones" at index 1.
        send(Action.CREATE_PALETTE, 0, tag("name", "Stones"));
        assertEquals("Stones", data().getActivePalette().getName());
        send(Action.RENAME_PALETTE, 1, tag("name", "Rocks"));
        assertEquals("Rocks", data().getPalettes().get(1).getName());
        // A one-entry dirt palette serialised to a tag. Sent with index 1, it replaces palette 1's
        // entries.
        PaletteData saved = new PaletteData("Rocks");
        saved.getBlocks().add(new PaletteData.WeightedBlock(
                net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState(), 1f, false, 0));
        CompoundTag paletteTag = new CompoundTag();
        saved.save(paletteTag);
        send(Action.SAVE_PALETTE, 1, paletteTag);
        assertEquals(1, data().getPalettes().get(1).getBlocks().size());
        // The import appends a copy with " (Imported)" added to its name and makes it active, at
        // index 2.
        send(Action.IMPORT_PALETTE, 0, paletteTag);
        assertEquals("Rocks (Imported)", data().getActivePalette().getName());
        send(Action.DELETE_PALETTE, 2, null);
        assertEquals(2, data().getPalettes().size());
        // The gradient is toggled here, yet the test expects it off after SWITCH_PALETTE selects
        // palette 0.
        send(Action.TOGGLE_GRADIENT, 1, null);
        send(Action.SWITCH_PALETTE, 0, null);
        assertEquals(0, data().getActivePaletteIndex());
        assertFalse(data().isGradientEnabled());

        CompoundTag rotation = new CompoundTag();
        rotation.putInt("LockedFaces", 4);
        send(Action.SAVE_ROTATION, 0, rotation);
        CompoundTag saveRotation = new CompoundTag();
        // Serialises the rotation lock back to a tag to read LockedFaces. getInt gives an Optional
        // here, so -1 marks a missing key.
        data().getRotationLockData().save(saveRotation);
        assertEquals(4, saveRotation.getInt("LockedFaces").orElse(-1));
        // Targets entry slot 0 of palette 1, the dirt entry saved above, with the same rotation
        // tag as its config.
        CompoundTag blockConfig = new CompoundTag();
        blockConfig.putInt("slot", 0);
        blockConfig.put("config", rotation);
        send(Action.UPDATE_BLOCK_ROTATION_CONFIG, 1, blockConfig);
        assertTrue(data().getPalettes().get(1).getBlocks().get(0).hasRotationConfig());

        assertEquals(List.of("Mode: Builder"), send(Action.TOGGLE_BUILD_MODE, 0, null));
        assertEquals(List.of("Mode: Wand"), send(Action.TOGGLE_BUILD_MODE, 0, null));
        // Returns to the mode used before Wand, which is Builder.
        assertEquals(List.of("Mode: Builder"), send(Action.SWITCH_TO_LAST_MODE, 0, null));
        send(Action.SWITCH_TO_LAST_MODE, 0, null);
        CompoundTag forward = new CompoundTag();
        // A direction of 1 steps the restriction forward once, giving Horizontal.
        forward.putInt("direction", 1);
        assertEquals(List.of("Restriction: Horizontal"), send(Action.CYCLE_PLACEMENT_RESTRICTION, 0, forward));
        assertEquals(List.of("Replace mode: ON"), send(Action.TOGGLE_REPLACE, 0, null));
        // Only the count is checked, since the exact chipped message is not pinned down.
        assertEquals(1, send(Action.TOGGLE_CHIPPED, 0, null).size());
        assertEquals(List.of("Wand capacity: OFF"), send(Action.TOGGLE_CAPACITY, 0, null));
        assertEquals(List.of("Extended reach (+4.0): OFF"), send(Action.TOGGLE_REACH, 0, null));
        assertEquals(List.of("ME network link: OFF"), send(Action.TOGGLE_AE2, 0, null));
        assertEquals(List.of("Refined Storage link: OFF"), send(Action.TOGGLE_RS, 0, null));
        d = data();
        assertTrue(d.isReplaceMode());
        assertFalse(d.isChippedConversionActive() || d.isCapacityActive() || d.isReachActive() || d.isAE2Active()
                || d.isRSActive());

        send(Action.SET_GRADIENT_START_POINT, 0, null);
        assertEquals(TrowelData.PointSelectionMode.START_POINT, data().getPointSelectionMode());
        assertEquals(List.of("Click a block to set the end point"), send(Action.SET_GRADIENT_END_POINT, 0, null));
        send(Action.CONFIRM_GRADIENT, 0, null);
        assertTrue(data().isGradientConfirmed());
        send(Action.UNCONFIRM_GRADIENT, 0, null);
        assertFalse(data().isGradientConfirmed());

        // COPY_STATE reads the block at 0 63 0, which is stone, and adds it to the active palette.
        CompoundTag pos = new CompoundTag();
        pos.putInt("x", 0);
        pos.putInt("y", 63);
        pos.putInt("z", 0);
        assertEquals(List.of("Added Stone to the palette"), send(Action.COPY_STATE, 0, pos));
        // No wand placement has happened in this test, so the undo history is empty.
        assertEquals(List.of("Nothing to undo"), send(Action.UNDO_WAND, 0, null));

        // Opens the palette menu before setting ghost slot 3 to dirt. The check then looks for an
        // active-palette entry at slot position 3.
        send(Action.OPEN_PALETTE_GUI, 0, null);
        send(Action.UPDATE_GHOST_SLOT, 3, tag("blockId", "minecraft:dirt"));
        assertTrue(data().getActivePalette().getBlocks().stream().anyMatch(b -> b.getSlotPosition() == 3));
    }
}
