// Stand-in for REI's DraggableStack: only what MechTrowel calls.
package me.shedaniel.rei.api.client.gui.drag;

import me.shedaniel.rei.api.common.entry.EntryStack;

public interface DraggableStack {
    EntryStack<?> getStack();
}
