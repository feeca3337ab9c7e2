// Stand-in for Minecraft's CreativeModeTabs: only what MechTrowel calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Vanilla creative tabs, registered when this class loads. */
public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = register("tools_and_utilities", "itemGroup.tools");

    private static ResourceKey<CreativeModeTab> register(String name, String titleKey) {
        Identifier id = Identifier.withDefaultNamespace(name);
        // Unlike Minecraft's, this tab has no icon and lists no items.
        BuiltInRegistries.CREATIVE_MODE_TAB.register(id,
                CreativeModeTab.builder().title(Component.translatable(titleKey)).build());
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, id);
    }
}
