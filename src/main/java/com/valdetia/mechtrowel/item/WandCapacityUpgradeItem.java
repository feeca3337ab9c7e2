/*
 * Defines a stackable item (at most 8 per stack) whose only behaviour here is its hover tooltip.
 * The tooltip shows a red "disabled" line when the config reports the capacity upgrade as off,
 * then three fixed translated lines in gray, aqua and dark gray.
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

public class WandCapacityUpgradeItem extends Item {

    public WandCapacityUpgradeItem() {
        super(new Item.Properties().stacksTo(8));
    }

    public WandCapacityUpgradeItem(Properties properties) {
        // stacksTo replaces any stack size already set on the passed properties, so every instance
        // caps at 8.
        super(properties.stacksTo(8));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay tooltipDisplay, Consumer<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The config check runs on every tooltip build and comes before the other lines, so the
        // disabled notice sits at the top.
        if (!ConfigHelper.isWandCapacityUpgradeEnabled()) tooltipComponents.accept(Component.translatable("item.mechtrowel.upgrade.disabled").withStyle(ChatFormatting.RED));
        tooltipComponents.accept(Component.translatable("item.mechtrowel.wand_capacity_upgrade.tooltip").withStyle(ChatFormatting.GRAY));
        tooltipComponents.accept(Component.translatable("item.mechtrowel.wand_capacity_upgrade.effect").withStyle(ChatFormatting.AQUA));
        tooltipComponents.accept(Component.translatable("item.mechtrowel.wand_capacity_upgrade.usage").withStyle(ChatFormatting.DARK_GRAY));
    }
}
