/*
 * Wraps every server-side ItemStack.useOn call in a PlacementTransaction. At the head it begins a
 * transaction for the player, with a flag saying whether the used item is a trowel. At the return
 * it finishes that transaction with whether the use consumed the action.
 */
package com.valdetia.mechtrowel.mixin;

import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.valdetia.mechtrowel.util.PlacementTransaction;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public abstract class TrowelUseTransactionMixin {

    @Inject(method = "useOn", at = @At("HEAD"))
    private void mechtrowel$beginUse(
            UseOnContext context, CallbackInfoReturnable<InteractionResult> cir) {
        // The same guard appears in both hooks, so begin and finish are skipped together for
        // client or player-less uses and stay paired.
        if (context.getPlayer() == null || context.getLevel().isClientSide()) {
            return;
        }

        PlacementTransaction.begin(
                context.getPlayer(),
                ((ItemStack)(Object)this).getItem() instanceof MechTrowelItem);
    }

    @Inject(method = "useOn", at = @At("RETURN"))
    private void mechtrowel$finishUse(
            UseOnContext context, CallbackInfoReturnable<InteractionResult> cir) {
        if (context.getPlayer() == null || context.getLevel().isClientSide()) {
            return;
        }

        // A successful use passes true here, and a pass or fail result passes false.
        PlacementTransaction.finish(cir.getReturnValue().consumesAction());
    }
}
