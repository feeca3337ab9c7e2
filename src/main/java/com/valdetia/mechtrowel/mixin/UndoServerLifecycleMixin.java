/*
 * Clears all wand undo history and any placement transaction state when the server begins
 * stopping, so no static state carries into the next server run in the same process.
 */
package com.valdetia.mechtrowel.mixin;

import com.valdetia.mechtrowel.util.PlacementTransaction;
import com.valdetia.mechtrowel.util.WandUndoManager;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
public abstract class UndoServerLifecycleMixin {
    @Inject(method = "stopServer", at = @At("HEAD"))
    private void mechtrowel$clearUndo(CallbackInfo ci) {
        WandUndoManager.clearAll();
        PlacementTransaction.clear();
    }
}
