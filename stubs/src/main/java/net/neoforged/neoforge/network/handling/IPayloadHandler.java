// Stand-in for NeoForge's IPayloadHandler: the handler type PayloadRegistrar takes.
package net.neoforged.neoforge.network.handling;

/** Handles a received payload. */
@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
