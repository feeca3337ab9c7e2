// Stand-in for Minecraft's AbstractContainerMenu: only what MechTrowel calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * A menu: slots over containers plus the stack on the mouse cursor. Client and server share one
 * JVM, so the sync methods have nothing to send.
 */
public abstract class AbstractContainerMenu {
    /** Slot id meaning "outside the window". */
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;
    private int quickcraftStatus;
    private int quickcraftType = -1;
    private final Set<Slot> quickcraftSlots = new LinkedHashSet<>();

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    /**
     * Minecraft compares each slot and the carried stack with the copies it last sent and sends
     * the client whatever differs; this does nothing, so the base slotsChanged has no effect
     * either.
     */
    public void broadcastChanges() {
    }

    public void broadcastFullState() {
    }

    public void sendAllDataToRemote() {
    }

    /** The menu closes: the carried stack goes back to the player. */
    public void removed(Player player) {
        // Minecraft does this only on the server, and it drops the stack instead when the player
        // is dead or has disconnected; here the stack always goes back into the inventory.
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    public static int getQuickcraftHeader(int button) {
        return button & 3;
    }

    public static int getQuickcraftType(int button) {
        return button >> 2 & 3;
    }

    /** The button value of a drag click: header 0 start, 1 add slot, 2 end; type 0 split, 1 one each, 2 full stacks. */
    public static int getQuickcraftMask(int header, int type) {
        return header & 3 | (type & 3) << 2;
    }

    /**
     * Minecraft also handles swap, clone and throw clicks; this stub's input kinds have none of
     * them.
     */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (input == ContainerInput.QUICK_CRAFT) {
            quickcraft(slotId, button, player);
            return;
        }
        if (quickcraftStatus != 0) {
            resetQuickCraft();
            return;
        }
        if ((input == ContainerInput.PICKUP || input == ContainerInput.QUICK_MOVE) && (button == 0 || button == 1)) {
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!carried.isEmpty()) {
                    player.drop(button == 0 ? carried : carried.split(1), true, Prediction.SERVER_ONLY);
                    if (button == 0) {
                        carried = ItemStack.EMPTY;
                    }
                }
            } else if (slotId < 0 || slotId >= slots.size()) {
                return;
            } else if (input == ContainerInput.QUICK_MOVE) {
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) {
                    return;
                }
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
            } else {
                // Minecraft first lets the slot's item and the carried item take over the click,
                // as bundles do; this stub goes straight to the plain take, place, swap and merge
                // moves.
                pickup(slots.get(slotId), button, player);
            }
        } else if (input == ContainerInput.PICKUP_ALL && slotId >= 0 && slotId < slots.size()) {
            pickupAll(slots.get(slotId), button, player);
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty()) {
                carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int count = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                slot.tryRemove(count, Integer.MAX_VALUE, player).ifPresent(taken -> {
                    carried = taken;
                    slot.onTake(player, taken);
                });
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack held = carried;
                    carried = inSlot;
                    slot.setByPlayer(held);
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                ItemStack held = carried;
                slot.tryRemove(inSlot.getCount(), held.getMaxStackSize() - held.getCount(), player).ifPresent(taken -> {
                    held.grow(taken.getCount());
                    slot.onTake(player, taken);
                });
            }
        }
        slot.setChanged();
    }

    private void pickupAll(Slot clicked, int button, Player player) {
        if (carried.isEmpty() || (clicked.hasItem() && clicked.mayPickup(player))) {
            return;
        }
        int start = button == 0 ? 0 : slots.size() - 1;
        int step = button == 0 ? 1 : -1;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = start; i >= 0 && i < slots.size() && carried.getCount() < carried.getMaxStackSize(); i += step) {
                Slot slot = slots.get(i);
                // Minecraft also asks the menu whether each slot may be gathered from, which
                // crafting menus use to skip their result slot; this stub has no such check.
                if (slot.hasItem() && canItemQuickReplace(slot, carried, true) && slot.mayPickup(player)) {
                    ItemStack stack = slot.getItem();
                    if (pass != 0 || stack.getCount() != stack.getMaxStackSize()) {
                        ItemStack taken = slot.safeTake(stack.getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                        carried.grow(taken.getCount());
                    }
                }
            }
        }
    }

    private void quickcraft(int slotId, int button, Player player) {
        int previous = quickcraftStatus;
        quickcraftStatus = getQuickcraftHeader(button);
        if ((previous != 1 || quickcraftStatus != 2) && previous != quickcraftStatus) {
            resetQuickCraft();
        } else if (carried.isEmpty()) {
            resetQuickCraft();
        } else if (quickcraftStatus == 0) {
            quickcraftType = getQuickcraftType(button);
            boolean valid = quickcraftType == 0 || quickcraftType == 1
                    || (quickcraftType == 2 && player.getAbilities().instabuild);
            if (valid) {
                quickcraftStatus = 1;
                quickcraftSlots.clear();
            } else {
                resetQuickCraft();
            }
        } else if (quickcraftStatus == 1) {
            if (slotId < 0 || slotId >= slots.size()) {
                return;
            }
            Slot slot = slots.get(slotId);
            // Minecraft also asks the menu whether the slot may be dragged to; there is no such
            // check here.
            if (canItemQuickReplace(slot, carried, true) && slot.mayPlace(carried)
                    && (quickcraftType == 2 || carried.getCount() > quickcraftSlots.size())) {
                quickcraftSlots.add(slot);
            }
        } else if (quickcraftStatus == 2) {
            if (quickcraftSlots.size() == 1) {
                int only = quickcraftSlots.iterator().next().index;
                int type = quickcraftType;
                resetQuickCraft();
                clicked(only, type, ContainerInput.PICKUP, player);
                return;
            }
            if (!quickcraftSlots.isEmpty()) {
                ItemStack source = carried.copy();
                int remaining = carried.getCount();
                for (Slot slot : quickcraftSlots) {
                    if (canItemQuickReplace(slot, carried, true) && slot.mayPlace(carried)
                            && (quickcraftType == 2 || carried.getCount() >= quickcraftSlots.size())) {
                        int existing = slot.hasItem() ? slot.getItem().getCount() : 0;
                        int max = Math.min(source.getMaxStackSize(), slot.getMaxStackSize(source));
                        int per = switch (quickcraftType) {
                            case 0 -> source.getCount() / quickcraftSlots.size();
                            case 1 -> 1;
                            default -> source.getMaxStackSize();
                        };
                        int target = Math.min(per + existing, max);
                        remaining -= target - existing;
                        slot.setByPlayer(source.copyWithCount(target));
                    }
                }
                source.setCount(remaining);
                carried = source.isEmpty() ? ItemStack.EMPTY : source;
            }
            resetQuickCraft();
        } else {
            resetQuickCraft();
        }
    }

    private void resetQuickCraft() {
        quickcraftStatus = 0;
        quickcraftSlots.clear();
    }

    /** Whether the slot is empty or holds the same item with room (by count) for it. */
    public static boolean canItemQuickReplace(Slot slot, ItemStack stack, boolean ignoreCount) {
        // A null slot throws here; Minecraft treats a null slot as empty and returns true.
        if (!slot.hasItem()) {
            return true;
        }
        return ItemStack.isSameItemSameComponents(stack, slot.getItem())
                && slot.getItem().getCount() + (ignoreCount ? 0 : stack.getCount()) <= stack.getMaxStackSize();
    }

    /** Moves the stack into slots [start, end): first onto matching stacks, then into an empty slot. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverse ? end - 1 - n : start + n);
            ItemStack target = slot.getItem();
            if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                int max = slot.getMaxStackSize(target);
                int add = Math.min(stack.getCount(), max - target.getCount());
                if (add > 0) {
                    stack.shrink(add);
                    target.grow(add);
                    slot.setChanged();
                    moved = true;
                }
            }
        }
        for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverse ? end - 1 - n : start + n);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                moved = true;
                break;
            }
        }
        return moved;
    }
}
