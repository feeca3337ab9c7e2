// Stand-in for NeoForge's DeferredHolder: only what MechTrowel calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

/**
 * A registry entry made by a {@link DeferredRegister}: its id is known at once, its value once the
 * registration event has run.
 */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final Identifier id;
    private T value;

    DeferredHolder(Identifier id) {
        this.id = id;
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Registry entry " + id + " is not registered yet");
        }
        return value;
    }

    public Identifier getId() {
        return id;
    }
}
