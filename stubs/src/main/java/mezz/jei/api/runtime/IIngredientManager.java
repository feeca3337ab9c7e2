// Stand-in for JEI's IIngredientManager: only what MechTrowel calls.
package mezz.jei.api.runtime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.world.item.ItemStack;

/** Holds JEI's ingredient list, per ingredient type. */
public class IIngredientManager {
    private final Map<IIngredientType<?>, List<Object>> ingredients = new HashMap<>();

    public <V> void addIngredientsAtRuntime(IIngredientType<V> type, Collection<V> added) {
        ingredients.computeIfAbsent(type, t -> new ArrayList<>()).addAll(added);
    }

    /** Removes every listed ingredient equal to one given (item stacks: same item and components). */
    public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> removed) {
        List<Object> list = ingredients.get(type);
        if (list == null) {
            return;
        }
        list.removeIf(present -> removed.stream().anyMatch(r -> same(present, r)));
    }

    @SuppressWarnings("unchecked")
    public <V> List<V> getAllIngredients(IIngredientType<V> type) {
        return (List<V>) List.copyOf(ingredients.getOrDefault(type, List.of()));
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof ItemStack sa && b instanceof ItemStack sb) {
            return ItemStack.isSameItemSameComponents(sa, sb);
        }
        return a.equals(b);
    }
}
