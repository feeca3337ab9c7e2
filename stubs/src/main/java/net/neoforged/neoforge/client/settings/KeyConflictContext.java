// Stand-in for NeoForge's KeyConflictContext: only what MechTrowel calls.
package net.neoforged.neoforge.client.settings;

/** When a key mapping is active: IN_GAME means while no screen is open. */
public enum KeyConflictContext {
    IN_GAME
}
