// Stand-in for NeoForge's IEventBus: only what MechTrowel calls.
package net.neoforged.bus.api;

import java.util.function.Consumer;

/**
 * An event bus: listeners are called in the order they were added. The implementation is
 * {@link net.neoforged.bus.EventBus}.
 */
public interface IEventBus {
    /** Adds a listener; the event type is the one the consumer's parameter is declared with. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Adds a listener for events of the given type (and its subtypes). */
    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    /**
     * Registers the {@link SubscribeEvent} methods of a target: the static methods of a Class, or
     * the instance methods of any other object. Registering the same target twice does nothing.
     */
    void register(Object target);

    /** Delivers the event to every listener whose type matches, and returns it. */
    <T extends Event> T post(T event);
}
