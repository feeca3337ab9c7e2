/*
 * Maps Rechiseled block variants to the vanilla block they come from, keeping slab and stair shape
 * so a conversion swaps like for like. Mod detection runs once in the static initializer. init,
 * called with a running server, fills a shared variant→base cache, first from chiseling recipe
 * JSON and, only if that yields nothing, by scanning registry tags. getBaseBlock reads that cache
 * and, when recipes did not load, falls back to matching names against a list of vanilla
 * materials. Every public check returns false or null when the mod is absent.
 */
package com.valdetia.mechtrowel.compat.rechiseled;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.util.PlatformUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;

/**
 * Compatibility helpers for Rechiseled variants. The mod's own chiseling
 * recipes are used as the primary source mapping each slab, stair, block, and
 * connected block variant to its vanilla base block; tag introspection and
 * name matching serve as fallbacks.
 */
public class RechiseledCompat {
    /**
     * variantBases reads only documents whose "type" equals this string; other JSON in the same
     * folder is ignored.
     */
    private static final String RECIPE_TYPE = "rechiseled:chiseling";
    private static boolean rechiseledLoaded = false;
    /**
     * Guards init so the cache is built at most once per JVM, even if init is called again on a
     * later server start.
     */
    private static boolean initialized = false;

    /**
     * Shared by init (writer) and getBaseBlock (reader). Keys are only ever put with a non-null
     * base, so a present key never maps to null.
     */
    private static final Map<Block, Block> variantToBaseCache = new HashMap<>();

    /**
     * Once true, a cache miss in getBaseBlock is final and the name-guessing fallback is skipped.
     */
    private static boolean recipesLoaded = false;

    static {
        try {
            rechiseledLoaded = PlatformUtil.isModLoaded("rechiseled");
            if (rechiseledLoaded) {
                MechTrowel.LOGGER.info("Rechiseled mod detected, enabling auto-conversion compatibility");
            }
        } catch (Exception e) {
            MechTrowel.LOGGER.error("Error checking for Rechiseled mod", e);
            // Clearing the flag on failure turns every other method into a no-op that returns
            // false or null.
            rechiseledLoaded = false;
        }
    }

    public static boolean isRechiseledLoaded() {
        return rechiseledLoaded;
    }

    public static boolean isRechiseledVariant(Block block) {
        if (!rechiseledLoaded)
            return false;
        try {
            // Only the registry namespace is tested, so any block registered under "rechiseled"
            // counts as a variant, whatever its shape.
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            return id != null && "rechiseled".equals(id.getNamespace());
        } catch (Exception e) {
            return false;
        }
    }

    public static void init(net.minecraft.server.MinecraftServer server) {
        // The flag is set before any work, so a failure partway through is not retried on a later
        // call.
        if (!rechiseledLoaded || initialized) return;
        initialized = true;

        Map<String, String> fromRecipes = readChiselingRecipes(server);

        if (!fromRecipes.isEmpty()) {
            int cachedMappings = 0;
            for (Map.Entry<String, String> mapping : fromRecipes.entrySet()) {
                Block variant = blockById(mapping.getKey());
                Block base = blockById(mapping.getValue());
                // Drops pairs whose base is itself a Rechiseled block or has a different shape,
                // for example a Rechiseled slab paired with a full vanilla block.
                if (variant != null && base != null && isValidConversion(variant, base)) {
                    variantToBaseCache.put(variant, base);
                    cachedMappings++;
                }
            }
            // Set whenever the recipes produced entries, even if no pair survived validation and
            // cachedMappings is 0.
            recipesLoaded = true;
            MechTrowel.LOGGER.info("Rechiseled compatibility initialized: {} variant→base mappings from chiseling recipes", cachedMappings);
            return;
        }

        // Reached only when the recipe read returned an empty map, for example when listing
        // resources failed.
        MechTrowel.LOGGER.info("Building Rechiseled variant→base cache using tag introspection...");
        int cachedMappings = 0;
        for (Block block : BuiltInRegistries.BLOCK) {
            if (!isRechiseledVariant(block)) continue;
            Block baseBlock = findBaseBlockViaTags(block);
            if (baseBlock != null && sameShape(block, baseBlock)) {
                variantToBaseCache.put(block, baseBlock);
                cachedMappings++;
            }
        }
        MechTrowel.LOGGER.info("Rechiseled compatibility initialized: {} variant→base mappings cached", cachedMappings);
    }

    /**
     * Treats the path of each tag in the rechiseled namespace as a block id. Identifier.parse of a
     * bare path uses the minecraft namespace, so tag rechiseled:stone gives minecraft:stone. The
     * first registered, non-Rechiseled match in tag order wins, and any exception or linkage error
     * yields null.
     */
    private static Block findBaseBlockViaTags(Block rechiseledVariant) {
        try {
            Holder<Block> blockHolder = BuiltInRegistries.BLOCK.wrapAsHolder(rechiseledVariant);
            if (blockHolder == null) return null;

            for (TagKey<Block> tag : blockHolder.tags().toList()) {
                Identifier tagLocation = tag.location();
                if ("rechiseled".equals(tagLocation.getNamespace())) {
                    String materialName = tagLocation.getPath();
                    Identifier baseId = Identifier.parse(materialName);
                    if (BuiltInRegistries.BLOCK.containsKey(baseId)) {
                        Block baseBlock = BuiltInRegistries.BLOCK.getValue(baseId);
                        if (!isRechiseledVariant(baseBlock)) {
                            return baseBlock;
                        }
                    }
                }
            }
        } catch (Exception | LinkageError e) { }

        return null;
    }

    public static Block getBaseBlock(Block rechiseledVariant) {
        if (!rechiseledLoaded) return null;

        // containsKey is checked first so a cached mapping is returned without re-deriving it.
        if (variantToBaseCache.containsKey(rechiseledVariant)) {
            return variantToBaseCache.get(rechiseledVariant);
        }

        if (recipesLoaded) return null;

        try {
            Identifier variantId = BuiltInRegistries.BLOCK.getKey(rechiseledVariant);
            if (variantId == null) return null;

            String variantName = variantId.getPath();
            String baseName = null;

            // Order matters because the first substring match wins: longer names precede the
            // shorter ones they contain. For example, "mossy_stone_bricks_carved" matches
            // "mossy_stone_bricks" before "stone_bricks" or "stone" is tried.
            String[] knownBases = {
                "polished_blackstone_bricks", "polished_blackstone",
                "mossy_stone_bricks", "end_stone_bricks",
                "light_gray_terracotta", "light_blue_terracotta",
                "mossy_cobblestone", "red_sandstone",
                "prismarine_bricks", "dark_prismarine",
                "red_nether_bricks", "smooth_basalt",
                "quartz_block", "purpur_block", "amethyst_block",
                "dark_oak_planks", "oak_planks", "spruce_planks", "birch_planks",
                "jungle_planks", "acacia_planks", "mangrove_planks", "cherry_planks",
                "bamboo_planks", "crimson_planks", "warped_planks",
                "white_terracotta", "orange_terracotta", "magenta_terracotta",
                "yellow_terracotta", "lime_terracotta", "pink_terracotta",
                "gray_terracotta", "cyan_terracotta", "purple_terracotta",
                "blue_terracotta", "brown_terracotta", "green_terracotta",
                "red_terracotta", "black_terracotta", "terracotta",
                "light_gray_concrete", "light_blue_concrete",
                "white_concrete", "orange_concrete", "magenta_concrete",
                "yellow_concrete", "lime_concrete", "pink_concrete",
                "gray_concrete", "cyan_concrete", "purple_concrete",
                "blue_concrete", "brown_concrete", "green_concrete",
                "red_concrete", "black_concrete",
                "concrete", "stone_bricks", "mud_bricks", "nether_bricks",
                "deepslate_bricks", "quartz_bricks",
                "bricks", "packed_mud", "cobblestone", "sandstone", "blackstone",
                "stone", "granite", "diorite", "andesite", "deepslate", "tuff",
                "prismarine", "netherrack", "basalt", "calcite"
            };

            for (String base : knownBases) {
                // A substring test, not a prefix test, so the material may sit anywhere in the
                // variant's path.
                if (variantName.contains(base)) {
                    baseName = base;
                    break;
                }
            }

            // Strips size words, then cuts everything from the first style or shape word. Trace:
            // "tall_copper_panel" loses "tall_" to the second pattern, then "_panel" to the third,
            // giving "copper".
            if (baseName == null) {
                baseName = variantName
                    .replaceAll("_(large|small|big|tiny|mini|short|tall|wide|narrow|thick|thin)_", "_")
                    .replaceAll("^(large|small|big|tiny|mini|short|tall|wide|narrow|thick|thin)_", "")
                    .replaceAll("_(pillar|carved|smooth|polished|cut|brick|bricks|tile|tiles|tiled|panel|slab|stairs|wall|fence|button|pressure_plate|trapdoor|door).*$", "");
            }

            if (baseName != null) {
                // parse may throw on characters that are invalid in an id; the catch below turns
                // that into null.
                Identifier baseId = Identifier.parse(baseName);
                if (BuiltInRegistries.BLOCK.containsKey(baseId)) {
                    Block baseBlock = BuiltInRegistries.BLOCK.getValue(baseId);
                    // On a shape mismatch this returns null rather than trying another candidate.
                    return sameShape(rechiseledVariant, baseBlock) ? baseBlock : null;
                }
            }
        } catch (Exception | LinkageError e) {}

        return null;
    }

    /**
     * Rejects a missing base, self-conversion and a Rechiseled base before comparing shapes.
     */
    public static boolean isValidConversion(Block rechiseledVariant, Block baseBlock) {
        if (!rechiseledLoaded) return false;
        if (baseBlock == null) return false;
        if (rechiseledVariant == baseBlock) return false;
        if (isRechiseledVariant(baseBlock)) return false;

        return sameShape(rechiseledVariant, baseBlock);
    }

    /**
     * Compares only slab-ness and stair-ness, so any two blocks that are neither (full blocks,
     * walls) count as the same shape. A slab against a stair gives false; two full blocks give
     * true.
     */
    static boolean sameShape(Block variant, Block base) {
        return (variant instanceof SlabBlock) == (base instanceof SlabBlock)
                && (variant instanceof StairBlock) == (base instanceof StairBlock);
    }

    /**
     * Lists JSON under chiseling_recipes in every namespace. The LinkedHashMap keeps listing
     * order, which decides which recipe wins a duplicate id later. An unreadable file is logged
     * and skipped. A listing failure leaves the map empty, which makes init fall back to tags.
     */
    private static Map<String, String> readChiselingRecipes(net.minecraft.server.MinecraftServer server) {
        Map<String, JsonElement> recipes = new LinkedHashMap<>();
        try {
            Map<Identifier, net.minecraft.server.packs.resources.Resource> found =
                    server.getResourceManager().listResources("chiseling_recipes",
                            id -> id.getPath().endsWith(".json"));
            for (Map.Entry<Identifier, net.minecraft.server.packs.resources.Resource> resource : found.entrySet()) {
                try (java.io.BufferedReader reader = resource.getValue().openAsReader()) {
                    recipes.put(resource.getKey().toString(), JsonParser.parseReader(reader));
                } catch (Exception e) {
                    MechTrowel.LOGGER.warn("Could not read Rechiseled chiseling recipe {}", resource.getKey(), e);
                }
            }
        } catch (Exception | LinkageError e) {
            MechTrowel.LOGGER.warn("Could not list Rechiseled chiseling recipes; falling back to tag-based variant detection", e);
        }
        return variantBases(recipes);
    }

    /**
     * Each recipe's entries form one group. A non-Rechiseled primary entry supplies the vanilla
     * block, slab and stairs ids, and every Rechiseled id in a matching shape slot maps to the
     * vanilla id of that shape. Entries given as bare strings become {"block": id}, and other
     * element kinds are dropped.
     */
    static Map<String, String> variantBases(Map<String, JsonElement> recipes) {
        Map<String, String> bases = new HashMap<>();
        for (Map.Entry<String, JsonElement> recipe : recipes.entrySet()) {
            if (!recipe.getValue().isJsonObject()) continue;
            JsonObject json = recipe.getValue().getAsJsonObject();
            if (!RECIPE_TYPE.equals(string(json, "type")) || !json.has("entries")
                    || !json.get("entries").isJsonArray()) {
                continue;
            }

            List<JsonObject> entries = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray("entries")) {
                if (element.isJsonObject()) {
                    entries.add(element.getAsJsonObject());
                } else if (element.isJsonPrimitive()) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("block", element.getAsString());
                    entries.add(entry);
                }
            }

            // Prefer the non-Rechiseled entry whose block id matches the recipe file name.
            String key = recipe.getKey();
            // Derives the file's base name from the resource key: "x:chiseling_recipes/stone.json"
            // gives "stone", so an entry with block "minecraft:stone" is chosen over other vanilla
            // entries in the group.
            String name = key.substring(key.lastIndexOf('/') + 1).replaceFirst("\\.json$", "");
            JsonObject primary = null;
            for (JsonObject entry : entries) {
                String block = string(entry, "block");
                if (block != null && !isRechiseledId(block) && block.endsWith(":" + name)) {
                    primary = entry;
                    break;
                }
            }
            // With no name match, the first non-Rechiseled block in entry order becomes primary.
            if (primary == null) {
                for (JsonObject entry : entries) {
                    String block = string(entry, "block");
                    if (block != null && !isRechiseledId(block)) {
                        primary = entry;
                        break;
                    }
                }
            }
            // A group made only of Rechiseled ids contributes no mappings.
            if (primary == null) continue;

            String baseBlock = string(primary, "block");
            // When no vanilla slab or stairs id exists, the base is null and mapVariant skips that
            // shape.
            String baseSlab = vanillaShape(primary, entries, "slab");
            String baseStairs = vanillaShape(primary, entries, "stairs");
            for (JsonObject entry : entries) {
                mapVariant(bases, entry, "block", baseBlock);
                // Connecting variants map to the same vanilla id as their plain counterparts of
                // the same shape.
                mapVariant(bases, entry, "connecting_block", baseBlock);
                mapVariant(bases, entry, "slab", baseSlab);
                mapVariant(bases, entry, "connecting_slab", baseSlab);
                mapVariant(bases, entry, "stairs", baseStairs);
                mapVariant(bases, entry, "connecting_stairs", baseStairs);
            }
        }
        return bases;
    }

    /**
     * The primary entry's own id of this shape is preferred; otherwise the first vanilla id of
     * this shape among all entries is used.
     */
    private static String vanillaShape(JsonObject primary, List<JsonObject> entries, String shape) {
        String own = string(primary, shape);
        if (own != null && !isRechiseledId(own)) return own;
        for (JsonObject entry : entries) {
            String id = string(entry, shape);
            if (id != null && !isRechiseledId(id)) return id;
        }
        return null;
    }

    private static void mapVariant(Map<String, String> bases, JsonObject entry, String shape, String base) {
        String id = string(entry, shape);
        // putIfAbsent means the first recipe to claim an id keeps it and later duplicates are
        // ignored. Only Rechiseled ids become keys, so vanilla ids are never remapped.
        if (id != null && base != null && isRechiseledId(id)) bases.putIfAbsent(id, base);
    }

    private static boolean isRechiseledId(String id) {
        return id.startsWith("rechiseled:");
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        // Objects, arrays and JSON null give null; numbers and booleans come back as their string
        // form.
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    /**
     * Returns null for ids that cannot be parsed or are not registered, so callers can skip them.
     */
    private static Block blockById(String id) {
        try {
            Identifier key = Identifier.parse(id);
            if (!BuiltInRegistries.BLOCK.containsKey(key)) return null;
            return BuiltInRegistries.BLOCK.getValue(key);
        } catch (Exception e) {
            return null;
        }
    }
}
