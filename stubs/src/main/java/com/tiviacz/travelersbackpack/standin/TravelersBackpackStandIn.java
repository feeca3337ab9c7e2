// Stand-in for Traveler's Backpack itself (the mod): the backpack item, carried or worn.
package com.tiviacz.travelersbackpack.standin;

import com.tiviacz.travelersbackpack.component.ComponentUtils;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import standin.Registration;

/**
 * Registers travelersbackpack:standard. Its contents live in the stack (see BackpackWrapper);
 * using it on a block puts it on the player's back, where ComponentUtils finds it.
 */
@Mod("travelersbackpack")
public class TravelersBackpackStandIn {
    public TravelersBackpackStandIn(IEventBus modBus) {
        new Registration("travelersbackpack", modBus).item("standard", () -> new Item(new Item.Properties().stacksTo(1)) {
            @Override
            public InteractionResult useOn(UseOnContext context) {
                Player player = context.getPlayer();
                if (player == null || ComponentUtils.isWearingBackpack(player)) return InteractionResult.PASS;
                if (context.getLevel().isClientSide()) return InteractionResult.SUCCESS; // the server equips it
                ItemStack held = context.getItemInHand();
                ComponentUtils.equip(player, held.copy());
                held.setCount(0);
                return InteractionResult.SUCCESS;
            }
        });
    }
}
