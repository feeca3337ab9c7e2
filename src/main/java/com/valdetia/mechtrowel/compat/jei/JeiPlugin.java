package com.valdetia.mechtrowel.compat.jei;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.gui.PaletteScreen;
import com.valdetia.mechtrowel.registry.ModRegistry;
import com.valdetia.mechtrowel.util.UpgradeTemplates;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * JEI plugin for Mech Trowel integration.
 *
 * Provides drag-and-drop ghost ingredient support:
 * - Drag blocks from JEI into the palette ghost slots
 * - Drag blocks into the icon slot when renaming
 */
@mezz.jei.api.JeiPlugin
public class JeiPlugin implements IModPlugin {
	
	@Override
	public Identifier getPluginUid() {
		// JEI identifies the plugin by this id, so it must stay stable and unique.
		return ModRegistry.modLoc("jei_plugin");
	}

	@Override
	public void registerGuiHandlers(IGuiHandlerRegistration registration) {
		// Register ghost ingredient handler for all palette screens
		if (!JeiCompat.isJeiLoaded()) {
			return;
		}
		
		// A registration failure is logged and swallowed, so JEI still loads, just without
		// drag-and-drop into palettes.
		try {
			// Create and register the handler
			JeiGhostIngredientHandlerAdapter adapter = new JeiGhostIngredientHandlerAdapter();
			registration.addGhostIngredientHandler(PaletteScreen.class, adapter);
			MechTrowel.LOGGER.info("Successfully registered JEI ghost ingredient handler for PaletteScreen");
		} catch (Exception e) {
			MechTrowel.LOGGER.error("Error registering JEI handlers: " + e.getMessage(), e);
		}
	}
	
	@Override
	public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
		// Hide unavailable upgrade templates from JEI's item list
		// Uses removeIngredientsAtRuntime to remove them from the ingredient list
		if (!JeiCompat.isJeiLoaded()) {
			return;
		}
		
		try {
			// Unavailable templates are computed when the JEI runtime becomes available.
			List<ItemStack> hidden = 
				UpgradeTemplates.unavailable();
			
			// An empty list skips the removal call and its log line.
			if (!hidden.isEmpty()) {
				// This only removes the stacks from JEI's ingredient list; the items themselves
				// stay registered.
				jeiRuntime.getIngredientManager().removeIngredientsAtRuntime(
					VanillaTypes.ITEM_STACK, hidden);
				MechTrowel.LOGGER.info("Hid {} unavailable upgrade templates from JEI", hidden.size());
			}
		} catch (Exception e) {
			MechTrowel.LOGGER.error("Error hiding items in JEI: " + e.getMessage(), e);
		}
	}
}
