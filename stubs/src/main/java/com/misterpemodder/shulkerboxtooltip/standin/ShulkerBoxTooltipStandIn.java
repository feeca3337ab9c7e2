// Stand-in for ShulkerBoxTooltip itself (the mod): collects the mods' preview providers and shows previews in tooltips.
package com.misterpemodder.shulkerboxtooltip.standin;

import com.misterpemodder.shulkerboxtooltip.api.PreviewContext;
import com.misterpemodder.shulkerboxtooltip.api.neoforge.ShulkerBoxTooltipPlugin;
import com.misterpemodder.shulkerboxtooltip.api.provider.PreviewProvider;
import com.misterpemodder.shulkerboxtooltip.api.provider.PreviewProviderRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * At client setup: hands every mod container's {@link ShulkerBoxTooltipPlugin} the provider
 * registry. A tooltip of a stack whose provider wants to display gets the preview: the provider's
 * inventory in rows of its row size, padded with empty slots ("-") to its maximum size.
 */
@Mod("shulkerboxtooltip")
public class ShulkerBoxTooltipStandIn {
    private final PreviewProviderRegistry registry = new PreviewProviderRegistry();

    public ShulkerBoxTooltipStandIn(IEventBus modBus) {
        modBus.addListener(FMLClientSetupEvent.class, event -> {
            ModList.get().forEachModContainer((id, container) -> container.getExtensionPoint(ShulkerBoxTooltipPlugin.class)
                    .ifPresent(plugin -> plugin.apiImplSupplier().get().registerProviders(registry)));
            NeoForge.EVENT_BUS.addListener(ItemTooltipEvent.class, this::onTooltip);
        });
    }

    private void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        PreviewProvider provider = registry.get(stack);
        PreviewContext context = () -> stack;
        if (provider == null || !provider.shouldDisplay(context)) return;
        List<ItemStack> items = new ArrayList<>(provider.getInventory(context));
        while (items.size() < provider.getInventoryMaxSize(context)) items.add(ItemStack.EMPTY);
        int rowSize = provider.getMaxRowSize(context);
        for (int from = 0; from < items.size(); from += rowSize) {
            List<String> row = new ArrayList<>();
            for (ItemStack item : items.subList(from, Math.min(from + rowSize, items.size()))) {
                row.add(item.isEmpty() ? "-" : item.getHoverName().getString());
            }
            event.getToolTip().add(Component.literal("[" + String.join("] [", row) + "]"));
        }
    }
}
