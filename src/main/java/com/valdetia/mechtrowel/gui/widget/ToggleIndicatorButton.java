package com.valdetia.mechtrowel.gui.widget;

import com.valdetia.mechtrowel.gui.RenderHelper;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Custom button widget that combines a Vanilla button with a right-hand toggle indicator section.
 * The button part uses Vanilla sprites, while on the right side there's a narrow dark track
 * (hard edges) containing a cube element that indicates the toggle state:
 * at the top = "on" (green), at the bottom = "off" (red).
 */
public class ToggleIndicatorButton extends AbstractWidget {
    
    // Right section specifications: clean and minimalistic for settings rows
    private static final int INDICATOR_WIDTH = 6;
    /**
     * Unused by the drawing code, which centers the cube by CUBE_SIZE alone.
     */
    private static final int INDICATOR_PADDING = 1;
    /**
     * With INDICATOR_WIDTH 6 the cube sits at x + 1, leaving one pixel each side, where the border
     * is drawn.
     */
    private static final int CUBE_SIZE = 4;
    
    // Colors
    private static final int ON_COLOR = 0xFF4CAF50;  // Green for "on" state
    private static final int OFF_COLOR = 0xFFF44336; // Red for "off" state
    private static final int TRACK_BG = 0xFF2D2D2D;   // Dark grey track background
    private static final int TRACK_BORDER = 0xFF1A1A1A; // Darker grey border
    
    private boolean toggled;
    private final Consumer<Boolean> onToggle;
    private float animationProgress = 0.0f; // 0.0 = down (off), 1.0 = up (on)
    /**
     * Left section width only; the indicator is drawn from getX() plus this value.
     */
    private final int buttonWidth; // Store the actual button width for separate positioning
    
    private final Component buttonMessage;
    
    public ToggleIndicatorButton(int x, int y, int width, int height, Component message, 
                                 boolean initiallyToggled, Consumer<Boolean> onToggle) {
        // The widget width includes the indicator, so isMouseOver and the disabled overlay cover
        // both sections; width 100 gives a 106-pixel widget.
        super(x, y, width + INDICATOR_WIDTH, height, message);
        this.buttonMessage = message;
        this.buttonWidth = width; // Store the button width
        this.toggled = initiallyToggled;
        // Start at the resting position so the cube does not slide in when the widget first
        // appears.
        this.animationProgress = initiallyToggled ? 1.0f : 0.0f;
        this.onToggle = onToggle;
    }
    
    /**
     * Sets the toggle state programmatically without triggering the callback.
     */
    public void setToggled(boolean toggled) {
        // animationProgress is left unchanged, so the cube slides to the new position over the
        // next frames.
        this.toggled = toggled;
    }
    
    /**
     * Gets the current toggle state.
     */
    public boolean isToggled() {
        return toggled;
    }
    
    /**
     * Gets the button section width (excluding indicator).
     */
    public int getButtonWidth() {
        return buttonWidth;
    }
    
    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        
        if (this.active && this.visible && this.isMouseOver(mouseX, mouseY)) {
            // Left click (button 0) is not handled and returns false, so this widget does not
            // consume it.
            if (button == 1 || button == 3) { // Only react to right-click or mouse button 3
                // Flip before the callback so the listener receives the new state.
                this.toggled = !this.toggled;
                // Play standard UI click sound
                net.minecraft.client.Minecraft.getInstance().getSoundManager().play(
                    net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                        net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f));
                if (onToggle != null) {
                    onToggle.accept(this.toggled);
                }
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected void updateWidgetNarration(net.minecraft.client.gui.narration.NarrationElementOutput narrationElementOutput) {
        // Optional: add narration for screen readers
    }
    
    @Override
    public void extractWidgetRenderState(net.minecraft.client.gui.GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        doRender(guiGraphics, mouseX, mouseY, partialTick);
    }
    
    private void doRender(net.minecraft.client.gui.GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!this.visible) return;
        
        // Update animation progress (smooth transition from down to up)
        float targetProgress = this.toggled ? 1.0f : 0.0f;
        // Exact float comparison is reliable because the min/max clamps below land exactly on the
        // target.
        if (this.animationProgress != targetProgress) {
            // Advances per rendered frame, not per tick: 0.2 means five frames for a full move, so
            // it finishes sooner at higher frame rates.
            float animSpeed = 0.2f; // Animation speed (progress per frame)
            if (this.animationProgress < targetProgress) {
                this.animationProgress = Math.min(this.animationProgress + animSpeed, targetProgress);
            } else {
                this.animationProgress = Math.max(this.animationProgress - animSpeed, targetProgress);
            }
        }
        
        // Render the vanilla button part (left section)
        renderVanillaButton(guiGraphics, mouseX, mouseY, partialTick);
        
        // Render the right-hand toggle indicator section (adjacent)
        renderToggleIndicator(guiGraphics, this.getX() + this.buttonWidth, this.getY(), INDICATOR_WIDTH, this.height);
        
        // Render disabled overlay if not active
        if (!this.active) {
            // Uses this.width, so the half-transparent black overlay also covers the indicator.
            guiGraphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, 0x80000000);
        }
    }
    
    /**
     * Renders the Vanilla button using Vanilla sprites.
     */
    private void renderVanillaButton(net.minecraft.client.gui.GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        
        // Get the appropriate texture based on state
        Identifier buttonTexture;
        // Not a pixel offset; 0, 1 and 2 only select the disabled, normal or hovered sprite below.
        int yOffset;
        if (!this.active) {
            yOffset = 0; // disabled
        } else if (this.isHovered) {
            yOffset = 2; // hovered
        } else {
            yOffset = 1; // normal
        }
        
        // Use vanilla button sprites
        switch (yOffset) {
            case 0 -> buttonTexture = Identifier.withDefaultNamespace("widget/button_disabled"); // disabled
            case 1 -> buttonTexture = Identifier.withDefaultNamespace("widget/button"); // normal
            case 2 -> buttonTexture = Identifier.withDefaultNamespace("widget/button_highlighted"); // hovered
            default -> buttonTexture = Identifier.withDefaultNamespace("widget/button");
        }
        
        // Render vanilla button background (only the button section width)
        guiGraphics.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, buttonTexture, this.getX(), this.getY(), this.buttonWidth, this.height);
        
        // Render button text
        Component displayText = this.getMessage();
        int textColor = this.active ? 0xFFFFFFFF : 0xFFA0A0A0;
        guiGraphics.centeredText(minecraft.font, displayText, 
                              this.getX() + this.buttonWidth / 2, 
                              this.getY() + (this.height - 8) / 2, 
                              textColor);
    }
    
    /**
     * Renders the right-hand toggle indicator section - clean and minimalistic.
     */
    private void renderToggleIndicator(net.minecraft.client.gui.GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        // Track background - no outer shadows, no Z-offset
        guiGraphics.fill(x, y, x + width, y + height, TRACK_BG);
        
        // Simple border (hard edge) - just the outline
        guiGraphics.fill(x, y, x + 1, y + height, TRACK_BORDER); // Left
        guiGraphics.fill(x, y, x + width, y + 1, TRACK_BORDER); // Top
        guiGraphics.fill(x, y + height - 1, x + width, y + height, TRACK_BORDER); // Bottom
        guiGraphics.fill(x + width - 1, y, x + width, y + height, TRACK_BORDER); // Right
        
        // Subtle inner highlight (top edge) for depth without shadows
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 2, 0xFF3A3A3A); // Slightly lighter top edge
        
        // Calculate cube position based on animation progress
        // Center horizontally
        int cubeX = x + (width - CUBE_SIZE) / 2;
        
        // Vertical position: animate between bottom (off) and top (on)
        int trackTop = y + 2;
        // The cube keeps 2 pixels from the top and bottom edges. For y = 0, height 20: trackTop 2,
        // trackBottom 14, and progress 0.5 gives cubeY 14 - 12 * 0.5 = 8.
        int trackBottom = y + height - CUBE_SIZE - 2;
        // Progress 1 puts the cube at the top (on), 0 at the bottom; the int cast truncates
        // fractional positions.
        int cubeY = (int) (trackBottom - (trackBottom - trackTop) * this.animationProgress);
        
        // Render the cube (simple, no shadows, no Z-offset)
        renderCube(guiGraphics, cubeX, cubeY);
    }
    
    /**
     * Renders the cube - clean and minimalistic.
     */
    private void renderCube(net.minecraft.client.gui.GuiGraphicsExtractor guiGraphics, int x, int y) {
        // Cube color based on state
        int cubeColor = this.toggled ? ON_COLOR : OFF_COLOR;
        
        // Subtle highlight on hover (no shadows)
        if (this.isHovered) {
            // Colors follow toggled, not the animation, so the cube shows its new color at once
            // while still sliding. The glow reaches one pixel past each cube edge.
            int highlightColor = this.toggled ? 0x3300FF00 : 0x33FF0000;
            guiGraphics.fill(x - 1, y - 1, x + CUBE_SIZE + 1, y + CUBE_SIZE + 1, highlightColor);
        }
        
        // Simple cube (hyperrectangle) - no Z-offset
        guiGraphics.fill(x, y, x + CUBE_SIZE, y + CUBE_SIZE, cubeColor);
        
        // Simple edge highlights (top-left) - minimal
        RenderHelper.hLine(guiGraphics, x, x + CUBE_SIZE - 1, y, 0x44FFFFFF); // Top highlight
        RenderHelper.vLine(guiGraphics, x, y, y + CUBE_SIZE - 1, 0x44FFFFFF); // Left highlight
    }
}
