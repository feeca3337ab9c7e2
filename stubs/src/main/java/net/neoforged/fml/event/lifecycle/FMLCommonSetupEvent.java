// Stand-in for NeoForge's FMLCommonSetupEvent: only what MechTrowel calls.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus after registration. */
public class FMLCommonSetupEvent extends Event implements IModBusEvent {
    /** The loader runs on the main thread, so queued work runs at once. */
    public void enqueueWork(Runnable work) {
        work.run();
    }
}
