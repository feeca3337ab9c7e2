/*
 * Gates data-driven content such as recipes on a config flag. The codec reads a JSON "config"
 * string into the record, and test maps that string to a ConfigHelper getter every time the
 * condition is evaluated. Any name it does not recognise logs a warning and evaluates to false.
 */
package com.valdetia.mechtrowel.data;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.config.ConfigHelper;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Recipe/resource condition that reads {@link ConfigHelper} each time it is tested,
 * enabling or disabling content based on the named config option.
 */
public record ConfigCondition(String configOption) implements ICondition {

    /**
     * Reads a single "config" string field, for example {"config": "reachUpgradeEnabled"}. codec()
     * returns this same codec so the condition can be written back out.
     */
    public static final MapCodec<ConfigCondition> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    Codec.STRING.fieldOf("config").forGetter(ConfigCondition::configOption)
            ).apply(instance, ConfigCondition::new));

    @Override
    public boolean test(IContext context) {
        // Matching is exact and case-sensitive. Each result is read from ConfigHelper on the call,
        // not cached.
        return switch (configOption) {
            case "wandUpgradeEnabled" -> ConfigHelper.isWandUpgradeEnabled();
            case "wandCapacityUpgradeEnabled" -> ConfigHelper.isWandCapacityUpgradeEnabled();
            case "chippedConversionUpgradeEnabled" -> ConfigHelper.isChippedConversionUpgradeEnabled();
            case "reachUpgradeEnabled" -> ConfigHelper.isReachUpgradeEnabled();
            case "ae2UpgradeEnabled" -> ConfigHelper.isAE2UpgradeEnabled();
            case "rsUpgradeEnabled" -> ConfigHelper.isRSUpgradeEnabled();
            // A misspelled or unknown option disables the content instead of failing the load.
            default -> {
                MechTrowel.LOGGER.warn("Unknown config option for recipe condition: {}", configOption);
                yield false;
            }
        };
    }

    @Override
    public MapCodec<? extends ICondition> codec() {
        return CODEC;
    }
}
