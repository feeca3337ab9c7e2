/*
 * Every fifth end-of-tick pass, when a player's open menu is a SmithingMenu with MechTrowelItem
 * stacks in slots 1 and 3 and any stack in slot 2, the handler reads TrowelData from slots 1 and
 * 3. The item type in slot 2, together with its ConfigHelper switch, picks one branch. That branch
 * sets flags on slot 3's data and saves them back onto that stack, but only while neither stack
 * already has the flag.
 */
package com.valdetia.mechtrowel.events;

import com.valdetia.mechtrowel.config.ConfigHelper;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.item.AE2TemplateItem;
import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.valdetia.mechtrowel.item.RSTemplateItem;
import com.valdetia.mechtrowel.item.ReachUpgradeTemplateItem;
import com.valdetia.mechtrowel.item.VariantConversionTemplateItem;
import com.valdetia.mechtrowel.item.WandCapacityTemplateItem;
import com.valdetia.mechtrowel.item.WandTemplateItem;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "mechtrowel")
public class SmithingUpgradeHandlerForge {

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires in both START and END phases, so this keeps the work to one pass
        // per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;
        // Only values divisible by 5 go on: 10 passes, 12 returns.
        if (player.f_19797_ % 5 != 0) return; // check every 5 ticks

        if (player.f_36096_ instanceof SmithingMenu smithingMenu) {
            ItemStack result = smithingMenu.m_38853_(3).m_7993_();
            // Slot 3 is treated as the output, so without a trowel there, nothing is touched.
            if (result.m_41619_() || !(result.m_41720_() instanceof MechTrowelItem)) return;

            ItemStack base = smithingMenu.m_38853_(1).m_7993_();
            if (base.m_41619_() || !(base.m_41720_() instanceof MechTrowelItem)) return;

            ItemStack addition = smithingMenu.m_38853_(2).m_7993_();
            if (addition.m_41619_()) return;

            // Slot 1's data is only read for the checks below; slot 3's data is the only one
            // written, through save(result).
            TrowelData baseData = TrowelData.getOrCreate(base);
            TrowelData resultData = TrowelData.getOrCreate(result);

            // Only the first branch whose item type and config switch both hold is run on a given
            // pass.
            if (addition.m_41720_() instanceof WandTemplateItem && ConfigHelper.isWandUpgradeEnabled()) {
                // Checking both stacks makes the save run once: on the first pass the flag is
                // false and is saved, and on later passes the result already reads true and the
                // save is skipped.
                if (!resultData.isWandEnabled() && !baseData.isWandEnabled()) {
                    resultData.setWandEnabled(true);
                    resultData.save(result);
                }
            } else if (addition.m_41720_() instanceof WandCapacityTemplateItem
                    && ConfigHelper.isWandCapacityUpgradeEnabled()) {
                // This returns rather than skipping, and a slot 1 trowel without the wand flag
                // gets no capacity flags at all.
                if (!baseData.isWandEnabled()) return; // require real wand base
                if (!resultData.isCapacityUpgraded() && !baseData.isCapacityUpgraded()) {
                    // The wand flag is set too, so the output carries it along with the capacity
                    // flags.
                    resultData.setWandEnabled(true);
                    resultData.setCapacityUpgraded(true);
                    resultData.setCapacityActive(true);
                    resultData.save(result);
                }
            } else if (addition.m_41720_() instanceof VariantConversionTemplateItem
                    && ConfigHelper.isChippedConversionUpgradeEnabled()) {
                if (!resultData.isChippedConversionEnabled() && !baseData.isChippedConversionEnabled()) {
                    resultData.setChippedConversionEnabled(true);
                    resultData.setChippedConversionActive(true);
                    resultData.save(result);
                }
            } else if (addition.m_41720_() instanceof ReachUpgradeTemplateItem
                    && ConfigHelper.isReachUpgradeEnabled()) {
                if (!resultData.isReachUpgraded() && !baseData.isReachUpgraded()) {
                    resultData.setReachUpgraded(true);
                    resultData.setReachActive(true);
                    resultData.save(result);
                }
            } else if (addition.m_41720_() instanceof AE2TemplateItem && ConfigHelper.isAE2UpgradeEnabled()) {
                // Unlike the capacity, conversion and reach branches, this one and the one after
                // set no active flag.
                if (!resultData.isAE2Enabled() && !baseData.isAE2Enabled()) {
                    resultData.setAE2Enabled(true);
                    resultData.save(result);
                }
            } else if (addition.m_41720_() instanceof RSTemplateItem && ConfigHelper.isRSUpgradeEnabled()) {
                if (!resultData.isRSEnabled() && !baseData.isRSEnabled()) {
                    resultData.setRSEnabled(true);
                    resultData.save(result);
                }
            }
        }
    }
}
