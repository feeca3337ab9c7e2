// Stand-in for Minecraft's MouseButtonEvent: only what MechTrowel calls.
package net.minecraft.client.input;

/**
 * A mouse press or release at GUI coordinates. Buttons follow the mod's numbering: 1 is the
 * primary button, 3 the secondary, 2 the middle one.
 */
public record MouseButtonEvent(double x, double y, int button) {
}
