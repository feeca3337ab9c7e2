package com.valdetia.mechtrowel.events;

import com.valdetia.mechtrowel.compat.chipped.ChippedCompat;
import com.valdetia.mechtrowel.compat.rechiseled.RechiseledCompat;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * Handles server lifecycle events such as world startup.
 */
@EventBusSubscriber(modid = "mechtrowel")
public class ServerEventHandler {

    /**
     * Initializes the Chipped and Rechiseled compatibility once the server has started.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Runs only once the server has fully started. Chipped is set up first, then Rechiseled,
        // which needs the server instance.
        ChippedCompat.init();
        
        // Initialize Rechiseled integration
        RechiseledCompat.init(event.getServer());
    }
}
