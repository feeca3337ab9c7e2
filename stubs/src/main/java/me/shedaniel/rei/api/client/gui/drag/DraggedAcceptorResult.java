// Stand-in for REI's DraggedAcceptorResult: only what MechTrowel calls.
package me.shedaniel.rei.api.client.gui.drag;

public enum DraggedAcceptorResult {
    PASS,
    ACCEPTED
}
