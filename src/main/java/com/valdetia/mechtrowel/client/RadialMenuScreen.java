package com.valdetia.mechtrowel.client;

import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.gui.model.RadialUpgrade;
import com.valdetia.mechtrowel.network.PacketSender;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * The upgrade menu shown while the radial key is held: one row per upgrade the trowel has, each
 * showing its state. Clicking a row toggles that upgrade. Releasing the key closes the menu
 * (KeyBindings).
 */
public class RadialMenuScreen extends net.minecraft.client.gui.screens.Screen {
    private static final int OPTION_WIDTH = 160;
    private static final int OPTION_HEIGHT = 20;
    private static final int SPACING = 4;

    private final TrowelData data;
    private final List<RadialUpgrade> options;

    public RadialMenuScreen(TrowelData data) {
        super(Component.empty());
        this.data = data;
        this.options = RadialUpgrade.visibleOptions(data);
    }

    private int rowX() {
        return (width - OPTION_WIDTH) / 2;
    }

    /** Top of row i; the panel is centred and REPLACE_MODE leading gets an extra gap after it. */
    private int rowY(int i) {
        int top = (int) ((height - RadialUpgrade.panelHeight(options, OPTION_HEIGHT, SPACING)) / 2);
        int extra = i > 0 && options.get(0) == RadialUpgrade.REPLACE_MODE ? SPACING : 0;
        return top + i * (OPTION_HEIGHT + SPACING) + extra;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 1) {
            for (int i = 0; i < options.size(); i++) {
                int y = rowY(i);
                if (event.x() >= rowX() && event.x() < rowX() + OPTION_WIDTH && event.y() >= y && event.y() < y + OPTION_HEIGHT) {
                    RadialUpgrade upgrade = options.get(i);
                    // The local copy shows the new state at once; the server applies the action.
                    upgrade.toggleLocal(data);
                    PacketSender.sendTrowelPacket(upgrade.action(), 0, null);
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (int i = 0; i < options.size(); i++) {
            RadialUpgrade upgrade = options.get(i);
            int y = rowY(i);
            boolean active = upgrade.isActive(data);
            graphics.fill(rowX(), y, rowX() + OPTION_WIDTH, y + OPTION_HEIGHT, active ? 0xC02E5E30 : 0xC03C3C3C);
            Component text = upgrade.label().copy().append(": ")
                    .append(active ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF);
            graphics.centeredText(font, text, width / 2, y + (OPTION_HEIGHT - 8) / 2, 0xFFFFFFFF);
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
