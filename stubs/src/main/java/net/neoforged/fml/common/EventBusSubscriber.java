// Stand-in for NeoForge's EventBusSubscriber: only what MechTrowel calls.
package net.neoforged.fml.common;

import java.lang.annotation.*;

import net.neoforged.api.distmarker.Dist;

/**
 * Marks a class whose static {@code @SubscribeEvent} methods the loader registers. A method goes
 * to the mod bus when {@link #bus()} is MOD or its event is a mod-bus event
 * ({@link net.neoforged.fml.event.IModBusEvent}); otherwise to the game bus. The class is skipped
 * when the running dist is not in {@link #value()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    String modid() default "";

    Bus bus() default Bus.GAME;

    Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER };

    enum Bus {
        GAME,
        MOD
    }
}
