package com.valdetia.mechtrowel.registry;

import com.valdetia.mechtrowel.data.ConfigConditionForge;

import net.minecraftforge.common.crafting.CraftingHelper;

/**
 * Registers the config recipe condition serializer with Forge.
 */
public class ModConditionsForge {

    /**
     * Recipes naming the config condition cannot be read until this serializer is registered.
     */
    public static void register() {
        CraftingHelper.register(ConfigConditionForge.Serializer.INSTANCE);
    }
}
