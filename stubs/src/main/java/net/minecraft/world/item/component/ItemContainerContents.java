// Stand-in for Minecraft's ItemContainerContents: only what MechTrowel calls.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/**
 * The stored slots of a container item (e.g. a shulker box). Slots keep their index; trailing
 * empty slots are dropped. The stacks are private copies.
 */
public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    public static ItemContainerContents fromItems(List<ItemStack> items) {
        int last = items.size() - 1;
        while (last >= 0 && items.get(last).isEmpty()) {
            last--;
        }
        List<ItemStack> copies = new ArrayList<>();
        for (int i = 0; i <= last; i++) {
            ItemStack stack = items.get(i);
            copies.add(stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
        }
        return copies.isEmpty() ? EMPTY : new ItemContainerContents(List.copyOf(copies));
    }

    /** Copies the stored slots into the list, slot by slot, as far as the list reaches. */
    public void copyInto(NonNullList<ItemStack> list) {
        for (int i = 0; i < Math.min(list.size(), items.size()); i++) {
            list.set(i, items.get(i).copy());
        }
    }

    /** A copy of every stored slot, empty slots included, in slot order. */
    public Stream<ItemStack> itemCopies() {
        return items.stream().map(ItemStack::copy);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemContainerContents other) || other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!ItemStack.matches(items.get(i), other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (ItemStack stack : items) {
            hash = hash * 31 + ItemStack.hashItemAndComponents(stack) * 31 + stack.getCount();
        }
        return hash;
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
