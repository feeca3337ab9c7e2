/*
 * Builds one editable row in a list of gradient sections: a palette dropdown, a colour swatch, a
 * blend/sharp toggle, a remove button and up/down move buttons, laid out left to right from
 * startX. Each control writes straight into the shared GradientData.GradientSection and then runs
 * onChanged. Remove and move requests only pass the row's index back to the owner through the
 * IntConsumers. The owner adds the widgets from widgets(), calls position to scroll or hide the
 * row, and calls remove when discarding it. ColorButton draws the section's current colour and
 * splits clicks between cycling presets and asking for a custom colour.
 */
package com.valdetia.mechtrowel.gui.widget;

import com.valdetia.mechtrowel.data.GradientColors;
import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.TrowelData;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * index and visibleCount are captured at construction in lambdas and button states, so a row whose
 * place in the list changes must be rebuilt for its callbacks and enabled buttons to match.
 */
public final class GradientSectionRow {
    public final GradientPaletteDropdown paletteButton;
    public final Button transitionButton;
    /**
     * Immutable list in left-to-right order; position and remove act on every entry.
     */
    private final List<AbstractWidget> widgets;

    /**
     * Controls sit at fixed offsets from startX (15, 150, 175, 250, 320 and 345) on one
     * 20-pixel-high line, so the row spans from startX + 15 to startX + 365.
     */
    public GradientSectionRow(Font font, int startX, int y, int index, int visibleCount, GradientData.GradientSection section, TrowelData trowelData, Runnable onChanged, IntConsumer onRemove, IntConsumer onMoveUp, IntConsumer onMoveDown, Consumer<GradientData.GradientSection> onCustomColor, BiConsumer<GradientPaletteDropdown, Boolean> onPaletteStateChanged) {
        // Choosing a palette stores the selected index on the section before onChanged runs, so
        // listeners see the new value.
        this.paletteButton = new GradientPaletteDropdown(font, startX + 15, y, 130, 20, section.getPaletteIndex(), trowelData, selected -> {
            section.setPaletteIndex(selected);
            onChanged.run();
        }, onPaletteStateChanged);
        Button colorButton = new ColorButton(startX + 150, y, 20, 20, section, font, onChanged, onCustomColor);
        // The label is read from the section when the button is built and again after each toggle,
        // so it always names the current mode.
        this.transitionButton = NoFocusButton.noFocusBuilder(Component.translatable(section.isSmoothTransition() ? "gui.mechtrowel.gradient.blend" : "gui.mechtrowel.gradient.sharp"), button -> {
            section.setSmoothTransition(!section.isSmoothTransition());
            button.setMessage(Component.translatable(section.isSmoothTransition() ? "gui.mechtrowel.gradient.blend" : "gui.mechtrowel.gradient.sharp"));
            onChanged.run();
        }).bounds(startX + 175, y, 70, 20).build();
        // Remove and move buttons pass the index captured here, not a live lookup of the row's
        // position.
        Button removeButton = Button.builder(Component.translatable("gui.mechtrowel.gradient.remove"), button -> onRemove.accept(index)).bounds(startX + 250, y, 55, 20).build();
        Button moveUpButton = Button.builder(Component.literal("\u2191"), button -> onMoveUp.accept(index)).bounds(startX + 320, y, 20, 20).build();
        Button moveDownButton = Button.builder(Component.literal("\u2193"), button -> onMoveDown.accept(index)).bounds(startX + 345, y, 20, 20).build();
        // The first row cannot move up and the last visible row cannot move down; with
        // visibleCount 3, only index 0 has up disabled and only index 2 has down disabled.
        moveUpButton.active = index > 0;
        moveDownButton.active = index < visibleCount - 1;
        // The last visible row gets no transition toggle; position applies the same rule again
        // later.
        this.transitionButton.visible = index < visibleCount - 1;
        this.widgets = List.of(this.paletteButton, colorButton, this.transitionButton, removeButton, moveUpButton, moveDownButton);
    }

    public List<AbstractWidget> widgets() {
        return this.widgets;
    }

    public void remove(Consumer<AbstractWidget> removeWidget) {
        // The dropdown is set closed before the widgets are handed to removeWidget, so a discarded
        // row does not stay open.
        this.paletteButton.setOpen(false);
        this.widgets.forEach(removeWidget);
    }

    /**
     * Y is only written while visible, so a hidden row keeps its last Y until it is shown again.
     * The loop makes every widget visible, including the transition toggle, so its visibility is
     * recomputed afterwards to stay hidden on the last visible row.
     */
    public void position(int y, boolean visible, boolean lastVisibleRow) {
        for (AbstractWidget widget : this.widgets) {
            widget.visible = visible;
            if (visible) {
                widget.setY(y);
            }
        }
        this.transitionButton.visible = visible && !lastVisibleRow;
    }

    private static class ColorButton
    extends Button {
        private final GradientData.GradientSection section;
        private final Font font;
        private final Consumer<GradientData.GradientSection> onCustomColor;

        public ColorButton(int x, int y, int width, int height, GradientData.GradientSection section, Font font, Runnable onChanged, Consumer<GradientData.GradientSection> onCustomColor) {
            // A normal press drops any custom colour and steps to the next preset, wrapping: with
            // N presets, index N-1 goes back to 0.
            super(x, y, width, height, Component.empty(), button -> {
                section.setUsingCustomColor(false);
                section.setColorIndex((section.getColorIndex() + 1) % GradientColors.count());
                onChanged.run();
            }, DEFAULT_NARRATION);
            this.section = section;
            this.font = font;
            this.onCustomColor = onCustomColor;
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean focused) {
            // An inactive or hidden swatch ignores every click.
            if (!this.active || !this.visible) {
                return false;
            }
            // Button 3 over the swatch skips the normal press: it plays the click sound itself and
            // hands the section to onCustomColor without changing it.
            if (event.button() == 3 && this.isMouseOver(event.x(), event.y())) {
                this.playDownSound(Minecraft.getInstance().getSoundManager());
                this.onCustomColor.accept(this.section);
                return true;
            }
            // Button 1 goes through Button's own handling, which runs the preset-cycling press;
            // any other button is not consumed.
            if (event.button() == 1) {
                return super.mouseClicked(event, focused);
            }
            return false;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
            // A custom colour takes precedence over the preset index.
            int fillColor = this.section.isUsingCustomColor() ? this.section.getCustomColor() : GradientColors.preset(this.section.getColorIndex());
            // Size is hard-coded to 20, not read from the button's width and height, so the
            // 1-pixel inset fill and the four 1-pixel border strips assume a 20 by 20 button.
            graphics.fill(this.getX() + 1, this.getY() + 1, this.getX() + 20 - 1, this.getY() + 20 - 1, fillColor);
            boolean hovered = this.isHovered();
            int borderColor = hovered ? -1 : -16777216;
            graphics.fill(this.getX(), this.getY(), this.getX() + 20, this.getY() + 1, borderColor);
            graphics.fill(this.getX(), this.getY() + 20 - 1, this.getX() + 20, this.getY() + 20, borderColor);
            graphics.fill(this.getX(), this.getY(), this.getX() + 1, this.getY() + 20, borderColor);
            graphics.fill(this.getX() + 20 - 1, this.getY(), this.getX() + 20, this.getY() + 20, borderColor);
            if (hovered) {
                // Masking with 0xFFFFFF drops the alpha byte, so a custom colour of 0xFF12AB34
                // shows as #12AB34.
                Component tooltip = this.section.isUsingCustomColor() ? Component.translatable("gui.mechtrowel.gradient.color.custom", String.format("#%06X", this.section.getCustomColor() & 0xFFFFFF)) : Component.translatable("gui.mechtrowel.gradient.color.preset");
                graphics.setTooltipForNextFrame(tooltip, mouseX, mouseY);
            }
        }
    }
}
