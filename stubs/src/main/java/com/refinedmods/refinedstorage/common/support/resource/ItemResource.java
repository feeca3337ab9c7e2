// Stand-in for Refined Storage's ItemResource: only what MechTrowel looks up.
package com.refinedmods.refinedstorage.common.support.resource;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import net.minecraft.world.item.ItemStack;

/** An item kind in RS storage: the item with its data components, no count. */
public final class ItemResource implements ResourceKey {
    private final ItemStack stack;

    private ItemResource(ItemStack stack) {
        this.stack = stack;
    }

    public static ItemResource ofItemStack(ItemStack stack) {
        return new ItemResource(stack.copyWithCount(1));
    }

    public ItemStack toItemStack(long amount) {
        return stack.copyWithCount((int) amount);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemResource other && ItemStack.isSameItemSameComponents(stack, other.stack);
    }

    @Override
    public int hashCode() {
        return ItemStack.hashItemAndComponents(stack);
    }
}
