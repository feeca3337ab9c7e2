// Stand-in for Minecraft's ClientLevel: only what MechTrowel calls.
package net.minecraft.client.multiplayer;

/**
 * The client's level. Client and server share one level, so nothing is of this type; it names a
 * parameter only.
 */
public class ClientLevel {
    private ClientLevel() {
    }
}
