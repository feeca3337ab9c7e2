/*
 * Registers the drag-drop handler with REI's screen registry and hides browser entries for upgrade
 * templates reported unavailable.
 */
package com.valdetia.mechtrowel.compat.rei;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.util.UpgradeTemplates;

import java.util.List;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.client.registry.screen.ScreenRegistry;
import me.shedaniel.rei.api.common.entry.type.VanillaEntryTypes;
import me.shedaniel.rei.forge.REIPluginClient;

import net.minecraft.world.item.ItemStack;

/**
 * REI plugin entry point for drag-and-drop support. On NeoForge REI finds it by this annotation.
 */
@REIPluginClient
public class ReiPlugin implements REIClientPlugin {

    @Override
    public void registerScreens(ScreenRegistry registry) {
        // Skips registration when ReiCompat's loaded flag is false; that flag is read once, when
        // ReiCompat initialises.
        if (!ReiCompat.isReiLoaded()) {
            return;
        }

        try {
            registry.registerDraggableStackVisitor(new ReiDragDropHandler());
            MechTrowel.LOGGER.info("Successfully registered REI drag-drop handler for PaletteScreen");
        } catch (Exception e) {
            // Any exception is logged with its stack trace instead of escaping from plugin
            // loading.
            MechTrowel.LOGGER.error("Error registering REI handlers: " + e.getMessage(), e);
        }
    }

    /**
     * Hide any stack matching an unavailable upgrade template.
     */
    @Override
    public void registerEntries(EntryRegistry registry) {
        List<ItemStack> hidden = UpgradeTemplates.unavailable();
        if (hidden.isEmpty()) return;
        // Matches by item alone, so every entry with a hidden template's item is removed whatever
        // its data; the type check runs first, so the cast to ItemStack only sees item entries.
        registry.removeEntryIf(entry ->
                entry.getType() == VanillaEntryTypes.ITEM
                        && hidden.stream().anyMatch(t -> t.is(((ItemStack) entry.getValue()).getItem()))
        );
    }
}
