// Stand-in for Minecraft's SmithingMenu: the smithing table's slots; the result comes from the server's smithing recipes.
package net.minecraft.world.inventory;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Slots 0 template, 1 base, 2 addition, 3 result. Any change to the inputs recomputes the result. */
public class SmithingMenu extends AbstractContainerMenu {
    private final MinecraftServer server;
    private final SimpleContainer inputs = new SimpleContainer(3) {
        @Override
        public void setChanged() {
            slotsChanged(this);
        }
    };
    private final SimpleContainer result = new SimpleContainer(1);

    public SmithingMenu(int containerId, Inventory inventory) {
        super(null, containerId);
        this.server = inventory.player.getServer();
        // Minecraft also adds the player's inventory slots after the result; this menu has only
        // these four.
        for (int i = 0; i < 3; i++) {
            addSlot(new Slot(inputs, i, 8 + i * 18, 48));
        }
        addSlot(new Slot(result, 0, 98, 48) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            /** Taking the result uses up one of each input. */
            @Override
            public void onTake(Player player, ItemStack stack) {
                for (int i = 0; i < 3; i++) {
                    inputs.removeItem(i, 1);
                }
            }
        });
    }

    @Override
    public void slotsChanged(net.minecraft.world.Container container) {
        if (container == inputs) {
            ItemStack template = inputs.getItem(0), base = inputs.getItem(1), addition = inputs.getItem(2);
            result.setItem(0, server.getRecipeManager().getSmithingRecipeFor(template, base, addition)
                    .map(recipe -> recipe.assemble(base)).orElse(ItemStack.EMPTY));
        }
        super.slotsChanged(container);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Minecraft checks that the table block still stands and that the player is within reach.
        return true;
    }
}
