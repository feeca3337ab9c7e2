// Stand-in for Minecraft's CharacterEvent: only what MechTrowel calls.
package net.minecraft.client.input;

/**
 * One typed character, as a Unicode code point.
 */
public record CharacterEvent(int codepoint) {
}
