/*
 * Converts between the floor-standing and wall-mounted forms of torches, signs, banners and heads
 * using plain identity lookups. getPlacementBlock turns a standing form into its wall form when
 * the clicked face is a side, passing signs, banners and heads to the private mappers below.
 * getStandingVariant does the reverse. All methods are static and hold no state, and any block
 * with no listed counterpart is returned as given.
 */
package com.valdetia.mechtrowel.util;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.WallSkullBlock;
import net.minecraft.world.level.block.WallTorchBlock;

/**
 * Maps block variants for placement state transformation.
 */
public class BlockTransformHelper {

    /**
     * Returns the appropriate block variant for the given face.
     */
    public static Block getPlacementBlock(Block originalBlock, Direction clickedFace) {
        // Torches -> WallTorch when not placing on floor/ceiling
        if (originalBlock instanceof TorchBlock && !(originalBlock instanceof WallTorchBlock)) {
            // A side face (NORTH, SOUTH, EAST or WEST) calls for the wall form. UP or DOWN keeps
            // the standing form, so the block falls through to the end unchanged.
            if (clickedFace != Direction.UP && clickedFace != Direction.DOWN) {
                // Matches by identity against the three vanilla torches; any other TorchBlock on a
                // side face reaches no later branch and is returned unchanged.
                if (originalBlock == Blocks.TORCH) {
                    return Blocks.WALL_TORCH;
                } else if (originalBlock == Blocks.SOUL_TORCH) {
                    return Blocks.SOUL_WALL_TORCH;
                } else if (originalBlock == Blocks.REDSTONE_TORCH) {
                    return Blocks.REDSTONE_WALL_TORCH;
                }
            }
        }

        // Standing signs -> Wall signs when not placing on floor/ceiling
        if (originalBlock instanceof StandingSignBlock && clickedFace != Direction.UP && clickedFace != Direction.DOWN) {
            // Returns directly, so a standing sign with no listed wood type still comes back as
            // itself from getWallSignVariant.
            return getWallSignVariant(originalBlock);
        }

        // Banners -> WallBanner when not placing on floor/ceiling
        if (originalBlock instanceof BannerBlock && !(originalBlock instanceof WallBannerBlock)
                && clickedFace != Direction.UP && clickedFace != Direction.DOWN) {
            // Banners are resolved by color in getWallBannerVariant rather than by one check per
            // block.
            return getWallBannerVariant(originalBlock);
        }

        // Skulls -> WallSkull when not placing on floor/ceiling
        if (originalBlock instanceof SkullBlock && !(originalBlock instanceof WallSkullBlock)
                && clickedFace != Direction.UP && clickedFace != Direction.DOWN) {
            return getWallSkullVariant(originalBlock);
        }

        // Reached for UP or DOWN clicks and for blocks with no wall form, e.g. a stone block
        // clicked on its north face.
        return originalBlock;
    }

    /**
     * Gets the standing variant of a wall-mounted block.
     */
    public static Block getStandingVariant(Block block) {
        // Wall torches -> Standing torches
        if (block == Blocks.WALL_TORCH) return Blocks.TORCH;
        if (block == Blocks.SOUL_WALL_TORCH) return Blocks.SOUL_TORCH;
        if (block == Blocks.REDSTONE_WALL_TORCH) return Blocks.REDSTONE_TORCH;
        
        // Wall signs -> Standing signs
        if (block == Blocks.OAK_WALL_SIGN) return Blocks.OAK_SIGN;
        // The wood-type pairs here must mirror getWallSignVariant, or a sign would not round-trip
        // between its two forms.
        if (block == Blocks.SPRUCE_WALL_SIGN) return Blocks.SPRUCE_SIGN;
        if (block == Blocks.BIRCH_WALL_SIGN) return Blocks.BIRCH_SIGN;
        if (block == Blocks.JUNGLE_WALL_SIGN) return Blocks.JUNGLE_SIGN;
        if (block == Blocks.ACACIA_WALL_SIGN) return Blocks.ACACIA_SIGN;
        if (block == Blocks.DARK_OAK_WALL_SIGN) return Blocks.DARK_OAK_SIGN;
        if (block == Blocks.MANGROVE_WALL_SIGN) return Blocks.MANGROVE_SIGN;
        if (block == Blocks.CHERRY_WALL_SIGN) return Blocks.CHERRY_SIGN;
        if (block == Blocks.BAMBOO_WALL_SIGN) return Blocks.BAMBOO_SIGN;
        if (block == Blocks.CRIMSON_WALL_SIGN) return Blocks.CRIMSON_SIGN;
        if (block == Blocks.WARPED_WALL_SIGN) return Blocks.WARPED_SIGN;
        
        // Wall banners -> Standing banners of the same color
        if (block instanceof WallBannerBlock wallBanner
                && Blocks.WALL_BANNER.pick(wallBanner.getColor()) == block) {
            // Only reached when picking WALL_BANNER by this banner's color gives back this very
            // block. The BANNER entry for that same color is then returned, so the color is kept.
            return Blocks.BANNER.pick(wallBanner.getColor());
        }
        
        // Wall skulls -> Standing skulls
        if (block == Blocks.SKELETON_WALL_SKULL) return Blocks.SKELETON_SKULL;
        if (block == Blocks.WITHER_SKELETON_WALL_SKULL) return Blocks.WITHER_SKELETON_SKULL;
        if (block == Blocks.PLAYER_WALL_HEAD) return Blocks.PLAYER_HEAD;
        if (block == Blocks.ZOMBIE_WALL_HEAD) return Blocks.ZOMBIE_HEAD;
        if (block == Blocks.CREEPER_WALL_HEAD) return Blocks.CREEPER_HEAD;
        if (block == Blocks.DRAGON_WALL_HEAD) return Blocks.DRAGON_HEAD;
        if (block == Blocks.PIGLIN_WALL_HEAD) return Blocks.PIGLIN_HEAD;
        
        // Also returned for blocks that are already standing, so calling this twice gives the same
        // result as calling it once.
        return block; // No transformation needed
    }

    /**
     * Inverse of the sign lines in getStandingVariant; it is only called for a StandingSignBlock
     * on a side face.
     */
    private static Block getWallSignVariant(Block standingSign) {
        if (standingSign == Blocks.OAK_SIGN) return Blocks.OAK_WALL_SIGN;
        if (standingSign == Blocks.SPRUCE_SIGN) return Blocks.SPRUCE_WALL_SIGN;
        if (standingSign == Blocks.BIRCH_SIGN) return Blocks.BIRCH_WALL_SIGN;
        if (standingSign == Blocks.JUNGLE_SIGN) return Blocks.JUNGLE_WALL_SIGN;
        if (standingSign == Blocks.ACACIA_SIGN) return Blocks.ACACIA_WALL_SIGN;
        if (standingSign == Blocks.DARK_OAK_SIGN) return Blocks.DARK_OAK_WALL_SIGN;
        if (standingSign == Blocks.MANGROVE_SIGN) return Blocks.MANGROVE_WALL_SIGN;
        if (standingSign == Blocks.CHERRY_SIGN) return Blocks.CHERRY_WALL_SIGN;
        if (standingSign == Blocks.BAMBOO_SIGN) return Blocks.BAMBOO_WALL_SIGN;
        if (standingSign == Blocks.CRIMSON_SIGN) return Blocks.CRIMSON_WALL_SIGN;
        if (standingSign == Blocks.WARPED_SIGN) return Blocks.WARPED_WALL_SIGN;
        return standingSign;
    }

    /**
     * The instanceof pattern binds the color, and the pick check ensures only the BANNER entry for
     * that color is mapped. For any other banner block the input comes back.
     */
    private static Block getWallBannerVariant(Block standingBanner) {
        if (standingBanner instanceof BannerBlock banner
                && Blocks.BANNER.pick(banner.getColor()) == standingBanner) {
            return Blocks.WALL_BANNER.pick(banner.getColor());
        }
        return standingBanner;
    }

    /**
     * Covers the seven listed head types. Any other SkullBlock is returned as given, so
     * getPlacementBlock keeps its floor form even on a side face.
     */
    private static Block getWallSkullVariant(Block floorSkull) {
        if (floorSkull == Blocks.SKELETON_SKULL) return Blocks.SKELETON_WALL_SKULL;
        if (floorSkull == Blocks.WITHER_SKELETON_SKULL) return Blocks.WITHER_SKELETON_WALL_SKULL;
        if (floorSkull == Blocks.PLAYER_HEAD) return Blocks.PLAYER_WALL_HEAD;
        if (floorSkull == Blocks.ZOMBIE_HEAD) return Blocks.ZOMBIE_WALL_HEAD;
        if (floorSkull == Blocks.CREEPER_HEAD) return Blocks.CREEPER_WALL_HEAD;
        if (floorSkull == Blocks.DRAGON_HEAD) return Blocks.DRAGON_WALL_HEAD;
        if (floorSkull == Blocks.PIGLIN_HEAD) return Blocks.PIGLIN_WALL_HEAD;
        return floorSkull;
    }
}
