// Stand-in for NeoForge's Event: only what MechTrowel calls.
package net.neoforged.bus.api;

/**
 * Base of every event posted on an {@link IEventBus}. Holds the cancel flag that
 * {@link ICancellableEvent} reads and writes.
 */
public abstract class Event {
    boolean canceled;
}
