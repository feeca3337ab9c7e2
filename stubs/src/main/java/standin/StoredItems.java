// Stand-in helper shared by the backpack stand-ins: an item list kept in a stack's custom data.
package standin;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Items stored under one key of a stack's custom data, as a list of {Slot, id, count} entries
 * (empty slots left out), e.g. {@code {Storage:[{Slot:0,id:"minecraft:stone",count:10}]}}.
 */
public final class StoredItems {
    private StoredItems() {
    }

    /** The stored items, in a list of exactly size slots. */
    public static NonNullList<ItemStack> read(ItemStack holder, String key, int size) {
        NonNullList<ItemStack> items = NonNullList.withSize(size, ItemStack.EMPTY);
        CustomData data = holder.get(DataComponents.CUSTOM_DATA);
        ListTag list = data == null ? new ListTag() : data.copyTag().getListOrEmpty(key);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i).orElseGet(CompoundTag::new);
            int slot = entry.getInt("Slot").orElse(i);
            Identifier id = Identifier.parse(entry.getString("id").orElse("minecraft:air"));
            if (slot >= 0 && slot < size && BuiltInRegistries.ITEM.containsKey(id)) {
                items.set(slot, new ItemStack(BuiltInRegistries.ITEM.getValue(id), entry.getInt("count").orElse(1)));
            }
        }
        return items;
    }

    public static void write(ItemStack holder, String key, List<ItemStack> items) {
        ListTag list = new ListTag();
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack stack = items.get(slot);
            if (stack.isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.putInt("Slot", slot);
            entry.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())));
            entry.putInt("count", stack.getCount());
            list.add(entry);
        }
        CustomData data = holder.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = data == null ? new CompoundTag() : data.copyTag();
        tag.put(key, list);
        holder.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
}
