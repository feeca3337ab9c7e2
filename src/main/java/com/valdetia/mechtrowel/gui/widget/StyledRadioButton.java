package com.valdetia.mechtrowel.gui.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A plain {@link StyledToggleButton} that is one choice of a {@link RadioButtonGroup}: clicking it
 * selects it, clears the other buttons of its group and runs its action. A selected button is
 * tinted green.
 */
public class StyledRadioButton extends StyledToggleButton {
    private static final int SELECTED_TINT = 0x604CAF50;

    private final Consumer<StyledRadioButton> onSelect;
    private RadioButtonGroup group;
    private boolean selected;

    public StyledRadioButton(int x, int y, int width, int height, Component message,
                             boolean initiallySelected, Consumer<StyledRadioButton> onSelect) {
        super(x, y, width, height, message, (Runnable) null);
        this.selected = initiallySelected;
        this.onSelect = onSelect;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The plain button takes the primary click (and plays the click sound).
        if (!super.mouseClicked(event, doubleClick)) return false;
        if (group != null) {
            group.select(this);
        } else {
            selected = true;
        }
        onSelect.accept(this);
        return true;
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.extractWidgetRenderState(guiGraphics, mouseX, mouseY, partialTick);
        if (selected) {
            guiGraphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, SELECTED_TINT);
        }
    }

    /**
     * At most one button of a group is selected; select(null) clears them all.
     */
    public static class RadioButtonGroup {
        private final List<StyledRadioButton> buttons = new ArrayList<>();

        public void add(StyledRadioButton button) {
            button.group = this;
            buttons.add(button);
        }

        public void select(StyledRadioButton selected) {
            for (StyledRadioButton button : buttons) {
                button.selected = button == selected;
            }
        }

        /** The first button added, or null for an empty group. */
        public StyledRadioButton getFirst() {
            return buttons.isEmpty() ? null : buttons.get(0);
        }
    }
}
