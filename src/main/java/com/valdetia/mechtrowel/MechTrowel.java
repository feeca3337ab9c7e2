/*
 * Bootstraps the mod when the loader constructs it. The constructor loads the config, hands the
 * mod event bus to registry, condition-codec and payload setup, and on the client alone adds the
 * key binding, item model and config screen hooks. JEI setup always runs; the shulker box tooltip
 * plugin is registered only when that mod is present. AE2 work waits for common setup and runs
 * only if AE2 is loaded.
 */
package com.valdetia.mechtrowel;

import com.valdetia.mechtrowel.client.KeyBindings;
import com.valdetia.mechtrowel.client.render.TrowelModel;
import com.valdetia.mechtrowel.compat.ae2.AE2Compat;
import com.valdetia.mechtrowel.compat.jei.JeiCompat;
import com.valdetia.mechtrowel.compat.modmenu.MechTrowelConfigScreen;
import com.valdetia.mechtrowel.compat.shulkerboxtooltip.TrowelTooltipPlugin;
import com.valdetia.mechtrowel.config.ModConfig;
import com.valdetia.mechtrowel.data.ConfigCondition;
import com.valdetia.mechtrowel.network.ModNetwork;
import com.valdetia.mechtrowel.registry.ModRegistry;
import com.valdetia.mechtrowel.util.PlatformUtil;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.MapCodec;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterItemModelsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.slf4j.Logger;

@Mod("mechtrowel")
public class MechTrowel {
    /**
     * Shared logger; other classes, such as the copycat integration, log through it too.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Holds recipe and data condition codecs under the "mechtrowel" namespace; entries are added
     * in the static block and only reach the game once the register is attached to the bus below.
     */
    private static final DeferredRegister<MapCodec<? extends ICondition>> CONDITION_CODECS =
            DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, "mechtrowel");

    static {
        // Lets data files name this codec as the "mechtrowel:config" condition type.
        CONDITION_CODECS.register("config", () -> ConfigCondition.CODEC);
    }

    /**
     * Runs once when the mod is constructed. Configs, registries and listeners must be attached
     * here, before the mod event bus starts firing setup events.
     */
    public MechTrowel(IEventBus modEventBus, ModContainer modContainer) {
        LOGGER.info("Initializing MechTrowel mod (NeoForge)");

        ModConfig.load();
        ModRegistry.init(modEventBus);
        // Without this the codec entry above is never registered, and data using the condition
        // would not load.
        CONDITION_CODECS.register(modEventBus);
        modEventBus.addListener(ModNetwork::registerPayloads);
        modEventBus.addListener(this::onCommonSetup);

        // The client-only classes are referenced only inside this branch, so a dedicated server
        // never loads them.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Screens and the tooltip handler are joined by ModClient, an @EventBusSubscriber.
            modEventBus.addListener(KeyBindings::register);
            // Ties the trowel's custom item model type to TrowelModel.ID, so item model
            // definitions can name it.
            modEventBus.addListener((RegisterItemModelsEvent event) ->
                    event.register(TrowelModel.ID, TrowelModel.Unbaked.CODEC));
            // The factory gets the screen to return to as parent when the config screen closes.
            modContainer.registerExtensionPoint(IConfigScreenFactory.class,
                    (container, parent) -> new MechTrowelConfigScreen(parent));
        }

        JeiCompat.init();
        if (PlatformUtil.isModLoaded("shulkerboxtooltip")) {
            TrowelTooltipPlugin.register(modContainer);
        }
    }

    private void onCommonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork runs the AE2 registration on the main thread once setup finishes, not on the
        // thread that delivers this event.
        event.enqueueWork(() -> {
            if (AE2Compat.isAE2Loaded()) {
                LOGGER.info("Applied Energistics 2 detected, registering Grid Linkable");
                AE2Compat.registerGridLinkable();
            }
        });
    }
}
