package com.valdetia.mechtrowel.util;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

/**
 * Loader-specific calls shared by the common code.
 */
public class PlatformUtil {

    public static boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    /**
     * Shows a message to the player: above the hotbar when actionBar is true, otherwise in chat.
     */
    public static void sendClientMessage(Player player, Component message, boolean actionBar) {
        player.displayClientMessage(message, actionBar);
    }
}
