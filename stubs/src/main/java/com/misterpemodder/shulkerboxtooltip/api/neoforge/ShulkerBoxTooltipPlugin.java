// Stand-in for ShulkerBoxTooltip's NeoForge plugin extension point: how that mod finds a mod's providers.
package com.misterpemodder.shulkerboxtooltip.api.neoforge;

import com.misterpemodder.shulkerboxtooltip.api.ShulkerBoxTooltipApi;

import java.util.function.Supplier;

/** Registered by a mod on its ModContainer; ShulkerBoxTooltip asks the supplier for the plugin. */
public record ShulkerBoxTooltipPlugin(Supplier<ShulkerBoxTooltipApi> apiImplSupplier) {
}
