/*
 * Builds the list of upgrade-template stacks that should be hidden because their feature is
 * unavailable. unavailable calls hideUnless once per template, passing a flag that combines the
 * config switch and, for integration templates, whether the needed mod is loaded. hideUnless adds
 * a stack only when that flag is false.
 */
package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.config.ConfigHelper;
import com.valdetia.mechtrowel.registry.ModRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class UpgradeTemplates {

    private UpgradeTemplates() {
    }

    /**
     * Returns a new list on each call. The list is empty when every template is available and
     * otherwise holds at most one stack per template, in call order.
     */
    public static List<ItemStack> unavailable() {
        List<ItemStack> hidden = new ArrayList<>();
        hideUnless(hidden, "wand_template", ConfigHelper.isWandUpgradeEnabled());
        hideUnless(hidden, "wand_capacity_template", ConfigHelper.isWandCapacityUpgradeEnabled());
        // Conversion counts as available when its switch is on and either chipped or rechiseled is
        // loaded; with both mods absent it is hidden even when enabled.
        hideUnless(hidden, "variant_conversion_template",
                ConfigHelper.isChippedConversionUpgradeEnabled()
                        && (PlatformUtil.isModLoaded("chipped") || PlatformUtil.isModLoaded("rechiseled")));
        hideUnless(hidden, "reach_upgrade_template", ConfigHelper.isReachUpgradeEnabled());
        hideUnless(hidden, "ae2_template", ConfigHelper.isAE2UpgradeEnabled() && PlatformUtil.isModLoaded("ae2"));
        hideUnless(hidden, "rs_template", ConfigHelper.isRSUpgradeEnabled() && PlatformUtil.isModLoaded("refinedstorage"));
        return hidden;
    }

    private static void hideUnless(List<ItemStack> hidden, String id, boolean available) {
        if (available) return;
        var item = BuiltInRegistries.ITEM.getValue(ModRegistry.modLoc(id));
        // An id whose lookup yields air is skipped, so the list never gains an air stack.
        if (item != Items.AIR) {
            hidden.add(new ItemStack(item));
        }
    }
}
