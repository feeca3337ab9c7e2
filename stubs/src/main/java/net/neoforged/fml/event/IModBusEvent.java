// Stand-in for NeoForge's IModBusEvent: marker the loader uses to route subscribers to the mod bus.
package net.neoforged.fml.event;

/** Marks events posted on a mod's own event bus rather than on the game bus. */
public interface IModBusEvent {
}
