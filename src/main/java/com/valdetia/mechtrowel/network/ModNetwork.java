/*
 * Registers three payload types with NeoForge, pairing each with its stream codec and a handler
 * for each direction. TrowelPacket and GradientUpdatePacket act only on the server, and
 * GradientMilestonePacket acts only on the client. The opposite side gets a no-op lambda.
 */
package com.valdetia.mechtrowel.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Network packet registration and handling.
 */
public class ModNetwork {

    /**
     * Does nothing; registration happens through registerPayloads when the event fires.
     */
    public static void init() {
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // All three payloads are registered under this one version string.
        final PayloadRegistrar registrar = event.registrar("3");
        
        registrar.playBidirectional(TrowelPacket.TYPE, TrowelPacket.STREAM_CODEC,
            TrowelPacket::handle,
            (packet, context) -> {} // Client handler (not used)
        );
        
        registrar.playBidirectional(GradientUpdatePacket.TYPE, GradientUpdatePacket.STREAM_CODEC,
            GradientUpdatePacket::handle,
            (packet, context) -> {} // Client handler (not used)
        );

        registrar.playBidirectional(GradientMilestonePacket.TYPE, GradientMilestonePacket.STREAM_CODEC,
            (packet, context) -> {}, // Server handler (not used)
            GradientMilestonePacket::handle // Client handler
        );
    }
}
