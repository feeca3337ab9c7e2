// Stand-in for JEI's ITypedIngredient: only what MechTrowel calls.
package mezz.jei.api.ingredients;

public interface ITypedIngredient<T> {
    T getIngredient();
}
