// Stand-in for Minecraft's Enchantment: only what MechTrowel calls.
package net.minecraft.world.item.enchantment;

/** An enchantment kind; values live in the enchantment registry under their ResourceKey. */
public final class Enchantment {
}
