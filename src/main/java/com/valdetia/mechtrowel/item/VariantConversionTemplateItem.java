/*
 * Item whose only behaviour is its tooltip: stacks cap at 16, and the hover text gets a red
 * disabled warning when the chipped conversion upgrade is off in config, followed by gray
 * description and dark gray usage lines.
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

public class VariantConversionTemplateItem extends Item {
    public VariantConversionTemplateItem() {
        super(new Item.Properties().stacksTo(16));
    }
    
    /**
     * Any stack size already set on the passed properties is replaced by 16.
     */
    public VariantConversionTemplateItem(Properties properties) {
        super(properties.stacksTo(16));
    }
    
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay tooltipDisplay, Consumer<Component> tooltip, TooltipFlag tooltipFlag) {
        // The config flag is read on each call, so the warning follows the current setting.
        if (!ConfigHelper.isChippedConversionUpgradeEnabled()) {
            tooltip.accept(Component.translatable("item.mechtrowel.upgrade.disabled").withStyle(ChatFormatting.RED));
        }
        tooltip.accept(Component.translatable("item.mechtrowel.variant_template.tooltip").withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("item.mechtrowel.variant_template.usage").withStyle(ChatFormatting.DARK_GRAY));
    }
}
