// Stand-in for NeoForge's RegisterEvent: posted by the loader so DeferredRegisters fill registries.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted once on each mod bus at registration time; each attached DeferredRegister registers its entries. */
public class RegisterEvent extends Event implements IModBusEvent {
}
