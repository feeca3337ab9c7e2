/*
 * Defines a stackable item (at most 16 per stack) whose only behaviour here is its hover tooltip.
 * The tooltip shows a red "disabled" line when the config reports this upgrade as off, then a gray
 * description and a dark-gray usage line, with no effect line.
 */
package com.valdetia.mechtrowel.item;

import com.valdetia.mechtrowel.config.ConfigHelper;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public class WandUpgradeItem extends Item {

    public WandUpgradeItem() {
        super(new Item.Properties().stacksTo(16));
    }

    public WandUpgradeItem(Properties properties) {
        // The caller's stack size is overridden with 16.
        super(properties.stacksTo(16));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay tooltipDisplay, Consumer<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The check runs on each call, ahead of the fixed lines.
        if (!ConfigHelper.isWandUpgradeEnabled()) tooltipComponents.accept(Component.translatable("item.mechtrowel.upgrade.disabled").withStyle(ChatFormatting.RED));
        tooltipComponents.accept(Component.translatable("item.mechtrowel.wand_upgrade.tooltip").withStyle(ChatFormatting.GRAY));
        tooltipComponents.accept(Component.translatable("item.mechtrowel.wand_upgrade.usage").withStyle(ChatFormatting.DARK_GRAY));
    }
}
