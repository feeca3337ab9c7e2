/*
 * Wraps each Refined Storage operation in a mod-presence check and a catch-all. Callers get false,
 * 0, ItemStack.EMPTY or a silent no-op whenever the mod is absent or the forwarded call throws.
 * The presence flag is computed once when the class initializes, and every method reads it before
 * RSMethods is ever reached.
 */
package com.valdetia.mechtrowel.compat.rs;

import com.valdetia.mechtrowel.util.PlatformUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Main interface for Refined Storage compatibility.
 * All methods delegate to RSMethods which contains the actual RS API calls.
 * If RS is not loaded, all methods return safe defaults without touching RS classes.
 */
public class RSCompat {
    /**
     * Set only by the static block below. Each method tests it first, so RSMethods is touched only
     * when the mod reports as loaded.
     */
    private static boolean RS_LOADED = false;

    static {
        // Check at runtime to avoid ClassNotFoundException
        RS_LOADED = PlatformUtil.isModLoaded("refinedstorage");
    }

    public static boolean isRSLoaded() {
        return RS_LOADED;
    }

    public static boolean isTrowelBound(ItemStack trowel) {
        if (!RS_LOADED) return false;
        try {
            return RSMethods.isTrowelBound(trowel);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns ItemStack.EMPTY both when nothing could be extracted and when an exception occurred,
     * so callers cannot tell the two apart.
     */
    public static ItemStack extractBlockFromRS(Player player, ItemStack trowel, Block block, int amount) {
        if (!RS_LOADED) return ItemStack.EMPTY;
        try {
            return RSMethods.extractBlockFromRS(player, trowel, block, amount);
        } catch (Exception e) {
            return ItemStack.EMPTY;
        }
    }

    public static int countBlocksInRS(Player player, ItemStack trowel, Block block) {
        if (!RS_LOADED) return 0;
        try {
            return RSMethods.countBlocksInRS(player, trowel, block);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isInRange(Level level, Player player, ItemStack trowel) {
        if (!RS_LOADED) return false;
        try {
            return RSMethods.isInRange(level, player, trowel);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isWirelessTransmitter(Level level, BlockPos pos) {
        if (!RS_LOADED) return false;
        try {
            return RSMethods.isWirelessTransmitter(level, pos);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean bindToWirelessTransmitter(ItemStack trowel, Level level, BlockPos pos, Player player) {
        if (!RS_LOADED) return false;
        try {
            return RSMethods.bindToWirelessTransmitter(trowel, level, pos, player);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns nothing, so if RSMethods throws, the trowel keeps its previous binding data and the
     * caller gets no signal.
     */
    public static void unbindFromRS(ItemStack trowel) {
        if (!RS_LOADED) return;
        try {
            RSMethods.unbindFromRS(trowel);
        } catch (Exception e) {
            // Silently fail if RS is not available
        }
    }
}
