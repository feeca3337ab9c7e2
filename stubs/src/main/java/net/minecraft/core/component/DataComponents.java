// Stand-in for Minecraft's DataComponents: only what MechTrowel calls.
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data");
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<Component> ITEM_NAME = register("item_name");
    public static final DataComponentType<ItemLore> LORE = register("lore");
    public static final DataComponentType<ItemContainerContents> CONTAINER = register("container");
    public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA = register("block_entity_data");
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments");

    private static <T> DataComponentType<T> register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        // Each type made here holds only its name, with no codec, whereas Minecraft's component
        // types carry the codecs that save and sync their values.
        DataComponentType<T> type = new DataComponentType<>(id.toString());
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(id, type);
        return type;
    }
}
