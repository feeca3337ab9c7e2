// Stand-in for REI's ScreenRegistry: only what MechTrowel calls.
package me.shedaniel.rei.api.client.registry.screen;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.rei.api.client.gui.drag.DraggableStackVisitor;
import net.minecraft.client.gui.screens.Screen;

/** Keeps the draggable-stack visitors given to it. */
public class ScreenRegistry {
    private final List<DraggableStackVisitor<?>> visitors = new ArrayList<>();

    public <T extends Screen> void registerDraggableStackVisitor(DraggableStackVisitor<T> visitor) {
        visitors.add(visitor);
    }

    public List<DraggableStackVisitor<?>> getDraggableStackVisitors() {
        return List.copyOf(visitors);
    }
}
