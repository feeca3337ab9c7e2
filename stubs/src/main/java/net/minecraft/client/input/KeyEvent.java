// Stand-in for Minecraft's KeyEvent: only what MechTrowel calls.
package net.minecraft.client.input;

/**
 * A key press. Key codes are the USB HID usage numbers the mod uses (Enter 40, keypad Enter 88,
 * Escape 41, Backspace 42, Delete 76, Right 79, Left 80, Home 74, End 77).
 */
public record KeyEvent(int key) {
    public boolean isConfirmation() {
        return key == 40 || key == 88;
    }

    public boolean isEscape() {
        return key == 41;
    }
}
