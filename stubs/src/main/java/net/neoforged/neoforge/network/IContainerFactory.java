// Stand-in for NeoForge's IContainerFactory: the menu factory IMenuTypeExtension.create takes.
package net.neoforged.neoforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** Builds the client's menu from the extra data the server wrote when opening it. */
@FunctionalInterface
public interface IContainerFactory<T extends AbstractContainerMenu> extends MenuType.MenuSupplier<T> {
    @Override
    T create(int windowId, Inventory inventory, RegistryFriendlyByteBuf data);
}
