// Stand-in for NeoForge's SubscribeEvent: only what MechTrowel calls.
package net.neoforged.bus.api;

import java.lang.annotation.*;

/**
 * Marks a listener method: one parameter, the event type it receives. Static methods are found by
 * {@link IEventBus#register(Object)} given a Class, instance methods given an object.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubscribeEvent {
}
