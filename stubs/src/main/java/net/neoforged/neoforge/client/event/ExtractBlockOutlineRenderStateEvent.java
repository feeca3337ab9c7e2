// Stand-in for NeoForge's ExtractBlockOutlineRenderStateEvent: only what MechTrowel calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted on the game bus before the pointed-block outline is drawn; cancelling hides it. */
public class ExtractBlockOutlineRenderStateEvent extends Event implements ICancellableEvent {
}
