/*
 * Holds one in-memory settings object and mirrors it to a pretty-printed JSON file in the loader's
 * config directory. load reads the file, or writes the defaults when the file is absent. Every
 * getter reads the shared commonConfig field, and every setter clamps its value, stores it, then
 * rewrites the whole file. Blacklist lists are reached either directly or by setting name through
 * one switch, which rejects unknown names. Nothing here synchronises access to the shared field.
 */
package com.valdetia.mechtrowel.config;

import com.valdetia.mechtrowel.MechTrowel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Mod configuration stored as JSON in the config directory.
 */
public class ModConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class initialises, so the loader's paths must already be set up by
     * then.
     */
    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get();
    private static final Path COMMON_CONFIG_PATH = CONFIG_DIR.resolve("mechtrowel-common.json");

    /**
     * Starts as the built-in defaults, so getters called before load return defaults. load and
     * resetToDefaults replace the whole object rather than editing it.
     */
    private static CommonConfig commonConfig = new CommonConfig();

    public static void load() {
        loadCommonConfig();
    }

    private static void loadCommonConfig() {
        if (Files.exists(COMMON_CONFIG_PATH)) {
            try {
                String json = Files.readString(COMMON_CONFIG_PATH);
                // Gson builds the object with its no-arg constructor, so keys missing from the
                // file keep their field defaults. Values read this way are not clamped the way
                // setters clamp them.
                CommonConfig loaded = GSON.fromJson(json, CommonConfig.class);
                // An empty file parses to null; keep the current values then
                if (loaded != null) {
                    commonConfig = loaded;
                }
                MechTrowel.LOGGER.info("Loaded common config from {}", COMMON_CONFIG_PATH);
            } catch (IOException e) {
                MechTrowel.LOGGER.error("Failed to load common config", e);
            }
        } else {
            // A missing file is created from the current in-memory values, which are the defaults
            // on first start.
            saveCommonConfig();
        }
    }

    private static void saveCommonConfig() {
        try {
            // Creates the directory first so the write works on a fresh setup. Write failures are
            // only logged, so the in-memory change made by a setter still stands.
            Files.createDirectories(CONFIG_DIR);
            String json = GSON.toJson(commonConfig);
            Files.writeString(COMMON_CONFIG_PATH, json);
            MechTrowel.LOGGER.info("Saved common config to {}", COMMON_CONFIG_PATH);
        } catch (IOException e) {
            MechTrowel.LOGGER.error("Failed to save common config", e);
        }
    }

    public static int getTrowelDurability() {
        return commonConfig.trowelDurability;
    }

    public static int getSinglePlaceDurabilityCost() {
        return commonConfig.singlePlaceDurabilityCost;
    }

    public static int getWandPlaceDurabilityCost() {
        return commonConfig.wandPlaceDurabilityCost;
    }

    public static int getMaxPalettes() {
        int configValue = commonConfig.maxPalettes;
        // Round to nearest multiple of 7 and clamp to [7, 70]
        int rounded = Math.round((float) configValue / 7.0F) * 7;
        return Math.max(7, Math.min(70, rounded));
    }

    public static boolean isReplaceModeEnabled() {
        return commonConfig.replaceModeEnabled;
    }

    public static boolean isGradientEnabled() {
        return commonConfig.gradientEnabled;
    }

    /**
     * Returns the stored list with no copy, and null if the file set the key to null. listField is
     * the null-safe path.
     */
    public static List<String> getReplaceBlacklistBlocks() {
        return commonConfig.replaceBlacklistBlocks;
    }

    public static List<String> getReplaceBlacklistTags() {
        return commonConfig.replaceBlacklistTags;
    }

    public static List<String> getPlaceBlacklistBlocks() {
        return commonConfig.placeBlacklistBlocks;
    }

    public static List<String> getPlaceBlacklistTags() {
        return commonConfig.placeBlacklistTags;
    }

    public static int getWandMaxBlocks() {
        return commonConfig.wandMaxBlocks;
    }

    public static int getWandMaxRange() {
        return commonConfig.wandMaxRange;
    }

    public static boolean isWandUpgradeEnabled() {
        return commonConfig.wandUpgradeEnabled;
    }

    public static boolean isWandCapacityUpgradeEnabled() {
        return commonConfig.wandCapacityUpgradeEnabled;
    }

    public static boolean isWandModeWithoutUpgrade() {
        return commonConfig.wandModeWithoutUpgrade;
    }
    
    public static boolean isChippedConversionUpgradeEnabled() {
        return commonConfig.chippedConversionUpgradeEnabled;
    }

    public static boolean isReachUpgradeEnabled() {
        return commonConfig.reachUpgradeEnabled;
    }

    public static double getReachUpgradeBonus() {
        return commonConfig.reachUpgradeBonus;
    }

    public static boolean isAE2UpgradeEnabled() {
        return commonConfig.ae2UpgradeEnabled;
    }
    
    public static boolean isRSUpgradeEnabled() {
        return commonConfig.rsUpgradeEnabled;
    }
    
    public static void setTrowelDurability(int value) {
        // Each numeric setter clamps to its own range before storing, then rewrites the file; for
        // example, 20000 is stored as 10000.
        commonConfig.trowelDurability = Math.max(0, Math.min(10000, value));
        saveCommonConfig();
    }

    public static void setSinglePlaceDurabilityCost(int value) {
        commonConfig.singlePlaceDurabilityCost = Math.max(1, Math.min(100, value));
        saveCommonConfig();
    }

    public static void setWandPlaceDurabilityCost(int value) {
        commonConfig.wandPlaceDurabilityCost = Math.max(1, Math.min(100, value));
        saveCommonConfig();
    }

    public static void setReplaceModeEnabled(boolean value) {
        commonConfig.replaceModeEnabled = value;
        saveCommonConfig();
    }

    public static void setMaxPalettes(int value) {
        // Only clamped here. The rounding to a multiple of 7 happens when the value is read.
        commonConfig.maxPalettes = Math.max(7, Math.min(70, value));
        saveCommonConfig();
    }

    public static void setWandMaxBlocks(int value) {
        commonConfig.wandMaxBlocks = Math.max(1, Math.min(512, value));
        saveCommonConfig();
    }

    public static void setWandMaxRange(int value) {
        commonConfig.wandMaxRange = Math.max(2, Math.min(256, value));
        saveCommonConfig();
    }

    public static void setWandUpgradeEnabled(boolean value) {
        commonConfig.wandUpgradeEnabled = value;
        saveCommonConfig();
    }

    public static void setWandCapacityUpgradeEnabled(boolean value) {
        commonConfig.wandCapacityUpgradeEnabled = value;
        saveCommonConfig();
    }

    public static void setWandModeWithoutUpgrade(boolean value) {
        commonConfig.wandModeWithoutUpgrade = value;
        saveCommonConfig();
    }
    
    public static void setChippedConversionUpgradeEnabled(boolean value) {
        commonConfig.chippedConversionUpgradeEnabled = value;
        saveCommonConfig();
    }
    
    public static void setReachUpgradeEnabled(boolean value) {
        commonConfig.reachUpgradeEnabled = value;
        saveCommonConfig();
    }
    
    public static void setReachUpgradeBonus(double value) {
        commonConfig.reachUpgradeBonus = Math.max(0.0, Math.min(16.0, value));
        saveCommonConfig();
    }
    
    public static void setAE2UpgradeEnabled(boolean value) {
        commonConfig.ae2UpgradeEnabled = value;
        saveCommonConfig();
    }
    
    public static void setRSUpgradeEnabled(boolean value) {
        commonConfig.rsUpgradeEnabled = value;
        saveCommonConfig();
    }
    
    public static void setGradientEnabled(boolean value) {
        commonConfig.gradientEnabled = value;
        saveCommonConfig();
    }

    public static List<String> getStringList(String settingName) {
        // Returns an immutable copy, so callers can't edit the live config through it.
        return List.copyOf(listField(commonConfig, settingName));
    }

    public static List<String> getDefaultStringList(String settingName) {
        // A fresh CommonConfig supplies the built-in defaults, not the loaded values.
        return List.copyOf(listField(new CommonConfig(), settingName));
    }

    public static void setStringList(String settingName, List<String> values) {
        // The copy comes first, so null input throws before any field changes. Unknown names throw
        // before saving, leaving the config and the file untouched.
        List<String> copy = List.copyOf(values);
        switch (settingName) {
            case "replaceBlacklistBlocks" -> commonConfig.replaceBlacklistBlocks = copy;
            case "replaceBlacklistTags" -> commonConfig.replaceBlacklistTags = copy;
            case "placeBlacklistBlocks" -> commonConfig.placeBlacklistBlocks = copy;
            case "placeBlacklistTags" -> commonConfig.placeBlacklistTags = copy;
            default -> throw new IllegalArgumentException("Unknown list setting " + settingName);
        }
        saveCommonConfig();
    }

    private static List<String> listField(CommonConfig config, String settingName) {
        // These names must match the cases in setStringList; they are the only four accepted keys.
        List<String> value = switch (settingName) {
            case "replaceBlacklistBlocks" -> config.replaceBlacklistBlocks;
            case "replaceBlacklistTags" -> config.replaceBlacklistTags;
            case "placeBlacklistBlocks" -> config.placeBlacklistBlocks;
            case "placeBlacklistTags" -> config.placeBlacklistTags;
            default -> throw new IllegalArgumentException("Unknown list setting " + settingName);
        };
        return value != null ? value : List.of();
    }
    
    public static void resetToDefaults() {
        // Starting from a new instance resets every scalar, then the four current blacklists are
        // carried over so user edits to them survive a reset.
        CommonConfig defaults = new CommonConfig();
        defaults.replaceBlacklistBlocks = commonConfig.replaceBlacklistBlocks;
        defaults.replaceBlacklistTags = commonConfig.replaceBlacklistTags;
        defaults.placeBlacklistBlocks = commonConfig.placeBlacklistBlocks;
        defaults.placeBlacklistTags = commonConfig.placeBlacklistTags;
        commonConfig = defaults;
        saveCommonConfig();
    }

    /**
     * Field names are the JSON keys Gson reads and writes, and the initializers are the defaults
     * used by new configs, missing keys, getDefaultStringList and resetToDefaults.
     */
    private static class CommonConfig {
        int trowelDurability = 0;
        int singlePlaceDurabilityCost = 1;
        int wandPlaceDurabilityCost = 8;
        boolean replaceModeEnabled = true;
        boolean gradientEnabled = true;
        int maxPalettes = 28;
        int wandMaxBlocks = 81;
        int wandMaxRange = 31;
        boolean wandUpgradeEnabled = true;
        boolean wandCapacityUpgradeEnabled = true;
        boolean wandModeWithoutUpgrade = false;  // If true, allows wand mode without requiring the upgrade
        
        // Replace mode blacklist
        List<String> replaceBlacklistBlocks = List.of(
            "minecraft:bedrock",
            "minecraft:end_portal",
            "minecraft:command_block",
            "minecraft:barrier"
        );
        /**
         * Entries in the tag lists start with '#', unlike the block lists.
         */
        List<String> replaceBlacklistTags = List.of(
            "#minecraft:wither_immune"
        );
        
        // Place mode blacklist
        List<String> placeBlacklistBlocks = List.of();
        List<String> placeBlacklistTags = List.of(
            "#comforts:sleeping_bags",
            "#comforts:hammocks"
        );
        
        boolean chippedConversionUpgradeEnabled = true;
        
        // Other upgrades
        boolean reachUpgradeEnabled = true;
        /**
         * Stored as the double 4.0; setReachUpgradeBonus keeps it within 0.0..16.0.
         */
        double reachUpgradeBonus = 4;
        
        boolean ae2UpgradeEnabled = true;
        
        boolean rsUpgradeEnabled = true;
    }
}
