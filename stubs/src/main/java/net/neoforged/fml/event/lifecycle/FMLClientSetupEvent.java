// Stand-in for NeoForge's FMLClientSetupEvent: only what MechTrowel calls.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus after common setup, on the client only. */
public class FMLClientSetupEvent extends Event implements IModBusEvent {
    /** The loader runs on the main thread, so queued work runs at once. */
    public void enqueueWork(Runnable work) {
        work.run();
    }
}
