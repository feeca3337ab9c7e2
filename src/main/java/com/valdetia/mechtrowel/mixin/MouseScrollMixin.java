/*
 * Lets the mouse wheel cycle the trowel's placement restriction instead of its usual effect while
 * shift is held and a trowel is in hand. Runs at the head of the client's scroll handler, looks
 * for a trowel in the main hand and then the off hand, and reads the trowel's building mode from
 * its stack. Only in WAND mode does it cancel the scroll and send the server a
 * CYCLE_PLACEMENT_RESTRICTION packet carrying a direction of 1 or -1.
 */
package com.valdetia.mechtrowel.mixin;

import com.valdetia.mechtrowel.client.KeyBindingsFabric;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.valdetia.mechtrowel.network.TrowelPacket;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public class MouseScrollMixin {

    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void onMouseScroll(long window, double horizontal, double vertical, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();

        // With no player, or with a screen open, the scroll is left alone so menus still scroll
        // normally.
        if (mc.player == null || mc.gui.screen() != null) {
            return;
        }

        Player player = mc.player;
        ItemStack trowelStack = null;

        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();

        // The main hand wins when both hands hold a trowel.
        if (mainHand.getItem() instanceof MechTrowelItem) {
            trowelStack = mainHand;
        } else if (offHand.getItem() instanceof MechTrowelItem) {
            trowelStack = offHand;
        }

        if (trowelStack == null) {
            return;
        }

        // Shift counts as held when either of these two key codes is down.
        boolean shiftPressed = InputConstants.isKeyDown(225) || InputConstants.isKeyDown(229);

        boolean modifierPressed = KeyBindingsFabric.RESTRICTION_MODIFIER.isDown();
        boolean isUnbound = KeyBindingsFabric.RESTRICTION_MODIFIER.isUnbound();

        // An unbound modifier key means shift alone is enough, so clearing the binding does not
        // disable the feature.
        boolean shouldActivate = shiftPressed && (isUnbound || modifierPressed);
        if (shouldActivate) {
            TrowelData data = TrowelData.getOrCreate(trowelStack);
            // Outside WAND mode nothing is cancelled and the normal scroll goes ahead.
            if (data.getBuildingMode() == com.valdetia.mechtrowel.data.TrowelData.BuildingMode.WAND) {
                ci.cancel();
                // Any non-positive delta, including zero, maps to -1.
                int direction = vertical > 0 ? 1 : -1;
                CompoundTag dirData = new CompoundTag();
                dirData.putInt("direction", direction);
                ClientPlayNetworking.send(new TrowelPacket(TrowelPacket.Action.CYCLE_PLACEMENT_RESTRICTION, 0, dirData));
            }
        }
    }
}
