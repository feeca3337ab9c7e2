// Stand-in for NeoForge's Dist: only what MechTrowel calls.
package net.neoforged.api.distmarker;

/** The physical side the game runs as. The host runs client and server in one JVM: CLIENT. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
