// Stand-in for NeoForge's Lazy: only what MechTrowel calls.
package net.neoforged.neoforge.common.util;

import java.util.function.Supplier;

/** A supplier that computes its value on the first get() and returns that same value after. */
public class Lazy<T> implements Supplier<T> {
    private Supplier<T> factory;
    private T value;

    private Lazy(Supplier<T> factory) {
        this.factory = factory;
    }

    public static <T> Lazy<T> of(Supplier<T> factory) {
        return new Lazy<>(factory);
    }

    @Override
    public T get() {
        if (factory != null) {
            value = factory.get();
            factory = null;
        }
        return value;
    }
}
