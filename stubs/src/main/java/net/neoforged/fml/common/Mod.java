// Stand-in for NeoForge's Mod: only what MechTrowel calls.
package net.neoforged.fml.common;

import java.lang.annotation.*;

/** Marks a mod's entry class; {@link #value()} is the mod id. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();
}
