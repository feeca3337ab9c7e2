package com.valdetia.mechtrowel.events;

import com.valdetia.mechtrowel.compat.chipped.ChippedCompat;
import com.valdetia.mechtrowel.compat.rechiseled.RechiseledCompat;

import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge implementation of the server-side event handlers.
 */
@Mod.EventBusSubscriber(modid = "mechtrowel")
public class ServerEventHandlerForge {
	
	/**
	 * Called when the server has started.
	 * Initializes mod integrations that need server-side data.
	 */
	@SubscribeEvent
	public static void onServerStarted(ServerStartedEvent event) {
		// Both integrations wait for server start because they need server-side data.
		ChippedCompat.init();
		RechiseledCompat.init();
	}
}
