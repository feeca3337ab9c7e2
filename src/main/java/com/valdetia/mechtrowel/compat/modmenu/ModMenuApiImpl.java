package com.valdetia.mechtrowel.compat.modmenu;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.minecraft.client.gui.screens.Screen;

/**
 * Registers the configuration screen with ModMenu.
 */
public class ModMenuApiImpl implements ModMenuApi {
    /**
     * Supplies the configuration screen ModMenu opens for this mod.
     *
     * @return the factory that builds the config screen
     */
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The constructor reference fits the factory, which receives the screen to return to.
        return MechTrowelConfigScreen::new;
    }
}
