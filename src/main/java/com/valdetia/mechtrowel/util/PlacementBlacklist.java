package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.config.ConfigHelper;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for checking if blocks should be blacklisted from placement.
 */
public class PlacementBlacklist {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlacementBlacklist.class);

    // Cache of blocked Block objects for faster lookups
    private static Set<Block> blockedCache = null;
    private static Set<TagKey<Block>> blockedTagsCache = null;
    private static long lastCacheUpdate = 0;
    /**
     * Config edits take effect within this time, or at once after clearCache.
     */
    private static final long CACHE_DURATION = 60000; // 1 minute cache

    /**
     * Check if a block state is blacklisted from placement.
     */
    public static boolean isBlacklisted(BlockState state) {
        // Both caches are always rebuilt together, so after this call neither is null.
        updateCacheIfNeeded();
        
        Block block = state.getBlock();
        
        // Check direct block blacklist
        if (blockedCache.contains(block)) {
            return true;
        }
        
        // Check tag blacklist
        for (net.minecraft.tags.TagKey<Block> tag : blockedTagsCache) {
            if (state.is(tag)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Check if a block is blacklisted.
     */
    public static boolean isBlacklisted(Block block) {
        // Only the default state is checked against the tags.
        return isBlacklisted(block.defaultBlockState());
    }
    
    /**
     * Update the blacklist cache if needed.
     */
    private static void updateCacheIfNeeded() {
        long currentTime = System.currentTimeMillis();
        // A null cache covers both the first call and a call after clearCache.
        if (blockedCache == null || currentTime - lastCacheUpdate > CACHE_DURATION) {
            updateCache();
            lastCacheUpdate = currentTime;
        }
    }
    
    /**
     * Update the blacklist cache by resolving config entries to Block objects.
     */
    private static void updateCache() {
        blockedCache = new HashSet<>();
        
        // Process direct block IDs
        for (String blockId : ConfigHelper.getPlaceBlacklistBlocks()) {
            try {
                Identifier resourceLocation = Identifier.parse(blockId);
                Optional<Holder.Reference<Block>> blockOptional = BuiltInRegistries.BLOCK.get(resourceLocation);
                
                // Unknown IDs are skipped silently, and air is never added.
                if (blockOptional.isPresent() && blockOptional.get().value() != Blocks.AIR) {
                    blockedCache.add(blockOptional.get().value());
                }
            } catch (Exception e) {
                LOGGER.warn("Invalid block ID in place blacklist: " + blockId);
            }
        }
        
        // Process tag IDs
        blockedTagsCache = new HashSet<>();
        for (String tagId : ConfigHelper.getPlaceBlacklistTags()) {
            // Entries without a leading # are ignored.
            if (tagId.startsWith("#")) {
                try {
                    String cleanTagId = tagId.substring(1); // Remove # prefix
                    Identifier resourceLocation = Identifier.parse(cleanTagId);
                    
                    // Create tag key  
                    TagKey<Block> tag = TagKey.create(BuiltInRegistries.BLOCK.key(), resourceLocation);
                    blockedTagsCache.add(tag);
                } catch (Exception e) {
                    LOGGER.warn("Invalid tag ID in place blacklist: " + tagId);
                }
            }
        }
    }
    
    /**
     * Clear the cache to force recalculation.
     */
    public static void clearCache() {
        blockedCache = null;
        blockedTagsCache = null;
        lastCacheUpdate = 0;
    }
}
