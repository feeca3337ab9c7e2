// Stand-in for Minecraft's Holder: only what MechTrowel calls.
package net.minecraft.core;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A reference to a registry value. */
public interface Holder<T> {
    T value();

    /** The tags this value carries; none unless it is a registry reference. */
    default Stream<TagKey<T>> tags() {
        return Stream.empty();
    }

    /** The holder a registry keeps for one of its entries, with that entry's tags. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private final Set<TagKey<T>> tags = new LinkedHashSet<>();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            if (value == null) {
                throw new IllegalStateException("Unbound holder " + key);
            }
            return value;
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return tags.stream();
        }

        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }

        void bindTag(TagKey<T> tag) {
            tags.add(tag);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
