// Stand-in for AE2's Actionable: only what MechTrowel calls.
package appeng.api.config;

/** MODULATE changes the storage; SIMULATE only reports what would happen. */
public enum Actionable {
    MODULATE,
    SIMULATE
}
