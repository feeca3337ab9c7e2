package com.valdetia.mechtrowel.gui.widget;

import com.valdetia.mechtrowel.gui.RenderHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * A button that is one choice of a {@link RadioButtonGroup}: clicking it selects it, clears the
 * other buttons of its group and runs its action. Styled like {@link StyledToggleButton}.
 */
public class StyledRadioButton extends AbstractWidget {
    private static final int SLOT_BG = 0xFF3C3C3C;
    private static final int SELECTED_BG = 0xFF2E5E30;
    private static final int BORDER_DARK = 0xFF1E1E1E;
    private static final int BORDER_LIGHT = 0xFF5A5A5A;
    private static final int TEXT_COLOR = 0xFFFFFFFF;

    private final Consumer<StyledRadioButton> onSelect;
    private RadioButtonGroup group;
    private boolean selected;

    public StyledRadioButton(int x, int y, int width, int height, Component message,
                             boolean initiallySelected, Consumer<StyledRadioButton> onSelect) {
        super(x, y, width, height, message);
        this.selected = initiallySelected;
        this.onSelect = onSelect;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (this.active && this.visible && event.button() == 1 && isMouseOver(event.x(), event.y())) {
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            if (group != null) {
                group.select(this);
            } else {
                selected = true;
            }
            onSelect.accept(this);
            return true;
        }
        return false;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        guiGraphics.fill(x, y, x + width, y + height, selected ? SELECTED_BG : SLOT_BG);
        RenderHelper.hLine(guiGraphics, x, x + width - 1, y, BORDER_DARK);
        RenderHelper.vLine(guiGraphics, x, y, y + height - 1, BORDER_DARK);
        RenderHelper.hLine(guiGraphics, x, x + width - 1, y + height - 1, BORDER_LIGHT);
        RenderHelper.vLine(guiGraphics, x + width - 1, y, y + height - 1, BORDER_LIGHT);
        if (this.isHovered) {
            guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0x20FFFFFF);
        }
        int textWidth = Minecraft.getInstance().font.width(getMessage());
        guiGraphics.text(Minecraft.getInstance().font, getMessage(), x + (width - textWidth) / 2,
                y + (height - 8) / 2, TEXT_COLOR, false);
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
