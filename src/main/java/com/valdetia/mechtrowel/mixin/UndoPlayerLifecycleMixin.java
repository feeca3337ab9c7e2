/*
 * Drops a player's wand undo history as the server's player list removes them, so history does not
 * outlive the session.
 */
package com.valdetia.mechtrowel.mixin;

import com.valdetia.mechtrowel.util.WandUndoManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerList.class)
public abstract class UndoPlayerLifecycleMixin {
    @Inject(method = "remove", at = @At("HEAD"))
    private void mechtrowel$clearUndo(ServerPlayer player, CallbackInfo ci) {
        // History is keyed by UUID, so this runs at the head while the player object is still
        // intact.
        WandUndoManager.clearHistory(player.getUUID());
    }
}
