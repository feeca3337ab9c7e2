// Stand-in for Minecraft's EnchantmentHelper: only what MechTrowel calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    /** The enchantment's level on the stack, 0 when the stack does not carry it. */
    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
    }
}
