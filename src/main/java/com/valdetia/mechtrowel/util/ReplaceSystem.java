package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.config.ConfigHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReplaceSystem {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReplaceSystem.class);

    private static Set<Block> blacklistedBlocksCache = null;
    private static Set<TagKey<Block>> blacklistedTagsCache = null;
    private static long lastCacheUpdate = 0;
    private static final long CACHE_DURATION = 60000;
    
    /**
     * Check if replace mode is active for the given trowel instance.
     */
    public static boolean isReplaceModeActive(Player player, boolean trowelReplaceMode) {
        // The global config switch overrides the trowel's own toggle.
        if (!ConfigHelper.isReplaceModeEnabled()) {
            return false;
        }
        
        // In creative mode, use the trowel's toggle state
        if (player.isCreative()) {
            return trowelReplaceMode;
        }
        
        // Survival: also use the trowel's toggle state
        return trowelReplaceMode;
    }
    
    /**
     * Check if a position can be replaced (mining check).
     */
    public static boolean canReplaceBlock(Level level, BlockPos pos, BlockState targetState, Player player) {
        if (targetState.isAir()) return false;

        // The edit permission check runs first, even for creative players.
        if (!WorldEditSafety.mayEdit(level, pos, player)) return false;

        // Multi-block guard
        if (WorldEditSafety.isMultiBlock(targetState)) return false;

        // The only blocks with block entities that may be replaced are shulker boxes in the
        // minecraft namespace.
        if (targetState.hasBlockEntity()) {
            if (!(targetState.getBlock() instanceof ShulkerBoxBlock) ||
                !BuiltInRegistries.BLOCK.getKey(targetState.getBlock()).getNamespace().equals("minecraft")) {
                return false;
            }
        }
        
        // Skip mining checks in creative mode
        if (player.isCreative()) return true;
        
        // Check if it's blacklisted (survival only)
        if (isBlacklisted(targetState)) return false;
        
        // Check if the block can be mined (unbreakable blocks cannot be replaced in survival)
        if (targetState.getBlock().defaultDestroyTime() < 0) return false;
        
        return true;
    }
    
    /**
     * Replace a block at the given position with the new state.
     * In survival, the old block's drops are given to the player once the placement commits.
     */
    public static boolean replaceBlock(Level level, BlockPos pos, BlockState oldState, BlockState newState, Player player) {
        // Drops are still queued for the player; this overload only discards the list of awarded
        // copies.
        return replaceBlock(level, pos, oldState, newState, player, new ArrayList<>());
    }

    public static boolean replaceBlock(Level level, BlockPos pos, BlockState oldState, BlockState newState, Player player, List<ItemStack> awardedDrops) {
        // Replacing a block with an identical state is treated as a failure, not a no-op success.
        if (!canReplaceBlock(level, pos, oldState, player) || oldState.equals(newState)) {
            return false;
        }
        // Verify state matches what we expect (avoid TOCTOU)
        if (!level.getBlockState(pos).equals(oldState)) {
            return false;
        }

        if (!WorldEditSafety.validPlacement(level, pos, newState, player)) return false;

        // In survival, collect the block drops
        List<ItemStack> drops = new ArrayList<>();
        // Drops are computed before setBlock, while the old block entity still exists, so the loot
        // can read it.
        if (!player.isCreative() && level instanceof ServerLevel serverLevel) {
            LootParams.Builder loot = new LootParams.Builder(serverLevel)
                    .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                    .withParameter(LootContextParams.TOOL, player.getMainHandItem())
                    .withParameter(LootContextParams.THIS_ENTITY, player)
                    .withParameter(LootContextParams.BLOCK_STATE, oldState)
                    .withOptionalParameter(LootContextParams.BLOCK_ENTITY, level.getBlockEntity(pos));

            drops.addAll(oldState.getDrops(loot));
        }

        // Commit placement. If that fails unexpectedly, do NOT drop items.
        if (!level.setBlock(pos, newState, Block.UPDATE_ALL)) return false;

        // Accepted commit side effects.
        for (ItemStack drop : drops) {
            // The copies are recorded right away, before the transaction decides; the give itself
            // waits for commit, or runs at once when no trowel frame is open.
            awardedDrops.add(drop.copy());
            PlacementTransaction.afterCommit(player, () -> InventoryTransfer.giveOrDrop(player, drop));
        }

        return true;
    }
    
    /**
     * Check if a block state is blacklisted from replacement.
     */
    private static boolean isBlacklisted(BlockState state) {
        updateCacheIfNeeded();
        
        Block block = state.getBlock();
        
        // Check direct block blacklist
        if (blacklistedBlocksCache.contains(block)) {
            return true;
        }
        
        // Check tag blacklist
        for (net.minecraft.tags.TagKey<Block> tag : blacklistedTagsCache) {
            if (state.is(tag)) {
                return true;
            }
        }
        
        return false;
    }
    
    private static void updateCacheIfNeeded() {
        long currentTime = System.currentTimeMillis();
        // The replace blacklist has its own cache, separate from the placement blacklist, and
        // follows the same one-minute refresh.
        if (blacklistedBlocksCache == null || currentTime - lastCacheUpdate > CACHE_DURATION) {
            updateCache();
            lastCacheUpdate = currentTime;
        }
    }
    
    private static void updateCache() {
        blacklistedBlocksCache = new HashSet<>();
        
        // Process direct block IDs
        for (String blockId : ConfigHelper.getReplaceBlacklistBlocks()) {
            try {
                Identifier resourceLocation = Identifier.parse(blockId);
                Optional<Holder.Reference<Block>> blockOptional = BuiltInRegistries.BLOCK.get(resourceLocation);
                
                if (blockOptional.isPresent() && blockOptional.get().value() != Blocks.AIR) {
                    blacklistedBlocksCache.add(blockOptional.get().value());
                }
            } catch (Exception e) {
                LOGGER.warn("Invalid block ID in replace blacklist: " + blockId);
            }
        }
        
        // Process tag IDs
        blacklistedTagsCache = new HashSet<>();
        for (String tagId : ConfigHelper.getReplaceBlacklistTags()) {
            // Entries without a leading # are ignored.
            if (tagId.startsWith("#")) {
                try {
                    String cleanTagId = tagId.substring(1); // Remove the # prefix
                    Identifier resourceLocation = Identifier.parse(cleanTagId);
                    
                    // Create a tag key for the blocks registry
                    TagKey<Block> tag = TagKey.create(BuiltInRegistries.BLOCK.key(), resourceLocation);
                    blacklistedTagsCache.add(tag);
                } catch (Exception e) {
                    LOGGER.warn("Invalid tag ID in replace blacklist: " + tagId);
                }
            }
        }
    }
    
    /**
     * Clear the cache to force recalculation.
     */
    public static void clearCache() {
        blacklistedBlocksCache = null;
        blacklistedTagsCache = null;
        lastCacheUpdate = 0;
    }
}
