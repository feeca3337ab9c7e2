/*
 * Builds the tooltip text for palette entries: a percentage line and an enabled/disabled line,
 * each a coloured translatable status followed by gray hints for the available actions.
 */
package com.valdetia.mechtrowel.gui;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class PaletteTooltipText {
    private PaletteTooltipText() {
    }

    public static Component percentage(int percentage, boolean locked) {
        MutableComponent summary = Component.translatable(locked ? "gui.mechtrowel.percentage.locked" : "gui.mechtrowel.percentage.chance", percentage)
                .withStyle(locked ? ChatFormatting.GOLD : ChatFormatting.WHITE);

        // Only unlocked entries get the edit hint, so a locked line reads status then unlock hint.
        if (!locked) {
            summary.append(Component.translatable("gui.mechtrowel.percentage.edit").withStyle(ChatFormatting.GRAY));
        }

        // The closing hint names the opposite action: unlock when locked, lock otherwise.
        return summary.append(Component.translatable(locked ? "gui.mechtrowel.percentage.unlock" : "gui.mechtrowel.percentage.lock").withStyle(ChatFormatting.GRAY));
    }

    public static Component enabled(boolean enabled) {
        // Green for enabled, red for disabled, then the hint to switch to the other state.
        return Component.translatable(enabled ? "gui.mechtrowel.block.enabled" : "gui.mechtrowel.block.disabled")
                .withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.RED)
                .append(Component.translatable(enabled ? "gui.mechtrowel.block.disable" : "gui.mechtrowel.block.enable").withStyle(ChatFormatting.GRAY));
    }
}
