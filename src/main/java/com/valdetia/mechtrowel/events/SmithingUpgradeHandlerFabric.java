/*
 * Every fifth server tick, this checks the open menu of each online player. When that menu is a
 * smithing-style menu whose base slot and result slot both hold a trowel, the item in the addition
 * slot selects one upgrade. That upgrade's flags are set on the result stack's trowel data and
 * saved back to the stack. An upgrade is written only when neither the base nor the result already
 * has it and its config switch is on, so later ticks leave an already upgraded result alone.
 * Nothing runs until register is called.
 */
package com.valdetia.mechtrowel.events;

import com.valdetia.mechtrowel.config.ModConfig;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.item.AE2TemplateItem;
import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.valdetia.mechtrowel.item.RSTemplateItem;
import com.valdetia.mechtrowel.item.ReachUpgradeTemplateItem;
import com.valdetia.mechtrowel.item.VariantConversionTemplateItem;
import com.valdetia.mechtrowel.item.WandCapacityTemplateItem;
import com.valdetia.mechtrowel.item.WandTemplateItem;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1657;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_4862;

/**
 * Fabric equivalent of SmithingUpgradeHandler.
 * Uses a server tick counter to check for smithing upgrades every 5 ticks (0.25s).
 *
 * When a smithing table holds a trowel result, the upgrade from the addition
 * slot is written into the result's trowel data.
 */
public class SmithingUpgradeHandlerFabric {

    public static void register() {
        // The modulo test runs the scan on ticks 0, 5, 10 and so on, so a result that appears
        // between scans waits up to four ticks for its upgrade.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Check every 5 ticks (0.25 seconds)
            if (server.method_3780() % 5 != 0) return;

            for (class_3222 player : server.method_3760().method_14571()) {
                handlePlayer(player);
            }
        });
    }

    private static void handlePlayer(class_1657 player) {
        // Only handle smithing table sessions
        if (!(player.field_7512 instanceof class_4862 smithingMenu)) return;

        // Slots are read by fixed index: 0 is the template, 1 the base, 2 the addition and 3 the
        // result.
        class_1735 resultSlot = smithingMenu.method_7611(3);
        class_1799 result = resultSlot.method_7677();

        // Result must be a mechtrowel item
        if (result.method_7960() || !(result.method_7909() instanceof MechTrowelItem)) return;

        class_1735 templateSlot = smithingMenu.method_7611(0);
        class_1799 template = templateSlot.method_7677();

        class_1735 baseSlot = smithingMenu.method_7611(1);
        class_1799 base = baseSlot.method_7677();

        class_1735 additionSlot = smithingMenu.method_7611(2);
        class_1799 addition = additionSlot.method_7677();

        // Need a valid base trowel
        if (base.method_7960() || !(base.method_7909() instanceof MechTrowelItem)) return;

        // Get existing trowel data from result and base
        TrowelData resultData = TrowelData.getOrCreate(result);
        // Both sides are consulted. The base check stops an upgrade from being re-applied when the
        // input trowel already had it. The result check stops a result that an earlier tick
        // already upgraded from being written and saved again.
        TrowelData baseData = TrowelData.getOrCreate(base);

        // Handle each upgrade type
        if (addition.method_7909() instanceof WandTemplateItem) {
            if (!resultData.isWandEnabled() && !baseData.isWandEnabled()
                    && ModConfig.isWandUpgradeEnabled()) {
                resultData.setWandEnabled(true);
                resultData.save(result);
            }
        } else if (addition.method_7909() instanceof WandCapacityTemplateItem) {
            // Capacity is the only upgrade that depends on another one: it requires the wand flag
            // on the base, and it also sets the wand flag on the result.
            if (baseData.isWandEnabled() && !resultData.isCapacityUpgraded()
                    && !baseData.isCapacityUpgraded()
                    && ModConfig.isWandCapacityUpgradeEnabled()) {
                resultData.setWandEnabled(true);
                resultData.setCapacityUpgraded(true);
                resultData.save(result);
            }
        } else if (addition.method_7909() instanceof VariantConversionTemplateItem) {
            if (!resultData.isChippedConversionEnabled() && !baseData.isChippedConversionEnabled()
                    && ModConfig.isChippedConversionUpgradeEnabled()) {
                // Chipped conversion, AE2 and RS each set both an enabled flag and an active flag,
                // so the result leaves the table with the upgrade switched on.
                resultData.setChippedConversionEnabled(true);
                resultData.setChippedConversionActive(true);
                resultData.save(result);
            }
        } else if (addition.method_7909() instanceof ReachUpgradeTemplateItem) {
            if (!resultData.isReachUpgraded() && !baseData.isReachUpgraded()
                    && ModConfig.isReachUpgradeEnabled()) {
                resultData.setReachUpgraded(true);
                resultData.save(result);
            }
        } else if (addition.method_7909() instanceof AE2TemplateItem) {
            if (!resultData.isAE2Enabled() && !baseData.isAE2Enabled()
                    && ModConfig.isAE2UpgradeEnabled()) {
                resultData.setAE2Enabled(true);
                resultData.setAE2Active(true);
                resultData.save(result);
            }
        } else if (addition.method_7909() instanceof RSTemplateItem) {
            if (!resultData.isRSEnabled() && !baseData.isRSEnabled()
                    && ModConfig.isRSUpgradeEnabled()) {
                resultData.setRSEnabled(true);
                resultData.setRSActive(true);
                resultData.save(result);
            }
        }
    }
}
