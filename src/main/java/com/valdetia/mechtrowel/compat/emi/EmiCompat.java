/*
 * Records once, in a static initializer, whether EMI is loaded. init only logs that the
 * integration is active, because EMI itself discovers the annotated plugin class that does the
 * registration.
 */
package com.valdetia.mechtrowel.compat.emi;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.util.PlatformUtil;

public class EmiCompat {

    private static boolean emiLoaded = false;

    static {
        emiLoaded = PlatformUtil.isModLoaded("emi");
    }

    public static boolean isEmiLoaded() {
        return emiLoaded;
    }

    public static void init() {
        if (!emiLoaded) {
            return;
        }
        
        try {
            // EMI integration is handled via @EmiEntrypoint annotation
            // The EmiPlugin class will be discovered automatically
            MechTrowel.LOGGER.info("EMI integration enabled - drag-and-drop support active");
        } catch (Exception e) {
            MechTrowel.LOGGER.warn("Failed to initialize EMI integration: " + e.getMessage());
        }
    }
}
