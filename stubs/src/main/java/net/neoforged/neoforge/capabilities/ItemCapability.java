// Stand-in for NeoForge's ItemCapability: the capability type ItemStack.getCapability looks up.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A capability items may offer, of type T with a context C. Items get it through a provider
 * registered for them; an item without one answers null.
 */
public final class ItemCapability<T, C> {
    private final Identifier name;
    private final Map<Item, BiFunction<ItemStack, C, T>> providers = new HashMap<>();

    private ItemCapability(Identifier name) {
        this.name = name;
    }

    public static <T> ItemCapability<T, Void> createVoid(Identifier name) {
        return new ItemCapability<>(name);
    }

    /** Host side (NeoForge's RegisterCapabilitiesEvent.registerItem): gives the items this capability. */
    public void registerItem(BiFunction<ItemStack, C, T> provider, Item... items) {
        for (Item item : items) {
            providers.put(item, provider);
        }
    }

    /** The capability of the stack, or null if its item has none. */
    public T getCapability(ItemStack stack, C context) {
        BiFunction<ItemStack, C, T> provider = stack.isEmpty() ? null : providers.get(stack.getItem());
        return provider == null ? null : provider.apply(stack, context);
    }

    @Override
    public String toString() {
        return "ItemCapability[" + name + "]";
    }
}
