// Stand-in for Minecraft's EditBox: only what MechTrowel calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * A one-line text field. While visible and focused it takes typed characters and the editing keys
 * (HID codes: Backspace 42, Delete 76, Left 80, Right 79, Home 74, End 77). Typed text replaces the
 * selection between the cursor and the highlight position and is cut at the maximum length; the
 * responder hears every change of value.
 */
public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 42;
    private static final int KEY_DELETE = 76;
    private static final int KEY_RIGHT = 79;
    private static final int KEY_LEFT = 80;
    private static final int KEY_HOME = 74;
    private static final int KEY_END = 77;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    @Nullable
    private Consumer<String> responder;
    @Nullable
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (this.value.length() > maxLength) {
            this.value = this.value.substring(0, maxLength);
            onValueChange(this.value);
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        this.value = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
        setCursorPosition(this.value.length());
        setHighlightPos(this.cursorPos);
        onValueChange(this.value);
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setCursorPosition(int pos) {
        this.cursorPos = Math.max(0, Math.min(this.value.length(), pos));
    }

    public void setHighlightPos(int pos) {
        this.highlightPos = Math.max(0, Math.min(this.value.length(), pos));
    }

    private void onValueChange(String text) {
        if (this.responder != null) {
            this.responder.accept(text);
        }
    }

    private boolean canConsumeInput() {
        // There is no editable flag here, unlike the game's EditBox, so a visible, focused box
        // always takes input.
        return this.visible && isFocused();
    }

    private void insertText(String text) {
        int start = Math.min(this.cursorPos, this.highlightPos);
        int end = Math.max(this.cursorPos, this.highlightPos);
        int room = this.maxLength - this.value.length() + (end - start);
        if (room <= 0) {
            return;
        }
        String inserted = text.length() > room ? text.substring(0, room) : text;
        this.value = new StringBuilder(this.value).replace(start, end, inserted).toString();
        setCursorPosition(start + inserted.length());
        setHighlightPos(this.cursorPos);
        onValueChange(this.value);
    }

    /** Deletes the selection, or else the characters from the cursor by the given offset. */
    private void deleteChars(int offset) {
        if (this.value.isEmpty()) {
            return;
        }
        int start;
        int end;
        if (this.highlightPos != this.cursorPos) {
            start = Math.min(this.cursorPos, this.highlightPos);
            end = Math.max(this.cursorPos, this.highlightPos);
        } else {
            int other = Math.max(0, Math.min(this.value.length(), this.cursorPos + offset));
            start = Math.min(this.cursorPos, other);
            end = Math.max(this.cursorPos, other);
        }
        if (start == end) {
            return;
        }
        this.value = new StringBuilder(this.value).delete(start, end).toString();
        setCursorPosition(start);
        setHighlightPos(start);
        onValueChange(this.value);
    }

    private void moveCursorTo(int pos) {
        setCursorPosition(pos);
        setHighlightPos(this.cursorPos);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        // Only these six keys act: there is no Shift selection, no word jumps and no clipboard
        // shortcuts as in the game's EditBox, and every cursor move collapses the selection.
        switch (event.key()) {
            case KEY_BACKSPACE -> deleteChars(-1);
            case KEY_DELETE -> deleteChars(1);
            case KEY_LEFT -> moveCursorTo(this.cursorPos - 1);
            case KEY_RIGHT -> moveCursorTo(this.cursorPos + 1);
            case KEY_HOME -> moveCursorTo(0);
            case KEY_END -> moveCursorTo(this.value.length());
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        int c = event.codepoint();
        // Control characters, DEL and the section sign are not text.
        if (c < ' ' || c == 127 || c == 167) {
            return false;
        }
        insertText(Character.toString(c));
        return true;
    }

    /** A click puts the cursor at the character under the pointer. */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        int offset = (int) event.x() - (getX() + 4);
        // Measures from the start of the value and ignores the scroll offset that the game's
        // EditBox applies to text longer than the box.
        moveCursorTo(this.font.plainSubstrByWidth(this.value, Math.max(0, offset)).length());
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draws only the text, with no border, cursor or selection highlight, and does not clip
        // the value to the box width as the game's EditBox does.
        int textY = getY() + (this.height - 8) / 2;
        if (this.value.isEmpty() && this.hint != null && !isFocused()) {
            graphics.text(this.font, this.hint, getX() + 4, textY, 0xFF808080, true);
        } else {
            graphics.text(this.font, this.value, getX() + 4, textY, 0xFFE0E0E0, true);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
