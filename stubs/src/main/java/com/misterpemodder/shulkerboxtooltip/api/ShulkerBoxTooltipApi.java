// Stand-in for ShulkerBoxTooltip's ShulkerBoxTooltipApi: only what MechTrowel calls.
package com.misterpemodder.shulkerboxtooltip.api;

import com.misterpemodder.shulkerboxtooltip.api.provider.PreviewProviderRegistry;

/** The entrypoint a mod implements to hand its preview providers to ShulkerBoxTooltip. */
public interface ShulkerBoxTooltipApi {
    default void registerProviders(PreviewProviderRegistry registry) {
    }
}
