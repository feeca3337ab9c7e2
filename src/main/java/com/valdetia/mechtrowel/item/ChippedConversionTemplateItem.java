/*
 * Defines a stackable item whose hover tooltip puts a red disabled notice first when the config
 * helper reports the chipped conversion upgrade as off, then a gray description and a darker usage
 * line.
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

public class ChippedConversionTemplateItem extends Item {

    public ChippedConversionTemplateItem() {
        // Caps a stack at 16 items instead of the usual 64.
        super(new Item.Properties().stacksTo(16));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay tooltipDisplay, Consumer<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The notice is added before the other lines, so it shows at the top of the tooltip.
        if (!ConfigHelper.isChippedConversionUpgradeEnabled()) {
            tooltipComponents.accept(Component.translatable("item.mechtrowel.upgrade.disabled").withStyle(ChatFormatting.RED));
        }
        // These two lines are added whatever the config says, so the tooltip has two or three
        // lines.
        tooltipComponents.accept(Component.translatable("item.mechtrowel.chipped_template.tooltip").withStyle(ChatFormatting.GRAY));
        tooltipComponents.accept(Component.translatable("item.mechtrowel.chipped_template.usage").withStyle(ChatFormatting.DARK_GRAY));
    }
}
