package com.valdetia.mechtrowel.compat.ae2;

import com.valdetia.mechtrowel.util.PlatformUtil;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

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

    /**
     * Returns ItemStack.EMPTY whenever AE2 is absent, the call throws, or nothing could be
     * extracted.
     */
    public static ItemStack extractBlockFromME(Player player, ItemStack trowel, Block block, int amount) {
        if (!AE2_LOADED) return ItemStack.EMPTY;
        try {
            return AE2Methods.extractBlockFromME(player, trowel, block, amount);
        } catch (Exception e) {
            return ItemStack.EMPTY;
        }
    }

    /** Returns 0 both for "none stored" and for "unavailable". */
    public static int countBlocksInME(Player player, ItemStack trowel, Block block) {
        if (!AE2_LOADED) return 0;
        try {
            return AE2Methods.countBlocksInME(player, trowel, block);
        } catch (Exception e) {
            return 0;
        }
    }
}
