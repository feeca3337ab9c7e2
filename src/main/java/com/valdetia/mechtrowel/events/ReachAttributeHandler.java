package com.valdetia.mechtrowel.events;

import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.item.MechTrowelItem;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Applies a {@link Attributes#BLOCK_INTERACTION_RANGE} modifier when the player is
 * holding a MechTrowel with an active reach upgrade. The modifier is removed when
 * the trowel is no longer in the main hand or the upgrade is toggled off.
 */
@EventBusSubscriber(modid = "mechtrowel")
public class ReachAttributeHandler {
    
    /**
     * A fixed id lets the handler find and replace its own modifier without touching other
     * modifiers on the same attribute.
     */
    private static final Identifier REACH_MODIFIER_ID = Identifier.fromNamespaceAndPath("mechtrowel", "reach_bonus");
    
    // Track what item each player was holding last tick to detect changes
    private static final Map<UUID, ItemStack> lastHeldItem = new HashMap<>();
    
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        lastHeldItem.remove(event.getEntity().getUUID());
    }
    
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        lastHeldItem.remove(event.getEntity().getUUID());
    }
    
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        
        // Only handle server-side
        if (player.level().isClientSide()) {
            return;
        }
        
        ItemStack mainHand = player.getMainHandItem();
        UUID playerUUID = player.getUUID();
        
        // Check if held item changed - avoid heavy operations if same item
        ItemStack previousItem = lastHeldItem.get(playerUUID);
        // ItemStack.matches compares item, count and components, so any change to the held stack
        // re-runs the update. The first tick for a player always runs because nothing is tracked
        // yet.
        if (previousItem != null && ItemStack.matches(previousItem, mainHand)) {
            // Same item, no change - early exit for performance
            return;
        }
        
        // Item changed, update tracking
        lastHeldItem.put(playerUUID, mainHand.copy());
        
        AttributeInstance reachAttribute = player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE);
        if (reachAttribute == null) {
            return;
        }
        
        // Determine if player is holding a trowel with active reach upgrade
        boolean holdingUpgradedTrowel = false;
        double reachBonus = 0.0;
        
        if (mainHand.getItem() instanceof MechTrowelItem) {
            TrowelData data = TrowelData.getOrCreate(mainHand);
            // Both the installed upgrade and its toggle must be on. Otherwise the bonus stays 0
            // and any existing modifier is removed.
            if (data.isReachUpgraded() && data.isReachActive()) {
                holdingUpgradedTrowel = true;
                reachBonus = data.getReachBonus();
            }
        }
        
        // Check if modifier exists
        AttributeModifier existingModifier = reachAttribute.getModifier(REACH_MODIFIER_ID);
        
        if (holdingUpgradedTrowel) {
            // Apply or update modifier
            if (existingModifier == null || existingModifier.amount() != reachBonus) {
                // Remove old modifier if it exists with different value
                if (existingModifier != null) {
                    reachAttribute.removeModifier(existingModifier);
                }
                
                // Add new modifier (transient = won't save to disk)
                AttributeModifier newModifier = new AttributeModifier(
                    REACH_MODIFIER_ID,
                    reachBonus,
                    AttributeModifier.Operation.ADD_VALUE
                );
                // Transient, so it is not saved with the player. After a restart the tracking map
                // is empty, and the first tick applies it again.
                reachAttribute.addTransientModifier(newModifier);
            }
        } else {
            // Remove modifier if not holding upgraded trowel
            if (existingModifier != null) {
                reachAttribute.removeModifier(existingModifier);
            }
        }
    }
}
