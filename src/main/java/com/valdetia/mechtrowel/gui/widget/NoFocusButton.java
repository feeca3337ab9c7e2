/*
 * Button that refuses focus and is built through its own Builder. noFocusBuilder starts a builder
 * with the label and action, bounds and tooltip are optional, and build makes the button and sets
 * its tooltip.
 */
package com.valdetia.mechtrowel.gui.widget;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/**
 * A button that never keeps keyboard focus, so after a click the screen's keys (Enter, Escape)
 * are not routed to it.
 */
public class NoFocusButton extends Button {

    /**
     * Private, so the builder is the only way to make one.
     */
    private NoFocusButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
    }

    public static Builder noFocusBuilder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /**
     * Every request, even setFocused(true), stores false, so the button never holds focus.
     */
    @Override
    public void setFocused(boolean focused) {
        super.setFocused(false);
    }

    /**
     * Until bounds is called a button is placed at 0, 0 with size 150 by 20 and has no tooltip.
     */
    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private Tooltip tooltip;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder tooltip(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public NoFocusButton build() {
            NoFocusButton button = new NoFocusButton(x, y, width, height, message, onPress);
            // Passes null when tooltip was never called, which leaves the button without one.
            button.setTooltip(tooltip);
            return button;
        }
    }
}
