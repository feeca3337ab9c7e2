// Stand-in for Minecraft's AbstractWidget: only what MechTrowel calls.
package net.minecraft.client.gui.components;

import java.time.Duration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import org.jetbrains.annotations.Nullable;

/**
 * A rectangle on a screen with a message. It takes clicks with the primary button (1) while it is
 * visible, active and under the cursor; hover is worked out each time it is drawn.
 */
public abstract class AbstractWidget implements GuiEventListener {
    private int x;
    private int y;
    public int width;
    public int height;
    private Component message;
    public boolean visible = true;
    public boolean active = true;
    protected boolean isHovered;
    private boolean focused;
    @Nullable
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** Draws the widget if visible, first noting whether the cursor is over it. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!this.visible) {
            return;
        }
        this.isHovered = mouseX >= this.x && mouseY >= this.y && mouseX < this.x + this.width && mouseY < this.y + this.height;
        extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
        // Only hovering shows the tooltip here; Minecraft also shows it while the widget has
        // keyboard focus.
        if (this.isHovered && this.tooltip != null) {
            graphics.setTooltipForNextFrame(this.tooltip.message(), mouseX, mouseY);
        }
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

    protected abstract void updateWidgetNarration(NarrationElementOutput output);

    /**
     * Adds nothing here, whereas Minecraft adds the widget's message and usage hints to the
     * narration.
     */
    protected void defaultButtonNarrationText(NarrationElementOutput output) {
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public boolean isHovered() {
        return isHovered;
    }

    public boolean isHoveredOrFocused() {
        return isHovered || focused;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    public void setTooltip(@Nullable Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /** Accepted and ignored: the tooltip shows on the first frame the widget is hovered. */
    public void setTooltipDelay(Duration delay) {
    }

    public void playDownSound(SoundManager soundManager) {
        soundManager.play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
    }

    protected boolean isValidClickButton(int button) {
        // Button 1 is the only valid one here, whereas Minecraft takes button 0, GLFW's left
        // button, so a real left click is turned down by mouseClicked, mouseReleased and
        // mouseDragged.
        return button == 1;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return this.active && this.visible
            && mouseX >= this.x && mouseY >= this.y && mouseX < this.x + this.width && mouseY < this.y + this.height;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!isValidClickButton(event.button()) || !isMouseOver(event.x(), event.y())) {
            return false;
        }
        playDownSound(Minecraft.getInstance().getSoundManager());
        onClick(event, doubleClick);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (!isValidClickButton(event.button())) {
            return false;
        }
        onRelease(event);
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (!isValidClickButton(event.button())) {
            return false;
        }
        onDrag(event, dragX, dragY);
        return true;
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {
    }

    public void onRelease(MouseButtonEvent event) {
    }

    protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
    }
}
