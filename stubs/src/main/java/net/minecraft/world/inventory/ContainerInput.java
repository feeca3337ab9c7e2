// Stand-in for Minecraft's ContainerInput: only what MechTrowel calls.
package net.minecraft.world.inventory;

/** The kind of a click on a menu slot. */
public enum ContainerInput {
    /** Plain click: button 0 takes/places all, button 1 half/one. */
    PICKUP,
    /** Shift-click: moves the slot's stack through quickMoveStack. */
    QUICK_MOVE,
    /** Drag across slots; the button packs the drag stage and kind (see getQuickcraftMask). */
    QUICK_CRAFT,
    /** Double-click: gathers matching items onto the carried stack. */
    PICKUP_ALL
}
