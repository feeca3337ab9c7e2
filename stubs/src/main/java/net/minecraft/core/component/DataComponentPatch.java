// Stand-in for Minecraft's DataComponentPatch: only what MechTrowel calls.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The components a stack carries beyond its item's defaults. */
public final class DataComponentPatch {
    private final Map<DataComponentType<?>, Object> entries;

    public DataComponentPatch(Map<DataComponentType<?>, Object> entries) {
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch other && entries.equals(other.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
