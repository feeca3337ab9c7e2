/*
 * Shows a percentage as a fixed 22 by 10 pixel filled bar with its number on top. The user changes
 * the value by scrolling in steps of 5, or by typing into an EditBox that replaces the bar while
 * editing. User edits keep the value in 1..100 and report it through onPercentageChanged, while
 * setPercentage accepts 0..100 and reports nothing. Button 3 toggles a lock that blocks scrolling
 * and typing and is reported through the optional onLockToggled. Typing reaches the edit box only
 * through keyPressed and charTyped, where Enter commits and Escape discards.
 */
package com.valdetia.mechtrowel.gui.widget;

import com.valdetia.mechtrowel.gui.PaletteTooltipText;
import com.valdetia.mechtrowel.gui.RenderHelper;

import java.time.Duration;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * The value, the lock flag and the edit mode are the widget's only state; the edit box text
 * mirrors percentage whenever it is not being edited.
 */
public class InteractivePercentageBar
extends AbstractWidget {
    private static final int WIDTH = 22;
    private static final int HEIGHT = 10;
    private static final int TRACK_DARK = -14013910;
    private static final int TRACK_SHADOW = -15066598;
    private static final int TRACK_MAIN = -11908534;
    private static final int FILL_HIGHLIGHT = 1157627903;
    private static final int FILL_SHADOW = 1140850688;
    private static final int TEXT_COLOR = -1;
    private static final int TEXT_SHADOW = -16777216;
    private static final int HOVER_OVERLAY = 587202559;
    private static final int BAR_COLOR_LOCKED = -5614081;
    /**
     * Starts at 0, which draws an empty track; only setPercentage can set 0 again, because
     * scrolling and typing clamp to at least 1.
     */
    private int percentage = 0;
    /**
     * While true, button 1 no longer opens text input and scrolling is ignored, but button 3 can
     * still clear it.
     */
    private boolean locked = false;
    private boolean isTextInputMode = false;
    private final Consumer<Integer> onPercentageChanged;
    /**
     * Null when the five-argument constructor is used, so every call is guarded.
     */
    private final Consumer<Boolean> onLockToggled;
    /**
     * Created once and reused; it is kept at the bar's position and hidden unless text input mode
     * is on.
     */
    private EditBox textInput;
    private final Screen parentScreen;

    public InteractivePercentageBar(int x, int y, int width, Screen parentScreen, Consumer<Integer> onPercentageChanged) {
        this(x, y, width, parentScreen, onPercentageChanged, null);
    }

    public InteractivePercentageBar(int x, int y, int width, Screen parentScreen, Consumer<Integer> onPercentageChanged, Consumer<Boolean> onLockToggled) {
        super(x, y, WIDTH, HEIGHT, Component.empty());
        this.onPercentageChanged = onPercentageChanged;
        this.onLockToggled = onLockToggled;
        this.parentScreen = parentScreen;
        // The edit box covers exactly the bar's area, and three characters are enough to hold 100.
        this.textInput = new EditBox(Minecraft.getInstance().font, x, y, WIDTH, HEIGHT, Component.empty());
        this.textInput.setMaxLength(3);
        this.textInput.setValue("0");
        this.textInput.setVisible(false);
        this.visible = true;
    }

    /**
     * Values are clamped to 0..100 and no callback fires. While the user is typing, the edit box
     * text is left alone so an outside update does not overwrite the input; startTextInput reloads
     * it anyway.
     */
    public void setPercentage(int percentage) {
        this.percentage = Mth.clamp(percentage, 0, 100);
        if (!this.isTextInputMode) {
            this.textInput.setValue(String.valueOf(this.percentage));
        }
    }

    public int getPercentage() {
        return this.percentage;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!this.visible) {
            return;
        }
        // In text input mode only the edit box is drawn, so the bar, tooltip and number are hidden
        // while typing.
        if (this.isTextInputMode) {
            this.textInput.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
        } else {
            guiGraphics.fill(this.getX(), this.getY(), this.getX() + WIDTH, this.getY() + HEIGHT, TRACK_DARK);
            RenderHelper.hLine(guiGraphics, this.getX() + 1, this.getX() + WIDTH - 2, this.getY() + 1, TRACK_SHADOW);
            RenderHelper.vLine(guiGraphics, this.getX() + 1, this.getY() + 1, this.getY() + HEIGHT - 2, TRACK_SHADOW);
            guiGraphics.fill(this.getX() + 2, this.getY() + 2, this.getX() + WIDTH - 1, this.getY() + HEIGHT - 1, TRACK_MAIN);
            if (this.percentage > 0) {
                // The inner track is 18 pixels wide; any non-zero value shows at least one pixel
                int fillWidth = Math.max(1, 18 * this.percentage / 100);
                int barColor;
                // Locked bars use one fixed colour; unlocked bars take their colour from the
                // value.
                if (this.locked) {
                    barColor = BAR_COLOR_LOCKED;
                } else {
                    barColor = this.calculateGradientColor(this.percentage);
                }
                // The fill starts at x + 2; a value of 50 gives 18 * 50 / 100 = 9 pixels, and 3
                // gives 54 / 100 = 0, which the max raises to 1.
                guiGraphics.fill(this.getX() + 2, this.getY() + 2, this.getX() + 2 + fillWidth, this.getY() + HEIGHT - 1, barColor);
                RenderHelper.hLine(guiGraphics, this.getX() + 2, this.getX() + 1 + fillWidth, this.getY() + 2, FILL_HIGHLIGHT);
                RenderHelper.hLine(guiGraphics, this.getX() + 2, this.getX() + 1 + fillWidth, this.getY() + HEIGHT - 2, FILL_SHADOW);
                // A one-pixel highlight marks the end of a partial fill; it is skipped at 100,
                // where the bar is full, and when the fill is only one pixel wide.
                if (fillWidth > 1 && this.percentage < 100) {
                    RenderHelper.vLine(guiGraphics, this.getX() + 1 + fillWidth, this.getY() + 2, this.getY() + HEIGHT - 2, FILL_HIGHLIGHT);
                }
            }
            // Locked bars also get tinted left and right edge columns, drawn over the fill.
            if (this.locked) {
                guiGraphics.fill(this.getX(), this.getY(), this.getX() + 1, this.getY() + HEIGHT, -2002102785);
                guiGraphics.fill(this.getX() + WIDTH - 1, this.getY(), this.getX() + WIDTH, this.getY() + HEIGHT, -2002102785);
            }
            // The tooltip is rebuilt on every hovered frame so its text follows the current value
            // and lock state.
            if (this.isHovered()) {
                guiGraphics.fill(this.getX(), this.getY(), this.getX() + WIDTH, this.getY() + HEIGHT, HOVER_OVERLAY);
                this.setTooltip(Tooltip.create(PaletteTooltipText.percentage(this.percentage, this.locked)));
                this.setTooltipDelay(Duration.ofMillis(800L));
            }
            String percentText = String.valueOf(this.percentage);
            // Centred on the 22-pixel width: an 11-pixel-wide string starts at x + 5. The shadow
            // is drawn one pixel down and right first, so the main text lands on top of it.
            int textX = this.getX() + (WIDTH - Minecraft.getInstance().font.width(percentText)) / 2;
            int textY = this.getY() + 1;
            guiGraphics.text(Minecraft.getInstance().font, percentText, textX + 1, textY + 1, TEXT_SHADOW, false);
            guiGraphics.text(Minecraft.getInstance().font, percentText, textX, textY, TEXT_COLOR, false);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        if (!this.visible || !this.active) {
            return false;
        }
        // Button 1 opens text input only when unlocked; button 3 toggles the lock even while
        // locked and notifies the listener if one was given.
        if (this.isMouseOver(mouseX, mouseY)) {
            if (button == 1 && !this.locked) {
                this.startTextInput();
                return true;
            }
            if (button == 3) {
                this.locked = !this.locked;
                if (this.onLockToggled != null) {
                    this.onLockToggled.accept(this.locked);
                }
                return true;
            }
        }
        // Clicks not handled above, including those outside the bar, go to the edit box while it
        // is active.
        if (this.isTextInputMode) {
            return this.textInput.mouseClicked(event, doubleClick);
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (this.isTextInputMode) {
            return this.textInput.mouseDragged(event, dragX, dragY);
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // A locked, hidden or inactive bar passes scrolling on.
        if (!this.visible || !this.active || this.locked) {
            return false;
        }
        if (this.isMouseOver(mouseX, mouseY) && !this.isTextInputMode) {
            int amount = 5;
            // Only the scroll direction counts: any positive delta adds 5, any negative one
            // subtracts 5 and a zero delta changes nothing. The result is clamped to 1..100, so
            // scrolling down from 3 gives 1 and scrolling up from 0 gives 5.
            int change = (int)Math.signum(deltaY) * amount;
            int newValue = Mth.clamp(this.percentage + change, 1, 100);
            // At a limit the value stays the same and the callback is skipped, but the scroll is
            // still consumed.
            if (newValue != this.percentage) {
                this.percentage = newValue;
                this.onPercentageChanged.accept(this.percentage);
            }
            return true;
        }
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        if (this.isTextInputMode) {
            // Confirm and Escape are caught before the key reaches the edit box; outside text
            // input mode no key is handled.
            if (event.isConfirmation()) {
                this.finishTextInput();
                return true;
            }
            if (event.isEscape()) {
                this.cancelTextInput();
                return true;
            }
            return this.textInput.keyPressed(event);
        }
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        if (this.isTextInputMode) {
            return this.textInput.charTyped(event);
        }
        return false;
    }

    // Fades from red through yellow to green as the percentage rises
    private int calculateGradientColor(int percentage) {
        // Red stays full while green rises over the first half, then green stays full while red
        // falls: 25 gives red 255 and green 127, 50 gives both 255, and 75 gives red 127 and green
        // 255. Blue is always 0 and alpha is always opaque.
        float ratio = (float)percentage / 100.0f;
        int red;
        int green;
        if (ratio <= 0.5f) {
            red = 255;
            green = (int)(255.0f * (ratio * 2.0f));
        } else {
            green = 255;
            red = (int)(255.0f * (2.0f - ratio * 2.0f));
        }
        return 0xFF000000 | red << 16 | green << 8;
    }

    /**
     * Loads the current value, moves and sizes the edit box onto the bar, and puts the highlight
     * anchor at 0 with the cursor after the last digit.
     */
    private void startTextInput() {
        this.isTextInputMode = true;
        this.textInput.setValue(String.valueOf(this.percentage));
        this.textInput.setVisible(true);
        this.textInput.setFocused(true);
        this.textInput.setPosition(this.getX(), this.getY());
        this.textInput.setSize(WIDTH, HEIGHT);
        this.textInput.setHighlightPos(0);
        this.textInput.setCursorPosition(this.textInput.getValue().length());
    }

    private void finishTextInput() {
        int newValue;
        try {
            // Input is parsed and clamped to 1..100: with at most three characters, 999 becomes
            // 100 and 0 or -5 become 1. Empty or non-numeric text throws, and the catch only
            // restores the current value.
            newValue = Integer.parseInt(this.textInput.getValue());
            newValue = Mth.clamp(newValue, 1, 100);
            if (newValue != this.percentage) {
                this.percentage = newValue;
                this.onPercentageChanged.accept(this.percentage);
                this.textInput.setValue(String.valueOf(this.percentage));
            }
        }
        catch (NumberFormatException e) {
            this.textInput.setValue(String.valueOf(this.percentage));
        }
        // Both outcomes leave text input mode afterwards.
        this.cancelTextInput();
    }

    /**
     * Leaves the typed text as it is; startTextInput reloads the value before the next edit.
     */
    private void cancelTextInput() {
        this.isTextInputMode = false;
        this.textInput.setVisible(false);
        this.textInput.setFocused(false);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (this.textInput != null) {
            // The edit box is only shown when the bar is visible and editing is under way.
            this.textInput.setVisible(visible && this.isTextInputMode);
        }
    }

    @Override
    public void setY(int y) {
        // Moving the bar moves the edit box with it, so an open editor stays over the bar.
        super.setY(y);
        if (this.textInput != null) {
            this.textInput.setY(y);
        }
    }

    @Override
    public void setX(int x) {
        super.setX(x);
        if (this.textInput != null) {
            this.textInput.setX(x);
        }
    }

    public boolean isInTextInputMode() {
        return this.isTextInputMode;
    }

    @Override
    public int getWidth() {
        // Always reports the fixed WIDTH, matching the size passed to the superclass.
        return WIDTH;
    }
}
