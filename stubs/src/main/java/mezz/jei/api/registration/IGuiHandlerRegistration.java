// Stand-in for JEI's IGuiHandlerRegistration: only what MechTrowel calls.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import net.minecraft.client.gui.screens.Screen;

/** Keeps the ghost-ingredient handlers given to it, by screen class. */
public class IGuiHandlerRegistration {
    private final Map<Class<?>, List<IGhostIngredientHandler<?>>> ghostHandlers = new LinkedHashMap<>();

    public <T extends Screen> void addGhostIngredientHandler(Class<T> guiClass, IGhostIngredientHandler<T> handler) {
        ghostHandlers.computeIfAbsent(guiClass, c -> new ArrayList<>()).add(handler);
    }

    /** The handlers registered for the screen's class or any of its supertypes. */
    @SuppressWarnings("unchecked")
    public <T extends Screen> List<IGhostIngredientHandler<T>> getGhostIngredientHandlers(T screen) {
        List<IGhostIngredientHandler<T>> found = new ArrayList<>();
        for (Map.Entry<Class<?>, List<IGhostIngredientHandler<?>>> e : ghostHandlers.entrySet()) {
            if (e.getKey().isInstance(screen)) {
                for (IGhostIngredientHandler<?> h : e.getValue()) {
                    found.add((IGhostIngredientHandler<T>) h);
                }
            }
        }
        return found;
    }
}
