// Stand-in for EMI itself (the mod): runs the @EmiEntrypoint plugins and shows the index with stack dragging.
package dev.emi.emi.standin;

import java.util.List;

import dev.emi.emi.api.EmiDragDropHandler;
import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.stack.EmiStack;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import standin.ItemListOverlay;

/**
 * At client setup: hands the loaded mods' classes annotated {@link EmiEntrypoint} the registry.
 * The index lists every item; a stack dropped on a screen goes to that screen's drag-drop
 * handlers until one takes it.
 */
@Mod("emi")
public class EmiStandIn {
    private final EmiRegistry registry = new EmiRegistry();

    public EmiStandIn(IEventBus modBus) {
        modBus.addListener(FMLClientSetupEvent.class, event -> start());
    }

    private void start() {
        List<ItemStack> index = ItemListOverlay.allItems();
        for (Class<?> type : ModList.get().getAnnotatedClasses(EmiEntrypoint.class)) {
            try {
                ((EmiPlugin) type.getDeclaredConstructor().newInstance()).register(registry);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create EMI plugin " + type.getName(), e);
            }
        }
        new ItemListOverlay() {
            @Override
            protected List<ItemStack> entries() {
                return index;
            }

            @Override
            protected boolean drop(Screen screen, ItemStack stack, int x, int y) {
                for (EmiDragDropHandler<Screen> handler : registry.getDragDropHandlers(screen)) {
                    if (handler.dropStack(screen, EmiStack.of(stack), x, y)) return true;
                }
                return false;
            }
        }.register();
    }
}
