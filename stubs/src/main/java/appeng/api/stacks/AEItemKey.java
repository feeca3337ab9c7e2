// Stand-in for AE2's AEItemKey: only what MechTrowel calls.
package appeng.api.stacks;

import net.minecraft.world.item.ItemStack;

/** Identifies an item kind in ME storage: the item together with its data components, no count. */
public final class AEItemKey {
    private final ItemStack stack;

    private AEItemKey(ItemStack stack) {
        this.stack = stack;
    }

    /** The key for the stack's item and components, or null for an empty stack. */
    public static AEItemKey of(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        ItemStack one = stack.copy();
        one.setCount(1);
        return new AEItemKey(one);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEItemKey other && ItemStack.isSameItemSameComponents(stack, other.stack);
    }

    @Override
    public int hashCode() {
        return ItemStack.hashItemAndComponents(stack);
    }

    @Override
    public String toString() {
        return stack.toString();
    }
}
