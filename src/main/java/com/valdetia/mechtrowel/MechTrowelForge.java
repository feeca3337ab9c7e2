/*
 * Forge entry point that wires the mod together at load time. The constructor registers the common
 * and client config specs, the deferred registries and a common-setup listener on the mod event
 * bus, then adds client-only listeners and optional integrations. Work that needs finished
 * registries (network messages, custom conditions and the AE2 grid hookup) is deferred to
 * onCommonSetup, which queues it onto the main thread.
 */
package com.valdetia.mechtrowel;

import com.valdetia.mechtrowel.compat.ae2.AE2Compat;
import com.valdetia.mechtrowel.compat.jei.JeiCompat;
import com.valdetia.mechtrowel.compat.shulkerboxtooltip.TrowelTooltipPlugin;
import com.valdetia.mechtrowel.network.ModNetworkForge;
import com.valdetia.mechtrowel.registry.ModConditionsForge;
import com.valdetia.mechtrowel.registry.ModRegistryForge;
import com.valdetia.mechtrowel.util.PlatformUtil;
import com.mojang.logging.LogUtils;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

@Mod("mechtrowel")
public class MechTrowelForge {
    private static final Logger LOGGER = LogUtils.getLogger();
    
    public MechTrowelForge() {
        LOGGER.info("Initializing MechTrowel mod (Forge 1.20.1)");
        
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        
        // Register common and client configs
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, MechTrowel.Config.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, MechTrowel.ClientConfig.SPEC);
        
        // Register all deferred registers
        ModRegistryForge.init(modEventBus);
        
        // Register mod lifecycle events
        modEventBus.addListener(this::onCommonSetup);
        
        // Register client-side event handlers
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // MechTrowelForgeClient refers to client-only classes such as MenuScreens and
            // KeyMapping, so it is reached only on the client distribution; a dedicated server
            // would fail to load those classes.
            MechTrowelForgeClient.init(modEventBus);
        }
        
        // Initialize JEI compatibility
        JeiCompat.init();
        
        // Initialize ShulkerBoxTooltip compatibility (Forge)
        if (PlatformUtil.isModLoaded("shulkerboxtooltip")) {
            // isModLoaded alone does not prove the API classes resolve, so catching
            // NoClassDefFoundError turns a missing or mismatched API into a logged warning instead
            // of aborting mod construction.
            try {
                TrowelTooltipPlugin.registerForge();
                LOGGER.info("ShulkerBoxTooltip integration enabled");
            } catch (NoClassDefFoundError e) {
                LOGGER.warn("ShulkerBoxTooltip API not found: " + e.getMessage());
            }
        }
    }
    
    private void onCommonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork runs the body on the main thread after parallel setup, so these
        // registrations do not race other mods; network messages come before conditions, and AE2
        // is touched only when detected.
        event.enqueueWork(() -> {
            // Register network messages
            ModNetworkForge.init();
            // Register custom conditions
            ModConditionsForge.register();
            
            // Initialize AE2 compatibility
            if (AE2Compat.isAE2Loaded()) {
                LOGGER.info("Applied Energistics 2 detected, registering Grid Linkable");
                AE2Compat.registerGridLinkable();
            }
        });
    }
}
