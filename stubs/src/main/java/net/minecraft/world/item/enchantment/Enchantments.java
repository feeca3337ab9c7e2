// Stand-in for Minecraft's Enchantments: only what MechTrowel calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Only unbreaking here; Minecraft's class has every vanilla enchantment.
 */
public class Enchantments {
    public static final ResourceKey<Enchantment> UNBREAKING =
            ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace("unbreaking"));
}
