/*
 * Records once, when the class loads, whether the platform reports the jei mod as loaded, and
 * exposes that flag; init only logs a message, and only when the flag is set.
 */
package com.valdetia.mechtrowel.compat.jei;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.util.PlatformUtil;

/**
 * JEI integration for drag-and-drop ghost ingredient support.
 */
public class JeiCompat {
	
	private static boolean jeiLoaded = false;
	
	static {
		// Evaluated a single time; later calls read the cached flag.
		jeiLoaded = PlatformUtil.isModLoaded("jei");
	}
	
	public static boolean isJeiLoaded() {
		return jeiLoaded;
	}
	
	public static void init() {
		if (!jeiLoaded) {
			return;
		}
		
		try {
			MechTrowel.LOGGER.info("JEI integration enabled - drag-and-drop support active");
		} catch (Exception e) {
			MechTrowel.LOGGER.warn("Failed to initialize JEI integration: " + e.getMessage());
		}
	}
}
