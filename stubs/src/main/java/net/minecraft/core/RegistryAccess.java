// Stand-in for Minecraft's RegistryAccess: only what MechTrowel calls.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * The registries a level can reach: the built-in ones plus the data-driven ones, which here only
 * hold the enchantments the code looks up.
 */
public class RegistryAccess {
    private final Map<Identifier, Registry<?>> dataRegistries = new HashMap<>();

    public RegistryAccess() {
        Registry<Enchantment> enchantments = new Registry<>(Registries.ENCHANTMENT);
        enchantments.register(Enchantments.UNBREAKING.identifier(), new Enchantment());
        dataRegistries.put(Registries.ENCHANTMENT.identifier(), enchantments);
    }

    @SuppressWarnings("unchecked")
    public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> registry = BuiltInRegistries.REGISTRY.getValue(key.identifier());
        if (registry == null) {
            registry = dataRegistries.get(key.identifier());
        }
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key);
        }
        return (HolderLookup.RegistryLookup<T>) registry;
    }
}
