/*
 * A button drawn as a sunken slot with a centred label, in one of two modes fixed by the
 * constructor: a toggle that reports its new state to a Consumer<Boolean>, or a plain action
 * button that runs a Runnable. In toggle mode an 8-pixel strip on the right holds a small green or
 * red cube. The cube slides between the bottom (off) and the top (on) as animationProgress moves
 * toward the state on each render call. Handled clicks play the UI click sound before invoking the
 * callback.
 */
package com.valdetia.mechtrowel.gui.widget;

import com.valdetia.mechtrowel.gui.RenderHelper;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

public class StyledToggleButton extends AbstractWidget {
    private static final int SLOT_BG = 0xFF3C3C3C;
    private static final int BORDER_DARK = 0xFF1E1E1E;
    private static final int BORDER_LIGHT = 0xFF5A5A5A;
    private static final int TEXT_COLOR = 0xFFFFFFFF;

    
    /**
     * Width taken from the right of the widget for the indicator strip; the label area is width -
     * 8.
     */
    private static final int TOGGLE_WIDTH = 8;
    private static final int CUBE_SIZE = 4;
    private static final int ON_COLOR = 0xFF4CAF50; // Green
    private static final int OFF_COLOR = 0xFFF44336; // Red
    
    /**
     * True when built with the Consumer<Boolean> constructor, which also selects which clicks are
     * accepted.
     */
    private final boolean isToggle;
    private boolean toggled;
    private final Consumer<Boolean> onToggle;
    private final Runnable onClick;
    
    /**
     * 0 puts the cube at the bottom and 1 at the top; it only changes during rendering.
     */
    private float animationProgress = 0f;
    private final Component buttonMessage;
    
    public StyledToggleButton(int x, int y, int width, int height, Component message, 
                             boolean initialState, Consumer<Boolean> onToggle) {
        super(x, y, width, height, message);
        this.buttonMessage = message;
        this.isToggle = true;
        this.toggled = initialState;
        // Starting at the final position means a new toggle shows no slide animation.
        this.animationProgress = initialState ? 1.0f : 0.0f;
        this.onToggle = onToggle;
        this.onClick = null;

    }
    
    public StyledToggleButton(int x, int y, int width, int height, Component message, Runnable onClick) {
        super(x, y, width, height, message);
        this.buttonMessage = message;
        this.isToggle = false;
        this.toggled = false;
        this.onToggle = null;
        // Plain buttons never animate or draw the indicator, so animationProgress stays 0 here.
        this.onClick = onClick;

    }
    
    /**
     * Changes the state without sound or the onToggle callback, so the caller is not notified of
     * its own update; it does nothing on plain buttons.
     */
    public void setToggled(boolean toggled) {
        if (this.isToggle) {

            this.toggled = toggled;
        }
    }
    
    public boolean isToggled() {
        return toggled;
    }
      @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // Clicks are handled only when active, visible and over the widget's full bounds,
        // including the indicator strip.
        if (this.active && this.visible && isMouseOver(mouseX, mouseY)) {
            if (this.isToggle) {
                // Allow clicks anywhere for toggles (the whole button is the toggle)
                if (button == 1 || button == 3) {
                    // The state flips before the callback, so onToggle receives the new value.
                    this.toggled = !this.toggled;
                    Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                    if (this.onToggle != null) {
                        this.onToggle.accept(this.toggled);
                    }
                    return true;
                }
            } else {
                // Regular button click
                if (button == 1) {
                    Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(
                        SoundEvents.UI_BUTTON_CLICK, 1.0F));
                    if (this.onClick != null) {
                        this.onClick.run();
                    }
                    return true;
                }
            }
        }
        return false;
    }
    
    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
    }
    
    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        doRender(guiGraphics, mouseX, mouseY, partialTick);
    }
    
    private void doRender(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!this.visible) return;
        
        // Update animation if toggling
        if (this.isToggle) {
            // The progress moves 0.2 per render call and is clamped so it lands exactly on 0 or 1;
            // a full slide from 0 takes 5 frames.
            float targetProgress = this.toggled ? 1.0f : 0.0f;
            if (this.animationProgress != targetProgress) {
                float animSpeed = 0.2f;
                if (this.animationProgress < targetProgress) {
                    this.animationProgress = Math.min(this.animationProgress + animSpeed, targetProgress);
                } else {
                    this.animationProgress = Math.max(this.animationProgress - animSpeed, targetProgress);
                }
            }
        }
        
        // In toggle mode the slot and text exclude the indicator strip, so the label centres
        // within the left part only.
        int buttonWidth = this.isToggle ? this.width - TOGGLE_WIDTH : this.width;
        
        // Draw slot background
        guiGraphics.fill(this.getX(), this.getY(), this.getX() + buttonWidth, this.getY() + this.height, SLOT_BG);
        
        // Draw border
        renderInsetBorder(guiGraphics, this.getX(), this.getY(), buttonWidth, this.height);
        
        // Hover effect on button part
        if (this.isHovered) {
            guiGraphics.fill(this.getX() + 1, this.getY() + 1, this.getX() + buttonWidth - 1, this.getY() + this.height - 1, 0x20FFFFFF);
        }
        
        // Draw button text
        Component displayText = this.getMessage();
        int textWidth = Minecraft.getInstance().font.width(displayText);
        // Example: a 60-pixel label area with 30-pixel text puts the text 15 pixels from the left
        // edge.
        int textX = this.getX() + (buttonWidth - textWidth) / 2;
        int textY = this.getY() + (this.height - 8) / 2;
        guiGraphics.text(Minecraft.getInstance().font, displayText, textX, textY, TEXT_COLOR, false);
        
        // Draw toggle part if applicable
        if (this.isToggle) {
            int toggleX = this.getX() + buttonWidth;
            renderToggleIndicator(guiGraphics, toggleX, this.getY(), TOGGLE_WIDTH, this.height);
        }
        
        // Disabled state
        if (!this.active) {
            // The disabled shade is drawn last and covers the full width, indicator included.
            guiGraphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, 0x80000000);
        }
    }
    
    private void renderInsetBorder(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        RenderHelper.hLine(guiGraphics, x, x + width - 1, y, BORDER_DARK);
        RenderHelper.vLine(guiGraphics, x, y, y + height - 1, BORDER_DARK);
        RenderHelper.hLine(guiGraphics, x, x + width - 1, y + height - 1, BORDER_LIGHT);
        RenderHelper.vLine(guiGraphics, x + width - 1, y, y + height - 1, BORDER_LIGHT);
    }
    
    private void renderToggleIndicator(GuiGraphicsExtractor guiGraphics, int x, int y, int w, int h) {
        guiGraphics.fill(x, y, x + w, y + h, SLOT_BG);
        renderInsetBorder(guiGraphics, x, y, w, h);
        
        int cubeX = x + (w - CUBE_SIZE) / 2;
        int topY = y + 2;
        int bottomY = y + h - CUBE_SIZE - 2;
        // Example: with height 20, topY is y + 2 and bottomY is y + 14, so progress 0.5 puts the
        // cube at y + 8.
        int cubeY = (int)(bottomY - (bottomY - topY) * this.animationProgress);
        
        renderCube(guiGraphics, cubeX, cubeY);
    }
    
    private void renderCube(GuiGraphicsExtractor guiGraphics, int x, int y) {
        int color = this.toggled ? ON_COLOR : OFF_COLOR;
        
        if (this.isHovered) {
            // The glow is a translucent one-pixel frame around the cube in the colour of the
            // current state.
            int glowColor = this.toggled ? 0x3300FF00 : 0x33FF0000;
            guiGraphics.fill(x - 1, y - 1, x + CUBE_SIZE + 1, y + CUBE_SIZE + 1, glowColor);
        }
        
        guiGraphics.fill(x, y, x + CUBE_SIZE, y + CUBE_SIZE, color);
        // A faint light line on the cube's top and left edges gives a raised look.
        RenderHelper.hLine(guiGraphics, x, x + CUBE_SIZE - 1, y, 0x33FFFFFF);
        RenderHelper.vLine(guiGraphics, x, y, y + CUBE_SIZE - 1, 0x33FFFFFF);
    }
}
