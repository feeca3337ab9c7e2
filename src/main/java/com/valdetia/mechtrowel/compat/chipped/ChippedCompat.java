package com.valdetia.mechtrowel.compat.chipped;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.util.PlatformUtil;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Integration with the Chipped mod - detects and converts Chipped variant blocks
 * back to their base blocks instead of adding them to copycat blocks.
 */
public class ChippedCompat {
	
	// Cache for variant->base mapping to avoid repeated string parsing
	private static final Map<Block, Block> variantToBaseCache = new HashMap<>();
	
	/**
	 * These flags and the cache are plain, non-volatile fields. The cache is written only in
	 * init().
	 */
	private static boolean chippedLoaded = false;
	private static boolean initialized = false;
	
	static {
		// A failing mod-loader query leaves the integration off instead of breaking class
		// initialization.
		try {
			chippedLoaded = PlatformUtil.isModLoaded("chipped");
			if (chippedLoaded) {
				MechTrowel.LOGGER.info("Chipped mod detected, enabling auto-conversion compatibility");
			}
		} catch (Exception e) {
			MechTrowel.LOGGER.error("Error checking for Chipped mod", e);
			chippedLoaded = false;
		}
	}
	
	/**
	 * Returns whether Chipped mod is loaded.
	 */
	public static boolean isChippedLoaded() {
		return chippedLoaded;
	}
	
	/**
	 * Checks if a block is a Chipped variant by checking its namespace.
	 */
	public static boolean isChippedVariant(Block block) {
		if (!chippedLoaded) return false;
		
		try {
			Identifier id = BuiltInRegistries.BLOCK.getKey(block);
			// A block missing from the registry has no id and counts as not Chipped.
			return id != null && "chipped".equals(id.getNamespace());
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Initializes the compatibility system by building the variant->base mapping cache.
	 * Uses tag introspection to discover material blocks.
	 */
	public static void init() {
		if (!chippedLoaded || initialized) return;
		
		// The flag is set before the scan, so a repeated call returns at once instead of
		// rebuilding the cache.
		initialized = true;
		
		MechTrowel.LOGGER.info("Building Chipped variant→base cache using tag introspection...");
		
		int cachedMappings = 0;
		// The whole block registry is scanned. Variants whose tags resolve to no base are not
		// cached, so getBaseBlock falls back to name parsing for them.
		for (Block block : BuiltInRegistries.BLOCK) {
			if (!isChippedVariant(block)) continue;
			
			// Find the base block via tag introspection
			Block baseBlock = findBaseBlockViaTags(block);
			if (baseBlock != null) {
				variantToBaseCache.put(block, baseBlock);
				cachedMappings++;
			}
		}
		
		MechTrowel.LOGGER.info("Chipped compatibility initialized: {} variant→base mappings cached", cachedMappings);
	}
	
	/**
	 * Finds the base block for a Chipped variant by inspecting the tags they have applied.
	 * This eliminates need for a separate finite list of materials we check against.
	 */
	private static Block findBaseBlockViaTags(Block chippedVariant) {
		try {
			// Get the block's holder (required for tag access)
			Holder<Block> blockHolder =
				BuiltInRegistries.BLOCK.wrapAsHolder(chippedVariant);
			
			if (blockHolder == null) return null;
			
			// Get all tags defined for this block
			for (TagKey<Block> tag : blockHolder.tags().toList()) {
				Identifier tagLocation = tag.location();
				
				// Look for tags in the chipped namespace
				if ("chipped".equals(tagLocation.getNamespace())) {
					// Extract material name from tag
					// e.g., "chipped:mossy_stone_bricks" → "mossy_stone_bricks"
					String materialName = tagLocation.getPath();
					
					// Try to find that material's block
					Identifier baseId =
						Identifier.parse(materialName);
					// The tag path is looked up as a block id built by Identifier.parse.
					if (BuiltInRegistries.BLOCK.containsKey(baseId)) {
						Block baseBlock = BuiltInRegistries.BLOCK.getValue(baseId);
						// A resolved id that is itself a Chipped block is skipped, so a variant
						// never maps to another variant.
						if (!isChippedVariant(baseBlock)) {
							return baseBlock; // Found it through tags!
						}
					}
				}
			}
			
			// No chipped tag resolved to a non-Chipped base block
			return null;
		} catch (Exception | LinkageError e) {
			return null;
		}
	}
	
	/**
	 * Finds the base block for a Chipped variant by extracting the base material name.
	 * Returns null if no matching base block is found.
	 */
	public static Block getBaseBlock(Block chippedVariant) {
		if (!chippedLoaded) return null;
		
		// Check cache first
		if (variantToBaseCache.containsKey(chippedVariant)) {
			return variantToBaseCache.get(chippedVariant);
		}
		
		try {
			Identifier variantId = BuiltInRegistries.BLOCK.getKey(chippedVariant);
			if (variantId == null) return null;
			
			String variantName = variantId.getPath();
			
			// Extract the base material name from the variant name
			// Chipped variant names follow pattern: baseName_variantType
			// Examples: stone_pillar → stone, oak_planks_pillar → oak_planks, large_diagonal_mossy_stone_bricks_pillar → mossy_stone_bricks
			
			// Common base materials to check
			String[] knownBases = {
				// Multi-word first (to avoid partial matches)
				"polished_blackstone_bricks", "polished_blackstone",
				"mossy_stone_bricks", "end_stone_bricks",
				"light_gray_terracotta", "light_blue_terracotta", "mossy_cobblestone",
				"red_sandstone", "prismarine_bricks", "dark_prismarine",
				"red_nether_bricks", "smooth_basalt", "quartz_block",
				"purpur_block", "amethyst_block", "dark_oak_planks",
				"oak_planks", "spruce_planks", "birch_planks",
				"jungle_planks", "acacia_planks", "mangrove_planks",
				"cherry_planks", "bamboo_planks", "crimson_planks",
				"warped_planks",
				// Terracotta colors
				"white_terracotta", "orange_terracotta", "magenta_terracotta",
				"yellow_terracotta", "lime_terracotta", "pink_terracotta",
				"gray_terracotta", "cyan_terracotta", "purple_terracotta",
				"blue_terracotta", "brown_terracotta", "green_terracotta",
				"red_terracotta", "black_terracotta", "terracotta",
				// Concrete
				"white_concrete", "orange_concrete", "magenta_concrete",
				"light_blue_concrete", "light_gray_concrete", "yellow_concrete",
				"lime_concrete", "pink_concrete", "gray_concrete",
				"cyan_concrete", "purple_concrete", "blue_concrete",
				"brown_concrete", "green_concrete", "red_concrete",
				"black_concrete", "concrete",
				// Single words
				"stone_bricks", "mud_bricks", "nether_bricks",
				"deepslate_bricks", "quartz_bricks",
				"bricks", "packed_mud", "cobblestone",
				"sandstone", "blackstone", "stone",
				"granite", "diorite", "andesite",
				"deepslate", "tuff", "prismarine",
				"netherrack", "basalt", "calcite"
			};
			
			String baseName = null;
			for (String base : knownBases) {
				if (variantName.contains(base)) {
					baseName = base;
					break;
				}
			}
			
			// If no known base found, try to extract from the name
			if (baseName == null) {
				// Remove common Chipped prefixes like "large_diagonal_", "tiny_", etc.
				String cleaned = variantName
					.replaceAll("_(large|small|big|tiny|mini|short|tall|wide|narrow|thick|thin)_", "_")
					.replaceAll("^(large|small|big|tiny|mini|short|tall|wide|narrow|thick|thin)_", "");
				
				// Remove common variant types: _pillar, _carved, _smooth, etc.
				cleaned = cleaned.replaceAll("_(pillar|carved|smooth|polished|cut|brick|bricks|tile|tiles|tiled|panel|slab|stairs|wall|fence|button|pressure_plate|trapdoor|door).*$", "");
				
				// If no pattern matched, cleaned is the full variant path and the lookup uses it
				// unchanged.
				baseName = cleaned;
			}
			
			// Try to find the base block in registry
			if (baseName != null) {
				Identifier baseId = Identifier.parse(baseName);
				if (BuiltInRegistries.BLOCK.containsKey(baseId)) {
					Block baseBlock = BuiltInRegistries.BLOCK.getValue(baseId);
					// This result is not cached, so the same variant is parsed again on every
					// call.
					return baseBlock; // Don't cache here, done in init()
				}
			}
			
			// No mapping result - will be computed again next time (slight overhead for rare edge cases)
			return null;
			
		} catch (Exception | LinkageError e) {
			return null;
		}
	}
	
	/**
	 * Checks if a block should be converted to its base block when used in copycat blocks.
	 * Returns false if the block should be used as-is (non-Chipped blocks, or no valid base found).
	 */
	public static boolean isValidConversion(Block chippedVariant, Block baseBlock) {
		if (!chippedLoaded) return false;
		// A null base, the same block, or another Chipped variant means the block is used as-is.
		if (baseBlock == null) return false;
		if (chippedVariant == baseBlock) return false;
		if (isChippedVariant(baseBlock)) return false; // Don't convert to another Chipped variant
		return true;
	}
}
