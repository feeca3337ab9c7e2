// Stand-in for JEI's IIngredientType: only what MechTrowel calls.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
