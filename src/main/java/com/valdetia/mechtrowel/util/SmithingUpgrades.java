/*
 * Turns a smithing-table output for a mech trowel into an upgraded copy, or blocks the craft.
 * apply finds which of six template kinds sits in the template or addition slot. It checks that
 * kind's config switch and the base trowel's existing TrowelData flags, then sets the new flags on
 * a copy of the result and saves them into that copy. isUpgradeTemplate decides which stacks count
 * as templates, for both slot checks.
 */
package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.config.ConfigHelper;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.item.AE2TemplateItem;
import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.valdetia.mechtrowel.item.RSTemplateItem;
import com.valdetia.mechtrowel.item.ReachUpgradeTemplateItem;
import com.valdetia.mechtrowel.item.VariantConversionTemplateItem;
import com.valdetia.mechtrowel.item.WandCapacityTemplateItem;
import com.valdetia.mechtrowel.item.WandTemplateItem;

import net.minecraft.world.item.ItemStack;

public final class SmithingUpgrades {

    private SmithingUpgrades() {
    }

    /**
     * Returns result unchanged when the base or result is not a trowel, or when no known template
     * is present. Returns ItemStack.EMPTY when the upgrade is switched off or cannot apply to this
     * base, and otherwise returns a new, upgraded copy of result.
     */
    public static ItemStack apply(ItemStack template, ItemStack base, ItemStack addition, ItemStack result) {
        if (!(base.getItem() instanceof MechTrowelItem) || !(result.getItem() instanceof MechTrowelItem)) return result;

        // The template slot wins when it holds an upgrade template; otherwise the addition slot is
        // tried, so the template item works in either slot.
        ItemStack upgrade = isUpgradeTemplate(template) ? template : addition;
        if (!isUpgradeTemplate(upgrade)) return result;
        // Prerequisite and duplicate checks read flags from the base, while new flags are written
        // to data on the copied result, which is the stack returned.
        TrowelData baseData = TrowelData.getOrCreate(base.copy());
        ItemStack upgraded = result.copy();
        TrowelData data = TrowelData.getOrCreate(upgraded);

        if (upgrade.getItem() instanceof WandTemplateItem) {
            // Returning EMPTY blocks the craft, so an upgrade the base already has cannot be
            // applied a second time.
            if (!ConfigHelper.isWandUpgradeEnabled() || baseData.isWandEnabled()) return ItemStack.EMPTY;
            data.setWandEnabled(true);
        } else if (upgrade.getItem() instanceof WandCapacityTemplateItem) {
            // Capacity needs the wand upgrade already on the base: a trowel with wand disabled
            // gets EMPTY here even when the config allows capacity.
            if (!ConfigHelper.isWandCapacityUpgradeEnabled() || !baseData.isWandEnabled() || baseData.isCapacityUpgraded())
                return ItemStack.EMPTY;
            data.setWandEnabled(true);
            data.setCapacityUpgraded(true);
            data.setCapacityActive(true);
        } else if (upgrade.getItem() instanceof VariantConversionTemplateItem) {
            if (!ConfigHelper.isChippedConversionUpgradeEnabled() || baseData.isChippedConversionEnabled())
                return ItemStack.EMPTY;
            data.setChippedConversionEnabled(true);
            data.setChippedConversionActive(true);
        } else if (upgrade.getItem() instanceof ReachUpgradeTemplateItem) {
            if (!ConfigHelper.isReachUpgradeEnabled() || baseData.isReachUpgraded()) return ItemStack.EMPTY;
            data.setReachUpgraded(true);
            data.setReachActive(true);
        } else if (upgrade.getItem() instanceof AE2TemplateItem) {
            if (!ConfigHelper.isAE2UpgradeEnabled() || baseData.isAE2Enabled()) return ItemStack.EMPTY;
            data.setAE2Enabled(true);
            data.setAE2Active(true);
        } else if (upgrade.getItem() instanceof RSTemplateItem) {
            if (!ConfigHelper.isRSUpgradeEnabled() || baseData.isRSEnabled()) return ItemStack.EMPTY;
            data.setRSEnabled(true);
            data.setRSActive(true);
        }

        // Flags set on data reach the returned stack only once save writes them into upgraded.
        data.save(upgraded);
        return upgraded;
    }

    /**
     * The six types here match the six branches in apply, so any stack passing this check hits
     * exactly one branch. A type listed here but not in apply would pass through as an unchanged
     * copy of result.
     */
    private static boolean isUpgradeTemplate(ItemStack stack) {
        return stack.getItem() instanceof WandTemplateItem
                || stack.getItem() instanceof WandCapacityTemplateItem
                || stack.getItem() instanceof VariantConversionTemplateItem
                || stack.getItem() instanceof ReachUpgradeTemplateItem
                || stack.getItem() instanceof AE2TemplateItem
                || stack.getItem() instanceof RSTemplateItem;
    }
}
