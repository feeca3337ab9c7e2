// Stand-in for Minecraft's Registry: only what MechTrowel calls.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Values looked up by id, in registration order. A registry with a default id (blocks and items:
 * air) answers unknown ids and values with that default, like the game's defaulted registries.
 */
public class Registry<T> implements Iterable<T>, HolderLookup.RegistryLookup<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public Registry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /** Adds a value under an id; ids and values must be new to this registry. */
    public <V extends T> V register(Identifier id, V value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate id " + id + " in " + key);
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Value registered twice in " + key + ": " + id);
        }
        @SuppressWarnings("unchecked")
        ResourceKey<T> elementKey = ResourceKey.create((ResourceKey<? extends Registry<T>>) key, id);
        Holder.Reference<T> reference = new Holder.Reference<>(elementKey, value);
        byId.put(id, reference);
        byValue.put(value, reference);
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** The id of a registered value; for an unknown value the default id, or null. */
    public Identifier getKey(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        return reference != null ? reference.key().identifier() : defaultId;
    }

    /** The value under an id; for an unknown id the default value, or null. */
    public T getValue(Identifier id) {
        Holder.Reference<T> reference = id == null ? null : byId.get(id);
        if (reference == null && defaultId != null) {
            reference = byId.get(defaultId);
        }
        return reference == null ? null : reference.value();
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Holder.Reference<T> getOrThrow(ResourceKey<T> elementKey) {
        Holder.Reference<T> reference = byId.get(elementKey.identifier());
        if (reference == null) {
            throw new IllegalStateException("Missing element " + elementKey);
        }
        return reference;
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    /** The registry's holder for a value, or null when the value is not registered. */
    public Holder<T> wrapAsHolder(T value) {
        return byValue.get(value);
    }

    /** Puts registered values into a tag (the game loads these from data packs). */
    @SafeVarargs
    public final void bindTag(TagKey<T> tag, T... values) {
        for (T value : values) {
            Holder.Reference<T> reference = byValue.get(value);
            if (reference == null) {
                throw new IllegalArgumentException("Unregistered value for tag " + tag);
            }
            reference.bindTag(tag);
        }
    }

    @Override
    public Iterator<T> iterator() {
        Iterator<Holder.Reference<T>> it = byId.values().iterator();
        return new Iterator<>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public T next() {
                return it.next().value();
            }
        };
    }

    @Override
    public String toString() {
        return "Registry[" + key + "]";
    }
}
