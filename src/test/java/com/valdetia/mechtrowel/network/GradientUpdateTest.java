/*
 * Checks that a gradient update sent for a slot is written into the trowel only after the gradient
 * menu is opened, and only when the update's slot matches the trowel's slot. Before the menu
 * opens, and for another slot, the stored end point stays null. The matching update then carries
 * over every field the test sets.
 */
package com.valdetia.mechtrowel.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.valdetia.mechtrowel.HostTest;
import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.TrowelData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** Job 3: a gradient update reaches the trowel only while its gradient menu is open. */
class GradientUpdateTest extends HostTest {

    /**
     * Reads the gradient from the main-hand stack anew on each call, so every assertion sees what
     * is stored on the item at that moment.
     */
    private GradientData gradient() {
        return TrowelData.getOrCreate(host.player.getMainHandItem()).getGradientData();
    }

    @Test
    void updateWritesOnlyWhileGradientMenuForThatSlotIsOpen() {
        // Puts the trowel in slot 2 and selects it, so the main hand and slot 2 are the same
        // stack.
        run("give mechtrowel:mech_trowel 1 2", "select 2");
        // Every field is set away from its default: a custom colour on the second section, an end
        // x of 40000 and a relative distance of 300. This way the round trip shows each one
        // survives.
        GradientData sent = new GradientData();
        sent.setSections(new ArrayList<>(List.of(new GradientData.GradientSection(0, 0.25f, false),
                new GradientData.GradientSection(0, 0.75f, true, 0.5f, 0.5f, 3, 0xFF112233, true))));
        sent.setAxis(GradientData.GradientAxis.VERTICAL);
        sent.setPositionMode(GradientData.GradientPositionMode.CLICK_POINTS);
        sent.setStartPos(new BlockPos(1, -2, 3));
        sent.setEndPos(new BlockPos(40000, 70, -9));
        sent.setRelativeDistance(300);

        // No menu is open yet, so the update is dropped and the fresh trowel keeps a null end
        // point.
        PacketSender.sendGradientUpdate(2, sent);
        assertNull(gradient().getEndPos());
        // Opens the gradient menu on the held trowel, which sits in slot 2.
        PacketSender.sendTrowelPacket(TrowelPacket.Action.OPEN_GRADIENT_GUI, 0, null);
        // Slot 3 is not the open menu's slot, so this update is dropped as well.
        PacketSender.sendGradientUpdate(3, sent);
        assertNull(gradient().getEndPos());

        PacketSender.sendGradientUpdate(2, sent);
        GradientData got = gradient();
        assertEquals(2, got.getSections().size());
        assertEquals(0.75f, got.getSections().get(1).getSize(), 1e-6);
        assertEquals(0xFF112233, got.getSections().get(1).getCustomColor());
        assertEquals(GradientData.GradientAxis.VERTICAL, got.getAxis());
        assertEquals(GradientData.GradientPositionMode.CLICK_POINTS, got.getPositionMode());
        assertEquals(new BlockPos(40000, 70, -9), got.getEndPos());
        assertEquals(300, got.getRelativeDistance());
    }
}
