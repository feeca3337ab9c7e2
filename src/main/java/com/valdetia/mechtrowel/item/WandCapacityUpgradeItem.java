package com.valdetia.mechtrowel.item;

import com.valdetia.mechtrowel.MechTrowel;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class WandCapacityUpgradeItem extends Item {

    public WandCapacityUpgradeItem() {
        // A stack holds at most 8 of these.
        super(new Item.Properties().stacksTo(8));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The disabled notice is added before the description so it sits at the top of the
        // tooltip. The config is checked each time the tooltip is built, so it follows the current
        // setting.
        if (!MechTrowel.Config.isWandCapacityUpgradeEnabled()) tooltipComponents.add(Component.translatable("item.mechtrowel.upgrade.disabled").withStyle(ChatFormatting.RED));
        tooltipComponents.add(Component.translatable("item.mechtrowel.wand_capacity_upgrade.tooltip").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("item.mechtrowel.wand_capacity_upgrade.effect").withStyle(ChatFormatting.AQUA));
        tooltipComponents.add(Component.translatable("item.mechtrowel.wand_capacity_upgrade.usage").withStyle(ChatFormatting.DARK_GRAY));
    }
}
