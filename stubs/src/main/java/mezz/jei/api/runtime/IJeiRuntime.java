// Stand-in for JEI's IJeiRuntime: only what MechTrowel calls.
package mezz.jei.api.runtime;

public interface IJeiRuntime {
    IIngredientManager getIngredientManager();
}
