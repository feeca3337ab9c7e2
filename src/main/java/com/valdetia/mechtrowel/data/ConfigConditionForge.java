/*
 * A recipe condition that enables a recipe only when one named mod config flag is on. The flag
 * name is the condition's only state. The nested Serializer stores it as the JSON string "value"
 * and rebuilds the condition from it, and test looks the name up among the known config getters.
 */
package com.valdetia.mechtrowel.data;

import com.valdetia.mechtrowel.MechTrowel;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.common.crafting.conditions.IConditionSerializer;

/**
 * Forge implementation of a config condition.
 * This allows recipes to be conditionally enabled/disabled based on config values.
 */
public class ConfigConditionForge implements ICondition {
	/**
	 * One id shared by the condition and its serializer, so what is written and what is read both
	 * resolve under "mechtrowel:config_enabled".
	 */
	private static final ResourceLocation ID = new ResourceLocation("mechtrowel", "config_enabled");
	
	/**
	 * This is the raw name taken from the recipe JSON, and it is not checked when read; an unknown
	 * name is only caught in test.
	 */
	private final String configOption;
	
	public ConfigConditionForge(String configOption) {
		this.configOption = configOption;
	}
	
	@Override
	public ResourceLocation getID() {
		return ID;
	}
	
	@Override
	public boolean test(IContext context) {
		// The config is read at each test call rather than when the condition is built, so the
		// result follows the config's current value.
		return switch (configOption) {
			case "wandUpgradeEnabled" -> MechTrowel.Config.isWandUpgradeEnabled();
			case "wandCapacityUpgradeEnabled" -> MechTrowel.Config.isWandCapacityUpgradeEnabled();
			case "chippedConversionUpgradeEnabled" -> MechTrowel.Config.isChippedConversionUpgradeEnabled();
			case "reachUpgradeEnabled" -> MechTrowel.Config.isReachUpgradeEnabled();
			case "ae2UpgradeEnabled" -> MechTrowel.Config.isAE2UpgradeEnabled();
			case "rsUpgradeEnabled" -> MechTrowel.Config.isRSUpgradeEnabled();
			// Misspelled or unknown names fall through to false, so a recipe with a bad name stays
			// disabled.
			default -> false;
		};
	}
	
	/**
	 * This is a stateless singleton; write and read are inverses over the single "value" key, so
	 * {"value":"reachUpgradeEnabled"} round-trips to the same condition.
	 */
	public static class Serializer implements IConditionSerializer<ConfigConditionForge> {
		public static final Serializer INSTANCE = new Serializer();
		
		@Override
		public void write(JsonObject json, ConfigConditionForge value) {
			json.addProperty("value", value.configOption);
		}
		
		@Override
		public ConfigConditionForge read(JsonObject json) {
			return new ConfigConditionForge(json.get("value").getAsString());
		}
		
		@Override
		public ResourceLocation getID() {
			return ID;
		}
	}
}
