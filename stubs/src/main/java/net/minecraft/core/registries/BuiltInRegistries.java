// Stand-in for Minecraft's BuiltInRegistries: only what MechTrowel calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * The game's registries. Blocks and items fill theirs from the static initialisers of Blocks and
 * Items (Bootstrap.bootStrap() loads both); REGISTRY finds a registry by its key.
 */
public class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("root")));
    public static final Registry<Block> BLOCK = add(Registries.BLOCK, Identifier.withDefaultNamespace("air"));
    public static final Registry<Item> ITEM = add(Registries.ITEM, Identifier.withDefaultNamespace("air"));
    public static final Registry<MenuType<?>> MENU = add(Registries.MENU, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB, null);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(Registries.DATA_COMPONENT_TYPE, null);

    private static <T> Registry<T> add(ResourceKey<Registry<T>> key, Identifier defaultId) {
        Registry<T> registry = new Registry<>(key, defaultId);
        REGISTRY.register(key.identifier(), registry);
        return registry;
    }
}
