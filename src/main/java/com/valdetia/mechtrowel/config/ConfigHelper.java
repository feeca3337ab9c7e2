/*
 * Static pass-through to ModConfig, so callers read and change settings without touching its
 * stored state directly. Every getter returns whatever ModConfig holds at that moment, and every
 * setter goes through ModConfig, which clamps the value and rewrites the JSON file on each call.
 * Nothing is cached here, so a later ModConfig.load or resetToDefaults shows up in the next read.
 * The name-keyed list methods accept only the four blacklist names that ModConfig recognises and
 * throw IllegalArgumentException for any other name.
 */
package com.valdetia.mechtrowel.config;

import java.util.List;

/**
 * Helper class for easy access to config values.
 */
public class ConfigHelper {
    
    public static int getTrowelDurability() {
        return ModConfig.getTrowelDurability();
    }
    
    public static int getSinglePlaceDurabilityCost() {
        return ModConfig.getSinglePlaceDurabilityCost();
    }
    
    public static int getWandPlaceDurabilityCost() {
        return ModConfig.getWandPlaceDurabilityCost();
    }
    
    /**
     * Returns the rounded and clamped palette count, not the stored number. For example, a stored
     * 30 comes back as 28.
     */
    public static int getMaxPalettes() {
        return ModConfig.getMaxPalettes();
    }
    
    public static boolean isReplaceModeEnabled() {
        return ModConfig.isReplaceModeEnabled();
    }
    
    public static boolean isGradientEnabled() {
        return ModConfig.isGradientEnabled();
    }
    
    /**
     * Hands out the list object the current config holds, with no copy, widened to a wildcard
     * type. If the JSON file set this key to null, this returns null; getStringList returns an
     * empty list in that case.
     */
    public static List<? extends String> getReplaceBlacklistBlocks() {
        return ModConfig.getReplaceBlacklistBlocks();
    }
    
    public static List<? extends String> getReplaceBlacklistTags() {
        return ModConfig.getReplaceBlacklistTags();
    }
    
    public static List<? extends String> getPlaceBlacklistBlocks() {
        return ModConfig.getPlaceBlacklistBlocks();
    }
    
    public static List<? extends String> getPlaceBlacklistTags() {
        return ModConfig.getPlaceBlacklistTags();
    }
    
    public static int getWandMaxBlocks() {
        return ModConfig.getWandMaxBlocks();
    }
    
    public static int getWandMaxRange() {
        return ModConfig.getWandMaxRange();
    }
    
    public static boolean isWandUpgradeEnabled() {
        return ModConfig.isWandUpgradeEnabled();
    }
    
    public static boolean isWandCapacityUpgradeEnabled() {
        return ModConfig.isWandCapacityUpgradeEnabled();
    }
    
    public static boolean isWandModeWithoutUpgrade() {
        return ModConfig.isWandModeWithoutUpgrade();
    }
    
    public static boolean isChippedConversionUpgradeEnabled() {
        return ModConfig.isChippedConversionUpgradeEnabled();
    }
    
    public static boolean isReachUpgradeEnabled() {
        return ModConfig.isReachUpgradeEnabled();
    }
    
    public static double getReachUpgradeBonus() {
        return ModConfig.getReachUpgradeBonus();
    }
    
    public static boolean isAE2UpgradeEnabled() {
        return ModConfig.isAE2UpgradeEnabled();
    }
    
    public static boolean isRSUpgradeEnabled() {
        return ModConfig.isRSUpgradeEnabled();
    }

    // Setters
    public static void setReplaceModeEnabled(boolean value) {
        // Each setter saves the whole config file straight away, so a loop of setters rewrites the
        // file once per call.
        ModConfig.setReplaceModeEnabled(value);
    }
    
    public static void setWandUpgradeEnabled(boolean value) {
        ModConfig.setWandUpgradeEnabled(value);
    }
    
    public static void setWandCapacityUpgradeEnabled(boolean value) {
        ModConfig.setWandCapacityUpgradeEnabled(value);
    }
    
    public static void setWandModeWithoutUpgrade(boolean value) {
        ModConfig.setWandModeWithoutUpgrade(value);
    }
    
    public static void setChippedConversionUpgradeEnabled(boolean value) {
        ModConfig.setChippedConversionUpgradeEnabled(value);
    }
    
    public static void setReachUpgradeEnabled(boolean value) {
        ModConfig.setReachUpgradeEnabled(value);
    }
    
    public static void setAE2UpgradeEnabled(boolean value) {
        ModConfig.setAE2UpgradeEnabled(value);
    }
    
    /**
     * ModConfig clamps this value to 0..10000 before storing it.
     */
    public static void setTrowelDurability(int value) {
        ModConfig.setTrowelDurability(value);
    }
    
    /**
     * Clamped to 1..512; wand range below is clamped to 2..256.
     */
    public static void setWandMaxBlocks(int value) {
        ModConfig.setWandMaxBlocks(value);
    }
    
    public static void setWandMaxRange(int value) {
        ModConfig.setWandMaxRange(value);
    }
    
    /**
     * Clamped to 7..70 but not rounded. Storing 30 keeps 30, while getMaxPalettes reports 28.
     */
    public static void setMaxPalettes(int value) {
        ModConfig.setMaxPalettes(value);
    }
    
    public static void setSinglePlaceDurabilityCost(int value) {
        ModConfig.setSinglePlaceDurabilityCost(value);
    }
    
    public static void setWandPlaceDurabilityCost(int value) {
        ModConfig.setWandPlaceDurabilityCost(value);
    }
    
    public static void setGradientEnabled(boolean value) {
        ModConfig.setGradientEnabled(value);
    }
    
    /**
     * Clamped to 0.0..16.0.
     */
    public static void setReachUpgradeBonus(double value) {
        ModConfig.setReachUpgradeBonus(value);
    }
    
    public static void setRSUpgradeEnabled(boolean value) {
        ModConfig.setRSUpgradeEnabled(value);
    }

    /**
     * Restores every scalar default but keeps the four blacklists as they currently are.
     */
    public static void resetToDefaults() {
        ModConfig.resetToDefaults();
    }
    
    /**
     * Returns an immutable copy and gives an empty list when the stored list is null.
     */
    public static List<String> getStringList(String settingName) {
        return ModConfig.getStringList(settingName);
    }
    
    /**
     * Read from a freshly built default config, so earlier setter calls and the loaded file don't
     * change the result.
     */
    public static List<String> getDefaultStringList(String settingName) {
        return ModConfig.getDefaultStringList(settingName);
    }
    
    /**
     * ModConfig copies the list before choosing a field, so a null list or a null element throws
     * before anything changes. An unknown name also throws and nothing is saved.
     */
    public static void setStringList(String settingName, List<String> values) {
        ModConfig.setStringList(settingName, values);
    }
}
