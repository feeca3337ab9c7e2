// Stand-in for EMI's EmiRegistry: only what MechTrowel calls.
package dev.emi.emi.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;

/** Keeps the drag-drop handlers given to it, by screen class. */
public class EmiRegistry {
    private final Map<Class<?>, List<EmiDragDropHandler<?>>> dragDropHandlers = new LinkedHashMap<>();

    public <T extends Screen> void addDragDropHandler(Class<T> clazz, EmiDragDropHandler<T> handler) {
        dragDropHandlers.computeIfAbsent(clazz, c -> new ArrayList<>()).add(handler);
    }

    /** The handlers registered for the screen's class or any of its supertypes. */
    @SuppressWarnings("unchecked")
    public <T extends Screen> List<EmiDragDropHandler<T>> getDragDropHandlers(T screen) {
        List<EmiDragDropHandler<T>> found = new ArrayList<>();
        for (Map.Entry<Class<?>, List<EmiDragDropHandler<?>>> e : dragDropHandlers.entrySet()) {
            if (e.getKey().isInstance(screen)) {
                for (EmiDragDropHandler<?> h : e.getValue()) {
                    found.add((EmiDragDropHandler<T>) h);
                }
            }
        }
        return found;
    }
}
