package com.valdetia.mechtrowel.compat.ae2;

import com.valdetia.mechtrowel.util.PlatformUtil;

/**
 * Main interface for Applied Energistics 2 compatibility.
 * All methods delegate to AE2Methods which contains the actual AE2 API calls.
 * If AE2 is not loaded, all methods return without touching AE2 classes.
 */
public class AE2Compat {
    private static final boolean AE2_LOADED = PlatformUtil.isModLoaded("ae2");

    public static boolean isAE2Loaded() {
        return AE2_LOADED;
    }

    public static void registerGridLinkable() {
        if (!AE2_LOADED) return;
        AE2Methods.registerGridLinkable();
    }
}
