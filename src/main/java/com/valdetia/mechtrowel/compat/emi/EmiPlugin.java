/*
 * EMI discovers this class through the EmiEntrypoint annotation and calls register. Unless
 * EmiCompat reports EMI as absent, register adds the PaletteScreen drag-drop handler. Any
 * exception during registration is logged with its stack trace instead of being propagated.
 */
package com.valdetia.mechtrowel.compat.emi;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.gui.PaletteScreen;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiRegistry;

/**
 * EMI plugin entry point for Mechanical Trowel
 */
@EmiEntrypoint
public class EmiPlugin implements dev.emi.emi.api.EmiPlugin {

    @Override
    public void register(EmiRegistry registry) {
        if (!EmiCompat.isEmiLoaded()) {
            return;
        }
        
        try {
            // Register drag-drop handler for our screen
            registry.addDragDropHandler(PaletteScreen.class, new EmiDragDropHandler());
            MechTrowel.LOGGER.info("Successfully registered EMI drag-drop handler for PaletteScreen");
        } catch (Exception e) {
            MechTrowel.LOGGER.error("Error registering EMI handlers: " + e.getMessage(), e);
        }
    }
}
