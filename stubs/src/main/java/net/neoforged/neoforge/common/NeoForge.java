// Stand-in for NeoForge's NeoForge: only what MechTrowel calls.
package net.neoforged.neoforge.common;

import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    /** The game bus: ticks, input, tooltips, server and block events. */
    public static final IEventBus EVENT_BUS = new EventBus("game");
}
