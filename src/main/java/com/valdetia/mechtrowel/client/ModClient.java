/*
 * Registers client-only handlers on the mod event bus: setup logs a start message, and screen
 * registration binds three registry menu types to the screen constructors the client builds for
 * them.
 */
package com.valdetia.mechtrowel.client;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.client.screen.GradientScreen;
import com.valdetia.mechtrowel.gui.PaletteScreen;
import com.valdetia.mechtrowel.gui.RotationScreen;
import com.valdetia.mechtrowel.registry.ModRegistry;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Dist.CLIENT limits these handlers to the physical client, so dedicated servers never load the
 * screen classes imported here.
 */
@EventBusSubscriber(modid = "mechtrowel", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ModClient {
    
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // TooltipEventHandler registers itself on the game bus as an @EventBusSubscriber.
        MechTrowel.LOGGER.info("Initializing MechTrowel client");
    }
    
    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // A menu type with no screen registered here has no GUI to show on the client when that
        // menu opens.
        event.register(ModRegistry.PALETTE_MENU.get(), PaletteScreen::new);
        event.register(ModRegistry.ROTATION_MENU.get(), RotationScreen::new);
        event.register(ModRegistry.GRADIENT_MENU_TYPE.get(), GradientScreen::new);
    }
}
