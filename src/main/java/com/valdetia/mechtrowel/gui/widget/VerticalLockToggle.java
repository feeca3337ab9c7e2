package com.valdetia.mechtrowel.gui.widget;

import com.valdetia.mechtrowel.gui.PaletteTooltipText;
import com.valdetia.mechtrowel.gui.RenderHelper;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/**
 * Vertical toggle widget for locking/unlocking component upgrades.
 * When pushed down (locked) - red color, when up (unlocked) - green color.
 */
public class VerticalLockToggle extends AbstractWidget {
    // Track specifications: narrow vertical rail
    private static final int TRACK_WIDTH = 6; // Width (narrow vertical)
    /**
     * With CUBE_SIZE 4 and 2-pixel margins, the cube travels between y + 2 and y + 6, four pixels
     * in all.
     */
    private static final int TRACK_HEIGHT = 12; // Height
    private static final int CUBE_SIZE = 4; // Cube size (fits within track)
    
    // High-contrast colors for clear visual state
    private static final int SLOT_BG = 0xFF3C3C3C; // Dark slot background
    private static final int BORDER_DARK = 0xFF1E1E1E; // Darker border for inset effect
    private static final int BORDER_LIGHT = 0xFF5A5A5A; // Lighter border for inset effect
    private static final int ON_COLOR = 0xFF4CAF50;  // Green for "on" state
    private static final int OFF_COLOR = 0xFFF44336; // Red for "off" state
    
    private boolean locked;
    private final OnLockToggle onToggle;
    private float animationProgress = 0.0f;
    /**
     * While set, further clicks are swallowed, the hover glow is hidden and a light overlay is
     * drawn. Cleared by the queued task in toggle or by setLocked.
     */
    private boolean isProcessingClick = false;
    /**
     * Makes only the first setLocked call snap the cube into place; later changes animate.
     */
    private boolean hasBeenInitialized = false;
    
    public VerticalLockToggle(int x, int y, boolean initialLocked, OnLockToggle onToggle) {
        super(x, y, TRACK_WIDTH, TRACK_HEIGHT, Component.empty());
        this.locked = initialLocked;
        this.animationProgress = initialLocked ? 1.0f : 0.0f;
        this.onToggle = onToggle;
        refreshTooltip();
    }
    
    private void toggle() {
        if (this.isProcessingClick) return;
        this.isProcessingClick = true;
        
        // Calculate the new locked state
        boolean newLocked = !this.locked;
        
        // Play standard UI click sound
        net.minecraft.client.Minecraft.getInstance().getSoundManager().play(
            net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f));
        
        // Notify the listener before applying the new state
        if (onToggle != null) {
            // this.locked still holds the old value here, so isLocked() inside the listener
            // returns the previous state. A setLocked call from the listener also clears
            // isProcessingClick early.
            onToggle.onToggle(newLocked);
        }
        
        // Optimistically apply the new state
        this.locked = newLocked;
        refreshTooltip();
        
        // Reset click processing flag on next frame to prevent rapid clicks
        net.minecraft.client.Minecraft.getInstance().execute(() -> {
            this.isProcessingClick = false;
        });
    }

    public void setLocked(boolean locked) {
        if (!hasBeenInitialized) {
            // First time setting state - apply without animation
            this.locked = locked;
            this.animationProgress = locked ? 1.0f : 0.0f;
            this.hasBeenInitialized = true;
        } else if (this.locked != locked) {
            // New state - update and animate
            this.locked = locked;
            // Animation will happen automatically in doRender
        }
        // If the state matches the current one, nothing changes
        
        // Always refresh tooltip and reset processing flag
        refreshTooltip();
        // Any external set, even one with an unchanged value, ends the click guard.
        this.isProcessingClick = false;
    }
    
    public boolean isLocked() {
        return locked;
    }
    
    @Override
    public void extractWidgetRenderState(net.minecraft.client.gui.GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        doRender(guiGraphics, mouseX, mouseY, partialTick);
    }
    
    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
        // No button check: any mouse button toggles. The click is consumed even when ignored
        // during processing.
        if (this.active && this.visible && this.isMouseOver(event.x(), event.y())) {
            // Toggle unless a previous click is still being processed
            if (!this.isProcessingClick) {
                this.toggle();
            }
            return true;
        }
        return false;
    }
    
    @Override
    protected void updateWidgetNarration(net.minecraft.client.gui.narration.NarrationElementOutput narrationElementOutput) {
        // Optional: add narration for screen readers
    }
    
    private void doRender(net.minecraft.client.gui.GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!this.visible) return;
        
        // Update animation progress
        float targetProgress = this.locked ? 1.0f : 0.0f;
        if (this.animationProgress != targetProgress) {
            // 0.15 per frame = ~7 frames to complete
            float animSpeed = 0.15f;
            if (this.animationProgress < targetProgress) {
                this.animationProgress = Math.min(this.animationProgress + animSpeed, targetProgress);
            } else {
                this.animationProgress = Math.max(this.animationProgress - animSpeed, targetProgress);
            }
        }
        
        // Draw inset slot-like background (dark with 3D border)
        guiGraphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, SLOT_BG);
        renderInsetBorder(guiGraphics, this.getX(), this.getY(), this.width, this.height);
        
        // Calculate cube position based on animation progress
        // Center horizontally
        int cubeX = this.getX() + (this.width - CUBE_SIZE) / 2;
        
        // Vertical position: animate between top (unlocked = on) and bottom (locked = off)
        int trackTop = this.getY() + 2;
        int trackBottom = this.getY() + this.height - CUBE_SIZE - 2;
        // Opposite direction to ToggleIndicatorButton: progress 1 (locked) is the bottom. For y =
        // 0: top 2, bottom 6, and progress 0.5 gives cubeY 4.
        int cubeY = (int) (trackTop + (trackBottom - trackTop) * this.animationProgress);
        
        // Render the cube (simple, with subtle glow on hover)
        renderCube(guiGraphics, cubeX, cubeY);
        
        // Light overlay while a click is being processed
        if (isProcessingClick) {
            guiGraphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, 0x20FFFFFF);
        }
    }
    
    /**
     * Renders simple 1px inset border for "slot channel" appearance.
     * Minimal, no glow, theme-friendly.
     */
    private void renderInsetBorder(net.minecraft.client.gui.GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        // Simple 1px inset border for "slot channel" look (no glow)
        // Top and left (dark) - inset effect
        RenderHelper.hLine(guiGraphics, x, x + width - 1, y, BORDER_DARK); // Top
        // Dark top and left, light bottom and right, drawn over the slot fill so the channel reads
        // as sunken.
        RenderHelper.vLine(guiGraphics, x, y, y + height - 1, BORDER_DARK); // Left
        
        // Bottom and right (light) - inset effect
        RenderHelper.hLine(guiGraphics, x, x + width - 1, y + height - 1, BORDER_LIGHT); // Bottom
        RenderHelper.vLine(guiGraphics, x + width - 1, y, y + height - 1, BORDER_LIGHT); // Right
    }
    
    /**
     * Renders the cube - simple and minimalistic.
     */
    private void renderCube(net.minecraft.client.gui.GuiGraphicsExtractor guiGraphics, int x, int y) {
        // Cube color based on state (top=green, bottom=red)
        // locked = red, unlocked = green
        int cubeColor = this.locked ? OFF_COLOR : ON_COLOR;
        
        // Subtle highlight on hover (no shadows)
        if (this.isHovered && !this.isProcessingClick) {
            int highlightColor = this.locked ? 0x33FF0000 : 0x3300FF00;
            guiGraphics.fill(x - 1, y - 1, x + CUBE_SIZE + 1, y + CUBE_SIZE + 1, highlightColor);
        }
        
        // Simple cube (hyperrectangle) - no 3D effect
        guiGraphics.fill(x, y, x + CUBE_SIZE, y + CUBE_SIZE, cubeColor);
        
        // Simple edge highlights (top-left) - minimal white tint
        RenderHelper.hLine(guiGraphics, x, x + CUBE_SIZE - 1, y, 0x33FFFFFF); // Top highlight
        RenderHelper.vLine(guiGraphics, x, y, y + CUBE_SIZE - 1, 0x33FFFFFF); // Left highlight
    }
    
    /**
     * The constructor passes an empty message; this override derives the text from locked on every
     * call.
     */
    @Override
    public Component getMessage() {
        // Message depends on locked state: enabled = unlocked
        return Component.translatable(locked ? "gui.mechtrowel.block.disabled" : "gui.mechtrowel.block.enabled");
    }

    private void refreshTooltip() {
        // Tooltip reflects the current locked state
        setTooltip(Tooltip.create(PaletteTooltipText.enabled(!locked)));
    }
    
    /**
     * Receives the new locked value before the widget applies it.
     */
    public interface OnLockToggle {
        void onToggle(boolean locked);
    }
    
}
