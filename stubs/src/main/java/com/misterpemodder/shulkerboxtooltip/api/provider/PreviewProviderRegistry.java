// Stand-in for ShulkerBoxTooltip's PreviewProviderRegistry: only what MechTrowel calls.
package com.misterpemodder.shulkerboxtooltip.api.provider;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Keeps each provider under its id and answers which provider previews a stack. */
public class PreviewProviderRegistry {
    private final Map<Identifier, PreviewProvider> byId = new HashMap<>();
    private final Map<Item, PreviewProvider> byItem = new HashMap<>();

    public void register(Identifier id, PreviewProvider provider, Iterable<? extends Item> items) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Preview provider already registered: " + id);
        }
        byId.put(id, provider);
        for (Item item : items) {
            byItem.put(item, provider);
        }
    }

    /** The provider for the stack's item, or null. */
    public PreviewProvider get(ItemStack stack) {
        return byItem.get(stack.getItem());
    }
}
