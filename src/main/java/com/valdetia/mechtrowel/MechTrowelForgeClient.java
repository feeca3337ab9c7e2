/*
 * Client-only wiring, called from the mod constructor on the client distribution. init attaches
 * three mod-bus listeners, for key mappings, client setup and extra models, and supplies the
 * config screen factory. Key registration is handed to KeyBindingsForge. Client setup hooks the
 * tooltip handler onto the game bus and binds the palette and gradient menu types to their
 * screens. The model listener has Forge load the trowel's 2D model and its three 3D parts.
 */
package com.valdetia.mechtrowel;

import com.valdetia.mechtrowel.client.KeyBindingsForge;
import com.valdetia.mechtrowel.client.render.TrowelItemRenderer;
import com.valdetia.mechtrowel.client.screen.GradientScreen;
import com.valdetia.mechtrowel.compat.modmenu.MechTrowelConfigScreen;
import com.valdetia.mechtrowel.events.TooltipEventHandlerForge;
import com.valdetia.mechtrowel.gui.GradientMenu;
import com.valdetia.mechtrowel.gui.PaletteMenu;
import com.valdetia.mechtrowel.gui.PaletteScreen;
import com.valdetia.mechtrowel.registry.ModRegistryForge;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public class MechTrowelForgeClient {
    
    /**
     * Must run during mod construction, before the mod bus fires these events; the factory builds
     * a new MechTrowelConfigScreen with the calling screen as its parent each time Forge asks for
     * one.
     */
    public static void init(IEventBus modEventBus) {
        // Register client-side event listeners
        modEventBus.addListener(MechTrowelForgeClient::onRegisterKeyMappings);
        modEventBus.addListener(MechTrowelForgeClient::onClientSetup);
        modEventBus.addListener(MechTrowelForgeClient::onRegisterAdditionalModels);
        
        // Register config screen extension point
        ModLoadingContext.get().registerExtensionPoint(
            ConfigScreenHandler.ConfigScreenFactory.class,
            () -> new ConfigScreenHandler.ConfigScreenFactory(
                parent -> new MechTrowelConfigScreen(parent)
            )
        );
    }
    
    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        KeyBindingsForge.register(event);
    }
    
    /**
     * TooltipEventHandlerForge is registered by class, so Forge subscribes its static handler
     * methods; screen binding is queued with enqueueWork so MenuScreens is updated on the main
     * thread.
     */
    private static void onClientSetup(FMLClientSetupEvent event) {
        // Client-side setup
        MechTrowel.LOGGER.info("Initializing MechTrowel client (Forge)");
        
        // Register tooltip event handler
        MinecraftForge.EVENT_BUS.register(TooltipEventHandlerForge.class);
        
        // Register menu screens
        event.enqueueWork(() -> {
            // PaletteScreen for block palette GUI
            MenuScreens.m_96206_(
                (MenuType<PaletteMenu>)
                    ModRegistryForge.PALETTE_MENU.get(),
                PaletteScreen::new
            );
            
            // GradientScreen for gradient builder GUI
            MenuScreens.m_96206_(
                (MenuType<GradientMenu>)
                    ModRegistryForge.GRADIENT_MENU_TYPE.get(),
                GradientScreen::new
            );
        });
    }
    
    /**
     * Models listed here are loaded and baked even when no block or item model refers to them,
     * which lets TrowelItemRenderer fetch them by these locations; dropping one leaves it unbaked.
     */
    private static void onRegisterAdditionalModels(ModelEvent.RegisterAdditional event) {
        // Register the 2D trowel model
        event.register(TrowelItemRenderer.TROWEL_2D_MODEL);
        // Register the 3D trowel component models
        event.register(TrowelItemRenderer.TROWEL_HANDLE_MODEL);
        // Each 3D part is its own model, so each needs a separate registration.
        event.register(TrowelItemRenderer.TROWEL_BLADE_MODEL);
        event.register(TrowelItemRenderer.TROWEL_COG_MODEL);
    }
}
