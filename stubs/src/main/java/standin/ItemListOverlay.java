// Stand-in for the item list the recipe viewers (JEI, REI, EMI) show beside a container screen: shared by their stand-ins.
package standin;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * A viewer's item list to the right of an open container screen: entries in rows of 18-pixel cells
 * from two thirds of the screen width, each row drawn as one line of item ids (standing for the
 * icons); the hovered entry's name is the tooltip. Pressing the primary button (1) on an entry
 * picks it up as a ghost; releasing it over the screen hands it to the viewer's drop handlers.
 */
public abstract class ItemListOverlay {
    public static final int CELL = 18;
    private ItemStack dragged = ItemStack.EMPTY;

    /** The entries shown, in order. */
    protected abstract List<ItemStack> entries();

    /** Hands a stack dropped on the screen at x, y to the viewer's handlers; true if one took it. */
    protected abstract boolean drop(Screen screen, ItemStack stack, int x, int y);

    /** Every item but air, one stack each: a viewer's full list before plugins hide any. */
    public static List<ItemStack> allItems() {
        return BuiltInRegistries.ITEM.keySet().stream().map(BuiltInRegistries.ITEM::getValue)
                .filter(item -> item != Items.AIR).map(ItemStack::new).collect(Collectors.toList());
    }

    public void register() {
        NeoForge.EVENT_BUS.addListener(ScreenEvent.MouseButtonPressed.Pre.class, this::onPressed);
        NeoForge.EVENT_BUS.addListener(ScreenEvent.MouseButtonReleased.Pre.class, this::onReleased);
        NeoForge.EVENT_BUS.addListener(ScreenEvent.Render.Post.class, this::onRender);
    }

    public static int left(Screen screen) {
        return screen.width * 2 / 3;
    }

    private static int columns(Screen screen) {
        return Math.max(1, (screen.width - left(screen)) / CELL);
    }

    /** The entry under the point, or EMPTY. */
    private ItemStack entryAt(Screen screen, double x, double y) {
        int column = ((int) x - left(screen)) / CELL;
        if (!(screen instanceof AbstractContainerScreen<?>) || x < left(screen) || y < 0 || column >= columns(screen)) {
            return ItemStack.EMPTY;
        }
        int index = (int) y / CELL * columns(screen) + column;
        List<ItemStack> entries = entries();
        return index < entries.size() ? entries.get(index) : ItemStack.EMPTY;
    }

    private void onPressed(ScreenEvent.MouseButtonPressed.Pre event) {
        ItemStack entry = event.getButton() == 1
                ? entryAt(event.getScreen(), event.getMouseX(), event.getMouseY()) : ItemStack.EMPTY;
        if (!entry.isEmpty()) {
            dragged = entry.copy();
            event.setCanceled(true);
        }
    }

    private void onReleased(ScreenEvent.MouseButtonReleased.Pre event) {
        if (dragged.isEmpty()) return;
        ItemStack stack = dragged;
        dragged = ItemStack.EMPTY;
        event.setCanceled(true);
        if (entryAt(event.getScreen(), event.getMouseX(), event.getMouseY()).isEmpty()) {
            drop(event.getScreen(), stack, (int) event.getMouseX(), (int) event.getMouseY());
        }
    }

    private void onRender(ScreenEvent.Render.Post event) {
        Screen screen = event.getScreen();
        if (!(screen instanceof AbstractContainerScreen<?>)) return;
        List<ItemStack> entries = entries();
        int columns = columns(screen);
        for (int from = 0; from < entries.size(); from += columns) {
            String row = entries.subList(from, Math.min(from + columns, entries.size())).stream()
                    .map(stack -> String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())))
                    .collect(Collectors.joining(" "));
            event.getGuiGraphics().text(Minecraft.getInstance().font, row, left(screen), from / columns * CELL, 0xFFFFFF);
        }
        ItemStack hovered = entryAt(screen, event.getMouseX(), event.getMouseY());
        if (!hovered.isEmpty()) {
            event.getGuiGraphics().setTooltipForNextFrame(hovered.getHoverName(), event.getMouseX(), event.getMouseY());
        }
    }
}
