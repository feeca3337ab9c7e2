// Stand-in for Minecraft's ItemEnchantments: only what MechTrowel calls.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

/**
 * The enchantments on a stack (DataComponents.ENCHANTMENTS) with their levels. A registry holder
 * counts by its key, so the same enchantment looked up through another level still matches.
 */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    private final Map<Object, Integer> levels;

    private ItemEnchantments(Map<Object, Integer> levels) {
        this.levels = levels;
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return levels.getOrDefault(identity(enchantment), 0);
    }

    /** A copy with the enchantment at the given level; level 0 or less removes it. */
    public ItemEnchantments withLevel(Holder<Enchantment> enchantment, int level) {
        Map<Object, Integer> copy = new LinkedHashMap<>(levels);
        if (level > 0) {
            copy.put(identity(enchantment), level);
        } else {
            copy.remove(identity(enchantment));
        }
        return new ItemEnchantments(Map.copyOf(copy));
    }

    private static Object identity(Holder<Enchantment> enchantment) {
        return enchantment instanceof Holder.Reference<Enchantment> reference ? reference.key() : enchantment.value();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && levels.equals(other.levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }
}
