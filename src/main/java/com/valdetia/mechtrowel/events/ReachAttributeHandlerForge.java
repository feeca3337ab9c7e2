/*
 * This keeps a trowel's block-reach bonus applied as a player switches main-hand items. At the end
 * phase of each player tick, the held stack is compared with the one last stored for that player's
 * UUID. Only when the two differ is the modifier with the fixed id removed and then re-added from
 * the trowel's reach bonus. Logout and respawn drop the stored entry, so the next tick treats the
 * item as changed and rebuilds the modifier.
 */
package com.valdetia.mechtrowel.events;

import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.item.MechTrowelItem;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles reach attribute modification when holding the Mech Trowel.
 * Keeps the trowel logic separate from other items' reach attributes.
 */
@Mod.EventBusSubscriber(modid = "mechtrowel")
public class ReachAttributeHandlerForge {
	
	// Track last held item per player to detect changes
	private static final Map<UUID, ItemStack> lastHeldItem = new HashMap<>();
	
	/**
	 * A constant id lets each change remove exactly the modifier this handler added earlier and
	 * leave other reach modifiers untouched.
	 */
	private static final UUID REACH_MODIFIER_UUID =
			UUID.fromString("a8e7c62e-3b5d-4c1a-9f2e-1d8e7c62e3b5");
	
	@SubscribeEvent
	public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		lastHeldItem.remove(event.getEntity().m_20148_());
	}
	
	@SubscribeEvent
	public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
		// Clearing on respawn makes the next tick treat the item as changed, so the modifier is
		// applied again to the respawned player even if the same stack is held.
		lastHeldItem.remove(event.getEntity().m_20148_());
	}
	
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		
		Player player = event.player;
		if (player.m_9236_().m_5776_()) return;
		
		ItemStack mainHand = player.m_21205_();
		
		// Check if held item changed
		ItemStack lastItem = lastHeldItem.get(player.m_20148_());
		// A null entry means no stack is recorded yet, as happens on the first tick or after
		// logout or respawn, so the attribute is always refreshed then.
		if (lastItem != null && ItemStack.m_41728_(lastItem, mainHand)) {
			return; // Item hasn't changed
		}
		
		// The stack is stored before the attribute lookup, so a player without the reach attribute
		// is not looked up again each tick until the item changes.
		lastHeldItem.put(player.m_20148_(), mainHand.m_41777_());
		
		// Get reach attribute
		AttributeInstance reachAttr = player.m_21051_(
				ForgeMod.BLOCK_REACH.get());
		
		if (reachAttr == null) return;
		
		// Remove existing modifier
		reachAttr.m_22120_(REACH_MODIFIER_UUID);
		
		// Only modify if holding Mech Trowel
		if (mainHand.m_41720_() instanceof MechTrowelItem) {
			TrowelData trowelData = TrowelData.getOrCreate(mainHand);
			double reachBonus = trowelData.getReachBonus();
			
			// A bonus of zero or less adds no modifier; a bonus of 2.0 with ADDITION raises block
			// reach by 2.
			if (reachBonus > 0) {
				AttributeModifier modifier = new AttributeModifier(
						REACH_MODIFIER_UUID,
						"Mech Trowel Reach Bonus",
						reachBonus,
						AttributeModifier.Operation.ADDITION
				);
				reachAttr.m_22118_(modifier);
			}
		}
	}
}
