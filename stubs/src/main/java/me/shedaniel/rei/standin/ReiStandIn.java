// Stand-in for REI itself (the mod): runs the @REIPluginClient plugins and shows the entry list with stack dragging.
package me.shedaniel.rei.standin;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.math.Point;
import me.shedaniel.rei.api.client.gui.drag.DraggableStack;
import me.shedaniel.rei.api.client.gui.drag.DraggableStackVisitor;
import me.shedaniel.rei.api.client.gui.drag.DraggedAcceptorResult;
import me.shedaniel.rei.api.client.gui.drag.DraggingContext;
import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.client.registry.screen.ScreenRegistry;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.entry.type.VanillaEntryTypes;
import me.shedaniel.rei.forge.REIPluginClient;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import standin.ItemListOverlay;

/**
 * At client setup: fills the entry list with every item, then hands the loaded mods' classes
 * annotated {@link REIPluginClient} the entry and screen registries. A stack dropped on a screen
 * goes to the draggable-stack visitors handling that screen until one accepts it.
 */
@Mod("roughlyenoughitems")
public class ReiStandIn {
    private final EntryRegistry entries = new EntryRegistry();
    private final ScreenRegistry screens = new ScreenRegistry();

    public ReiStandIn(IEventBus modBus) {
        modBus.addListener(FMLClientSetupEvent.class, event -> start());
    }

    private void start() {
        ItemListOverlay.allItems().forEach(stack -> entries.addEntry(EntryStack.of(VanillaEntryTypes.ITEM, stack)));
        for (Class<?> type : ModList.get().getAnnotatedClasses(REIPluginClient.class)) {
            REIClientPlugin plugin;
            try {
                plugin = (REIClientPlugin) type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create REI plugin " + type.getName(), e);
            }
            plugin.registerEntries(entries);
            plugin.registerScreens(screens);
        }
        new ItemListOverlay() {
            @Override
            protected List<ItemStack> entries() {
                List<ItemStack> stacks = new ArrayList<>();
                // Only item entries reach the overlay, whereas REI's list also shows other entry
                // types such as fluids.
                entries.getEntryStacks().filter(e -> e.getType() == VanillaEntryTypes.ITEM)
                        .forEach(e -> stacks.add(e.castValue()));
                return stacks;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected boolean drop(Screen screen, ItemStack stack, int x, int y) {
                EntryStack<ItemStack> entry = EntryStack.of(VanillaEntryTypes.ITEM, stack);
                DraggableStack draggable = () -> entry;
                DraggingContext<Screen> context = new DraggingContext<>() {
                    @Override
                    public Screen getScreen() {
                        return screen;
                    }

                    @Override
                    public Point getCurrentPosition() {
                        return new Point(x, y);
                    }
                };
                for (DraggableStackVisitor<?> visitor : screens.getDraggableStackVisitors()) {
                    if (visitor.isHandingScreen(screen) && ((DraggableStackVisitor<Screen>) visitor)
                            .acceptDraggedStack(context, draggable) == DraggedAcceptorResult.ACCEPTED) {
                        return true;
                    }
                }
                return false;
            }
        }.register();
    }
}
