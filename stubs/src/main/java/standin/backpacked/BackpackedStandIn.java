// Stand-in for Backpacked (the mod), which MechTrowel reaches only by ids: a backpack item with an item-handler inventory.
package standin.backpacked;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.registries.DeferredHolder;
import standin.Registration;
import standin.StoredItems;

/**
 * Registers backpacked:backpack, whose 27 slots live in its custom data under "Items" (see
 * {@link StoredItems}) and are offered as the item's item-handler capability.
 */
@Mod("backpacked")
public class BackpackedStandIn {
    public BackpackedStandIn(IEventBus modBus) {
        DeferredHolder<Item, Item> backpack = new Registration("backpacked", modBus)
                .item("backpack", () -> new Item(new Item.Properties().stacksTo(1)));
        modBus.addListener(FMLCommonSetupEvent.class, event ->
                Capabilities.ItemHandler.ITEM.registerItem((stack, context) -> new Inventory(stack), backpack.get()));
    }

    /** The backpack's slots; every change is written back to the stack. */
    private record Inventory(ItemStack backpack) implements IItemHandler {
        private List<ItemStack> items() {
            return StoredItems.read(backpack, "Items", 27);
        }

        @Override
        public int getSlots() {
            return 27;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return items().get(slot);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            List<ItemStack> items = items();
            ItemStack taken = items.get(slot).split(amount);
            if (!simulate) StoredItems.write(backpack, "Items", items);
            return taken;
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            List<ItemStack> items = items();
            if (!items.get(slot).isEmpty() && !ItemStack.isSameItemSameComponents(items.get(slot), stack)) return stack;
            if (!simulate) {
                items.set(slot, stack.copyWithCount(items.get(slot).getCount() + stack.getCount()));
                StoredItems.write(backpack, "Items", items);
            }
            return ItemStack.EMPTY;
        }
    }
}
