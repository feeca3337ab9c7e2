// Stand-in for JEI itself (the mod): runs the @JeiPlugin plugins and shows the ingredient list with ghost dragging.
package mezz.jei.standin;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import standin.ItemListOverlay;

/**
 * At client setup: finds the loaded mods' classes annotated {@link JeiPlugin}, hands each the GUI
 * handler registration, fills the ingredient list with every item and hands the plugins the
 * runtime. A stack dropped on a screen goes to the ghost-ingredient targets whose area holds the
 * point.
 */
@Mod("jei")
public class JeiStandIn {
    private final IGuiHandlerRegistration registration = new IGuiHandlerRegistration();
    private final IIngredientManager ingredients = new IIngredientManager();

    public JeiStandIn(IEventBus modBus) {
        modBus.addListener(FMLClientSetupEvent.class, event -> start());
    }

    private void start() {
        List<IModPlugin> plugins = new ArrayList<>();
        for (Class<?> type : ModList.get().getAnnotatedClasses(JeiPlugin.class)) {
            try {
                plugins.add((IModPlugin) type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create JEI plugin " + type.getName(), e);
            }
        }
        plugins.forEach(plugin -> plugin.registerGuiHandlers(registration));
        ingredients.addIngredientsAtRuntime(VanillaTypes.ITEM_STACK, ItemListOverlay.allItems());
        IJeiRuntime runtime = () -> ingredients;
        plugins.forEach(plugin -> plugin.onRuntimeAvailable(runtime));
        new ItemListOverlay() {
            @Override
            protected List<ItemStack> entries() {
                return ingredients.getAllIngredients(VanillaTypes.ITEM_STACK);
            }

            @Override
            protected boolean drop(Screen screen, ItemStack stack, int x, int y) {
                ITypedIngredient<ItemStack> typed = () -> stack;
                for (IGhostIngredientHandler<Screen> handler : registration.getGhostIngredientHandlers(screen)) {
                    for (IGhostIngredientHandler.Target<ItemStack> target : handler.getTargetsTyped(screen, typed, false)) {
                        if (target.getArea().contains(x, y)) {
                            target.accept(stack);
                            handler.onComplete();
                            return true;
                        }
                    }
                    handler.onComplete();
                }
                return false;
            }
        }.register();
    }
}
