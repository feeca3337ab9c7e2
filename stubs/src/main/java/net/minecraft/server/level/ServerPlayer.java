// Stand-in for Minecraft's ServerPlayer: only what MechTrowel calls.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** The server's player. */
public class ServerPlayer extends Player {
    /**
     * Called after openMenu made the server menu; the host sets it to build the client menu from
     * the menu type with the extra data and show the screen registered for that type.
     */
    public interface MenuOpener {
        void open(ServerPlayer player, MenuProvider provider, AbstractContainerMenu menu,
                  Consumer<RegistryFriendlyByteBuf> extraData);
    }

    public static MenuOpener menuOpener;

    private final MinecraftServer server;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /**
     * Opens a menu: closes the current one, makes the server menu through the provider, makes it
     * the open menu and hands it to {@link #menuOpener}. Empty when the provider made no menu.
     */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        if (menuOpener != null) {
            menuOpener.open(this, provider, menu, extraData);
        }
        return OptionalInt.of(containerCounter);
    }
}
