// Stand-in for REI's VanillaEntryTypes: only what MechTrowel calls.
package me.shedaniel.rei.api.common.entry.type;

import net.minecraft.world.item.ItemStack;

public final class VanillaEntryTypes {
    public static final EntryType<ItemStack> ITEM = new EntryType<>("minecraft:item");

    private VanillaEntryTypes() {
    }
}
