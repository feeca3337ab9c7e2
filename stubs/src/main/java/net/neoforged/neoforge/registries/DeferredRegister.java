// Stand-in for NeoForge's DeferredRegister: only what MechTrowel calls.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

/**
 * Entries for one registry, made under one namespace. Once attached to a mod bus with
 * {@link #register(IEventBus)}, the loader's {@link RegisterEvent} creates each entry (in the order
 * they were declared), puts it into the registry the key names (one of {@link BuiltInRegistries}
 * or {@link NeoForgeRegistries}) and binds its {@link DeferredHolder}.
 */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean attached;
    private boolean registered;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        if (registered) {
            throw new IllegalStateException("Cannot add " + name + " after " + registryKey + " registration");
        }
        DeferredHolder<T, I> holder = new DeferredHolder<>(Identifier.fromNamespaceAndPath(namespace, name));
        if (entries.keySet().stream().anyMatch(h -> h.getId().equals(holder.getId()))) {
            throw new IllegalArgumentException("Duplicate registration " + holder.getId());
        }
        entries.put(holder, factory);
        return holder;
    }

    public void register(IEventBus modEventBus) {
        if (attached) {
            throw new IllegalStateException("DeferredRegister for " + registryKey + " is already attached");
        }
        attached = true;
        modEventBus.addListener(RegisterEvent.class, event -> registerEntries());
    }

    @SuppressWarnings("unchecked")
    private void registerEntries() {
        if (registered) {
            return;
        }
        registered = true;
        Registry<T> registry = (Registry<T>) findRegistry(registryKey);
        for (Map.Entry<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entry : entries.entrySet()) {
            DeferredHolder<T, T> holder = (DeferredHolder<T, T>) entry.getKey();
            T value = entry.getValue().get();
            registry.register(holder.getId(), value);
            holder.bind(value);
        }
    }

    /** The registry named by the key, looked up in BuiltInRegistries.REGISTRY. */
    private static Registry<?> findRegistry(ResourceKey<?> key) {
        // NeoForge's own registries join BuiltInRegistries.REGISTRY when that class initialises.
        NeoForgeRegistries.bootstrap();
        Registry<?> registry = BuiltInRegistries.REGISTRY.getValue(key.identifier());
        if (registry == null) {
            throw new IllegalStateException("No registry for " + key);
        }
        return registry;
    }

    /** A DeferredRegister for items, building each item from its properties. */
    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        public <I extends Item> DeferredHolder<Item, I> registerItem(String name,
                Function<Item.Properties, ? extends I> factory, Supplier<Item.Properties> properties) {
            return register(name, () -> factory.apply(properties.get()));
        }

        public <I extends Item> DeferredHolder<Item, I> registerItem(String name,
                Function<Item.Properties, ? extends I> factory) {
            return registerItem(name, factory, Item.Properties::new);
        }
    }
}
