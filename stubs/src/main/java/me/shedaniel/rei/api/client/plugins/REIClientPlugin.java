// Stand-in for REI's REIClientPlugin: only what MechTrowel calls.
package me.shedaniel.rei.api.client.plugins;

import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.client.registry.screen.ScreenRegistry;

public interface REIClientPlugin {
    default void registerScreens(ScreenRegistry registry) {
    }

    default void registerEntries(EntryRegistry registry) {
    }
}
