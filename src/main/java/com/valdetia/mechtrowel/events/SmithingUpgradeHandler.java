package com.valdetia.mechtrowel.events;

import com.valdetia.mechtrowel.util.SmithingUpgrades;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Patches the smithing result from the player tick: while a smithing table is open, the result
 * slot gets what {@link SmithingUpgrades#apply} makes of the template, base and addition slots.
 */
@EventBusSubscriber(modid = "mechtrowel")
public class SmithingUpgradeHandler {

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        if (!(player.containerMenu instanceof SmithingMenu smithingMenu)) return;

        // Slot indices: 0 template, 1 base, 2 addition, 3 result.
        Slot resultSlot = smithingMenu.getSlot(3);
        ItemStack result = resultSlot.getItem();
        ItemStack patched = SmithingUpgrades.apply(smithingMenu.getSlot(0).getItem(),
                smithingMenu.getSlot(1).getItem(), smithingMenu.getSlot(2).getItem(), result);
        // apply gives an equal stack on every later tick, so the slot is only set on a change.
        if (!ItemStack.matches(patched, result)) {
            resultSlot.set(patched);
        }
    }
}
