// Stand-in for Traveler's Backpack's ComponentUtils: only the members MechTrowel looks up, plus equipping.
package com.tiviacz.travelersbackpack.component;

import com.tiviacz.travelersbackpack.inventory.BackpackWrapper;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The backpack each player wears on the back (outside the inventory). */
public final class ComponentUtils {
    private static final Map<Player, ItemStack> WORN = new WeakHashMap<>();

    private ComponentUtils() {
    }

    public static void equip(Player player, ItemStack backpack) {
        WORN.put(player, backpack);
    }

    public static boolean isWearingBackpack(Player player) {
        return !getWearingBackpack(player).isEmpty();
    }

    public static ItemStack getWearingBackpack(Player player) {
        return WORN.getOrDefault(player, ItemStack.EMPTY);
    }

    public static BackpackWrapper getBackpackWrapper(Player player, ItemStack backpack) {
        return BackpackWrapper.fromStack(backpack);
    }
}
