/*
 * Hooks the trowel into ShulkerBoxTooltip on NeoForge: the mod container receives an extension
 * point whose factory creates this plugin, and the plugin then binds the preview provider to the
 * trowel item.
 */
package com.valdetia.mechtrowel.compat.shulkerboxtooltip;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.registry.ModRegistry;
import com.misterpemodder.shulkerboxtooltip.api.ShulkerBoxTooltipApi;
import com.misterpemodder.shulkerboxtooltip.api.neoforge.ShulkerBoxTooltipPlugin;
import com.misterpemodder.shulkerboxtooltip.api.provider.PreviewProviderRegistry;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.neoforged.fml.ModContainer;

/**
 * Registers the trowel's preview provider with ShulkerBoxTooltip.
 */
public class TrowelTooltipPlugin implements ShulkerBoxTooltipApi {

    /** On NeoForge, ShulkerBoxTooltip finds the plugin as an extension point of the mod container. */
    public static void register(ModContainer container) {
        container.registerExtensionPoint(ShulkerBoxTooltipPlugin.class, new ShulkerBoxTooltipPlugin(TrowelTooltipPlugin::new));
    }

    @Override
    public void registerProviders(PreviewProviderRegistry registry) {
        // The provider is registered under mechtrowel:trowel_preview and applies only to the
        // MECH_TROWEL item.
        Identifier id = Identifier.fromNamespaceAndPath("mechtrowel", "trowel_preview");
        registry.register(id, new TrowelPreviewProvider(),
            List.of(ModRegistry.MECH_TROWEL.get()));

        MechTrowel.LOGGER.info("Registered ShulkerBoxTooltip preview provider for Mech Trowel");
    }
}
