/*
 * Each constant ties one radial upgrade row to a translation key and a packet action. isVisible
 * decides whether the row appears (a config flag for replace mode, TrowelData flags for the rest),
 * isActive reads its current state, and toggleLocal flips that state in TrowelData; sending
 * action() to the server is left to the caller. visibleOptions keeps declaration order, which
 * panelHeight relies on when it adds an extra gap after a leading REPLACE_MODE row.
 */
package com.valdetia.mechtrowel.gui.model;

import com.valdetia.mechtrowel.config.ConfigHelper;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.network.TrowelPacket;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Small enum-backed state model for the radial upgrade rows. */
public enum RadialUpgrade {
    REPLACE_MODE("replace", TrowelPacket.Action.TOGGLE_REPLACE),
    VARIANT_CONVERSION("variant", TrowelPacket.Action.TOGGLE_CHIPPED),
    WAND_CAPACITY("capacity", TrowelPacket.Action.TOGGLE_CAPACITY),
    EXTENDED_REACH("reach", TrowelPacket.Action.TOGGLE_REACH),
    AE2_INTEGRATION("ae2", TrowelPacket.Action.TOGGLE_AE2),
    RS_INTEGRATION("rs", TrowelPacket.Action.TOGGLE_RS);

    private final String labelKey;
    private final TrowelPacket.Action action;

    RadialUpgrade(String labelKey, TrowelPacket.Action action) {
        // Builds full keys such as gui.mechtrowel.upgrade.replace from the short name.
        this.labelKey = "gui.mechtrowel.upgrade." + labelKey;
        this.action = action;
    }

    public Component label() { return Component.translatable(labelKey); }
    public TrowelPacket.Action action() { return action; }

    public boolean isVisible(TrowelData data) {
        // This switch expression and the one in isActive must cover every constant to compile,
        // while toggleLocal's switch statement would silently do nothing for a constant it lacks.
        return switch (this) {
            case REPLACE_MODE -> ConfigHelper.isReplaceModeEnabled();
            case VARIANT_CONVERSION -> data.isChippedConversionEnabled();
            case WAND_CAPACITY -> data.isCapacityUpgraded();
            case EXTENDED_REACH -> data.isReachUpgraded();
            case AE2_INTEGRATION -> data.isAE2Enabled();
            case RS_INTEGRATION -> data.isRSEnabled();
        };
    }

    public boolean isActive(TrowelData data) {
        return switch (this) {
            case REPLACE_MODE -> data.isReplaceMode();
            case VARIANT_CONVERSION -> data.isChippedConversionActive();
            case WAND_CAPACITY -> data.isCapacityActive();
            case EXTENDED_REACH -> data.isReachActive();
            case AE2_INTEGRATION -> data.isAE2Active();
            case RS_INTEGRATION -> data.isRSActive();
        };
    }

    /** Mutates local state only; no packet is sent here. */
    public void toggleLocal(TrowelData data) {
        // The new value comes from isActive, so toggling always reads the same getter that the row
        // displays.
        boolean next = !isActive(data);
        switch (this) {
            case REPLACE_MODE -> data.setReplaceMode(next);
            case VARIANT_CONVERSION -> data.setChippedConversionActive(next);
            case WAND_CAPACITY -> data.setCapacityActive(next);
            case EXTENDED_REACH -> data.setReachActive(next);
            case AE2_INTEGRATION -> data.setAE2Active(next);
            case RS_INTEGRATION -> data.setRSActive(next);
        }
    }

    public static List<RadialUpgrade> visibleOptions(TrowelData data) {
        // values() follows declaration order, so REPLACE_MODE is first whenever it is visible; the
        // returned list is unmodifiable.
        return Arrays.stream(values()).filter(upgrade -> upgrade.isVisible(data)).toList();
    }

    public static float panelHeight(List<RadialUpgrade> options, float optionHeight, float spacing) {
        if (options.isEmpty()) return 0;
        // E.g. three rows of height 20 with spacing 4 give 60 + 8 = 68, or 72 when REPLACE_MODE
        // leads and is followed by another row; an empty list gives 0.
        float height = options.size() * optionHeight + (options.size() - 1) * spacing;
        if (options.size() > 1 && options.get(0) == REPLACE_MODE) height += spacing;
        return height;
    }
}
