/*
 * Registers a callback for server start that initializes Chipped compatibility and then Rechiseled
 * compatibility, which receives the running server; neither runs unless register is called.
 */
package com.valdetia.mechtrowel.events;

import com.valdetia.mechtrowel.compat.chipped.ChippedCompat;
import com.valdetia.mechtrowel.compat.rechiseled.RechiseledCompat;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;

public class ServerEventHandlerFabric {
    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register((MinecraftServer server) -> {
            // Initialize Chipped compatibility when server starts
            ChippedCompat.init();
            // Initialize Rechiseled compatibility
            RechiseledCompat.init(server);
        });
    }
}
