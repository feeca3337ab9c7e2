// Stand-in for NeoForge's ICancellableEvent: only what MechTrowel calls.
package net.neoforged.bus.api;

/**
 * Marks an event that listeners may cancel. Once cancelled, the bus stops delivering it to the
 * remaining listeners, and the poster reads {@link #isCanceled()} afterwards.
 */
public interface ICancellableEvent {
    default void setCanceled(boolean canceled) {
        ((Event) this).canceled = canceled;
    }

    default boolean isCanceled() {
        return ((Event) this).canceled;
    }
}
