// Stand-in for Minecraft's NarrationElementOutput: only what MechTrowel calls.
package net.minecraft.client.gui.narration;

/**
 * Receives a widget's narration; there is no narrator, so it takes nothing.
 */
public interface NarrationElementOutput {
}
