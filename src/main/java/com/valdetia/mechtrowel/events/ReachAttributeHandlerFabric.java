package com.valdetia.mechtrowel.events;

import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.item.MechTrowelItem;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

/**
 * Fabric version: Handles applying/removing reach attribute based on player's held item.
 * The player's main hand is checked at the end of every server tick.
 */
public class ReachAttributeHandlerFabric {
    
    // Unique identifier for our attribute modifier
    // Use a fixed identifier - we'll remove and re-add as needed
    private static final Identifier REACH_MODIFIER_ID = Identifier.fromNamespaceAndPath("mechtrowel", "reach_bonus");
    
    // Track last held items to detect changes (UUID -> last item)
    private static final Map<UUID, ItemStack> lastHeldItem = new HashMap<>();

    /**
     * Call once only. Each extra registration adds another end-of-tick pass over every online
     * player.
     */
    public static void register() {
        // Register server tick event to check player inventory
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                handlePlayer(player);
            }
        });
    }

    private static void handlePlayer(ServerPlayer player) {
        ItemStack mainHand = player.getMainHandItem();
        UUID playerUUID = player.getUUID();
        
        // Check if held item changed (optimization - only update when needed)
        ItemStack lastItem = lastHeldItem.get(playerUUID);
        // A player seen for the first time has no entry, so their first tick always falls through
        // and sets the modifier state. matches also compares count and components, so toggling
        // reach data on the same trowel counts as a change.
        // A trowel without the modifier is rechecked, since respawning or reconnecting drops
        // transient modifiers while the held item stays the same.
        boolean trowelWithoutModifier = mainHand.getItem() instanceof MechTrowelItem
            && player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE) != null
            && player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE).getModifier(REACH_MODIFIER_ID) == null;
        if (lastItem != null && ItemStack.matches(lastItem, mainHand) && !trowelWithoutModifier) {
            return; // No change
        }
        
        // Update tracked item
        lastHeldItem.put(playerUUID, mainHand.copy());
        
        // Get current modifier state
        AttributeInstance reachAttribute = player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE);
        // The tracker is already updated at this point, so a player without this attribute is not
        // rechecked until their held item changes.
        if (reachAttribute == null) return;
        
        // Determine if we should have the modifier
        boolean shouldHaveModifier = false;
        // Added straight onto the block interaction range (ADD_VALUE), so a bonus of 2 on a base
        // of 4.5 gives 6.5.
        double reachBonus = 0;
        
        // Any other item leaves shouldHaveModifier false, so switching away from the trowel
        // removes the bonus.
        if (mainHand.getItem() instanceof MechTrowelItem) {
            TrowelData trowelData = TrowelData.getOrCreate(mainHand);
            if (trowelData.isReachUpgraded() && trowelData.isReachActive()) {
                shouldHaveModifier = true;
                reachBonus = trowelData.getReachBonus();
            }
        }
        
        // Get current modifier (if any)
        AttributeModifier currentModifier = reachAttribute.getModifier(REACH_MODIFIER_ID);
        
        if (shouldHaveModifier) {
            // Should have modifier - check if it needs to be added or updated
            if (currentModifier == null || currentModifier.amount() != reachBonus) {
                // Remove old if exists
                if (currentModifier != null) {
                    // Removed first because the attribute will not take a second modifier with the
                    // same identifier.
                    reachAttribute.removeModifier(REACH_MODIFIER_ID);
                }
                // Add new modifier
                AttributeModifier modifier = new AttributeModifier(
                    REACH_MODIFIER_ID,
                    reachBonus,
                    AttributeModifier.Operation.ADD_VALUE
                );
                // Transient, so it is not written to saved player data.
                reachAttribute.addTransientModifier(modifier);
            }
        } else {
            // Should not have modifier - remove if present
            if (currentModifier != null) {
                reachAttribute.removeModifier(REACH_MODIFIER_ID);
            }
        }
    }
}
