// Stand-in for Minecraft's Player: only what MechTrowel calls.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A player: inventory, abilities, the open menu, and the messages and dropped items the game
 * would show (recorded in {@link #messages} and {@link #dropped} for the host to print).
 */
public class Player extends LivingEntity {
    /** A chat line (actionBar false) or an action-bar line (actionBar true) shown to the player. */
    public record Message(Component text, boolean actionBar) {
    }

    private final Inventory inventory;
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public final List<Message> messages = new ArrayList<>();
    public final List<ItemStack> dropped = new ArrayList<>();

    public Player(Level level, String name) {
        super(level, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.inventory = new Inventory(this);
        this.inventoryMenu = new InventoryMenu(inventory);
        this.containerMenu = inventoryMenu;
        addAttribute(Attributes.BLOCK_INTERACTION_RANGE);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    public MinecraftServer getServer() {
        return level().getServer();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return inventory.getItem(inventorySlot(slot));
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.setItem(inventorySlot(slot), stack);
    }

    private int inventorySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelectedSlot();
            case OFFHAND -> Inventory.SLOT_OFFHAND;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
        };
    }

    /** Closes the open menu, back to the player's own inventory. */
    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    /** Throws the stack out of the player (recorded in {@link #dropped}). */
    public void drop(ItemStack stack, boolean randomly, Prediction prediction) {
        if (!stack.isEmpty()) {
            dropped.add(stack);
        }
    }

    public void sendSystemMessage(Component message) {
        messages.add(new Message(message, false));
    }

    /** Shows a message in chat, or above the hotbar when actionBar is true. */
    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(new Message(message, actionBar));
    }

    public void sendOverlayMessage(Component message) {
        messages.add(new Message(message, true));
    }
}
