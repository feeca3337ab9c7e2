// Stand-in for Minecraft's KeyboardHandler: only what MechTrowel calls.
package net.minecraft.client;

/**
 * Holds the clipboard text.
 */
public class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        this.clipboard = text;
    }
}
