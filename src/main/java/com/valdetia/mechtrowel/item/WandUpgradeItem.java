package com.valdetia.mechtrowel.item;

import com.valdetia.mechtrowel.MechTrowel;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class WandUpgradeItem extends Item {

    public WandUpgradeItem() {
        // A stack holds up to 16, twice the capacity upgrade's limit of 8.
        super(new Item.Properties().stacksTo(16));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The red disabled line comes first, and only while the wand upgrade is switched off in
        // config.
        if (!MechTrowel.Config.isWandUpgradeEnabled()) tooltipComponents.add(Component.translatable("item.mechtrowel.upgrade.disabled").withStyle(ChatFormatting.RED));
        tooltipComponents.add(Component.translatable("item.mechtrowel.wand_upgrade.tooltip").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("item.mechtrowel.wand_upgrade.usage").withStyle(ChatFormatting.DARK_GRAY));
    }
}
