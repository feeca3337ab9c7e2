package com.valdetia.mechtrowel.compat.modmenu;

import com.valdetia.mechtrowel.config.ConfigHelper;
import com.valdetia.mechtrowel.util.PlatformUtil;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Main configuration screen for MechTrowel, accessible through ModMenu.
 */
public class MechTrowelConfigScreen extends Screen {
    private static final int COLUMN_WIDTH = 150;
    private static final int COLUMN_GAP = 10;
    private static final int ROW_HEIGHT = 20;
    private static final int ROW_SPACING = 22;
    private static final int TOP = 32;

    private final Screen parent;

    // Pending, un-saved values - widgets mutate these in place and saving copies them back.
    private boolean replaceModeEnabled;
    private boolean gradientEnabled;
    private boolean wandUpgradeEnabled;
    private boolean wandCapacityUpgradeEnabled;
    private boolean wandModeWithoutUpgrade;
    private boolean chippedConversionUpgradeEnabled;
    private boolean reachUpgradeEnabled;
    private boolean ae2UpgradeEnabled;
    private boolean rsUpgradeEnabled;

    private int trowelDurability;
    private int singlePlaceDurabilityCost;
    private int wandPlaceDurabilityCost;
    private int wandMaxBlocks;
    private int wandMaxRange;
    private int maxPalettes;
    private double reachUpgradeBonus;

    /**
     * Creates the configuration screen.
     *
     * @param parent the screen to return to when this one is closed
     */
    public MechTrowelConfigScreen(Screen parent) {
        super(Component.translatable("config.mechtrowel.title"));
        this.parent = parent;
        // Values load once here, not in init(). A resize, which reruns init(), or a return from a
        // list editor therefore keeps the unsaved edits.
        loadConfigValues();
    }

    @Override
    protected void init() {
        // Example: a width of 400 gives leftX 45 and rightX 205. That is two 150 px columns
        // centred on the screen with a 10 px gap.
        int leftX = this.width / 2 - COLUMN_WIDTH - COLUMN_GAP / 2;
        int rightX = this.width / 2 + COLUMN_GAP / 2;
        int y = TOP;

        // Left column: toggles.
        y = toggle(leftX, y, "config.mechtrowel.replaceModeEnabled", "config.mechtrowel.replaceModeEnabled.tooltip",
                replaceModeEnabled, v -> replaceModeEnabled = v);
        y = toggle(leftX, y, "config.mechtrowel.gradientEnabled", "config.mechtrowel.gradientEnabled.tooltip",
                gradientEnabled, v -> gradientEnabled = v);
        y = toggle(leftX, y, "config.mechtrowel.wandUpgradeEnabled", "config.mechtrowel.wandUpgradeEnabled.tooltip",
                wandUpgradeEnabled, v -> wandUpgradeEnabled = v);
        y = toggle(leftX, y, "config.mechtrowel.wandCapacityUpgradeEnabled",
                "config.mechtrowel.wandCapacityUpgradeEnabled.tooltip", wandCapacityUpgradeEnabled, v -> wandCapacityUpgradeEnabled = v);
        y = toggle(leftX, y, "config.mechtrowel.wandModeWithoutUpgrade", "config.mechtrowel.wandModeWithoutUpgrade.tooltip",
                wandModeWithoutUpgrade, v -> wandModeWithoutUpgrade = v);
        y = toggle(leftX, y, "config.mechtrowel.chippedConversionUpgradeEnabled",
                "config.mechtrowel.chippedConversionUpgradeEnabled.tooltip", chippedConversionUpgradeEnabled, v -> chippedConversionUpgradeEnabled = v);
        y = toggle(leftX, y, "config.mechtrowel.reachUpgradeEnabled", "config.mechtrowel.reachUpgradeEnabled.tooltip",
                reachUpgradeEnabled, v -> reachUpgradeEnabled = v);
        // AE2 / RS toggles only appear when the mod is actually present.
        if (PlatformUtil.isModLoaded("ae2")) {
            y = toggle(leftX, y, "config.mechtrowel.ae2UpgradeEnabled", "config.mechtrowel.ae2UpgradeEnabled.tooltip",
                    ae2UpgradeEnabled, v -> ae2UpgradeEnabled = v);
        }
        if (PlatformUtil.isModLoaded("refinedstorage")) {
            y = toggle(leftX, y, "config.mechtrowel.rsUpgradeEnabled", "config.mechtrowel.rsUpgradeEnabled.tooltip",
                    rsUpgradeEnabled, v -> rsUpgradeEnabled = v);
        }
        // Where this lands depends on how many mod-specific toggles were shown.
        int afterLeftColumn = y;

        // Right column: numeric settings, one slider per row, then the list editors.
        y = TOP;
        // Zero is the minimum and is labelled "infinite". Other values move in steps of 50.
        y = add(new IntSlider(rightX, y, "config.mechtrowel.trowelDurability",
                "config.mechtrowel.trowelDurability.tooltip", 0, 10_000, 50, trowelDurability, true,
                v -> trowelDurability = v));
        y = add(new IntSlider(rightX, y, "config.mechtrowel.singlePlaceDurabilityCost",
                "config.mechtrowel.singlePlaceDurabilityCost.tooltip", 1, 100, 1, singlePlaceDurabilityCost, false,
                v -> singlePlaceDurabilityCost = v));
        y = add(new IntSlider(rightX, y, "config.mechtrowel.wandPlaceDurabilityCost",
                "config.mechtrowel.wandPlaceDurabilityCost.tooltip", 1, 100, 1, wandPlaceDurabilityCost, false,
                v -> wandPlaceDurabilityCost = v));
        y = add(new IntSlider(rightX, y, "config.mechtrowel.wandMaxBlocks",
                "config.mechtrowel.wandMaxBlocks.tooltip", 1, 512, 1, wandMaxBlocks, false,
                v -> wandMaxBlocks = v));
        y = add(new IntSlider(rightX, y, "config.mechtrowel.wandMaxRange",
                "config.mechtrowel.wandMaxRange.tooltip", 2, 256, 1, wandMaxRange, false,
                v -> wandMaxRange = v));
        // Steps are counted from the minimum of 7, so the slider offers 7, 14, ... 70.
        y = add(new IntSlider(rightX, y, "config.mechtrowel.maxPalettes",
                "config.mechtrowel.maxPalettes.tooltip", 7, 70, 7, maxPalettes, false,
                v -> maxPalettes = v));
        y = add(new DecimalSlider(rightX, y, "config.mechtrowel.reachUpgradeBonus",
                "config.mechtrowel.reachUpgradeBonus.tooltip", 0.0, 16.0, 0.5, reachUpgradeBonus,
                v -> reachUpgradeBonus = v));
        // Each list editor saves its own lists when it closes, separately from this screen's Done.
        y = openList(rightX, y, "config.mechtrowel.never_replace", "config.mechtrowel.never_replace.tooltip",
                "config.mechtrowel.blacklist.replace.title", "replaceBlacklistBlocks", "replaceBlacklistTags");
        y = openList(rightX, y, "config.mechtrowel.never_place", "config.mechtrowel.never_place.tooltip",
                "config.mechtrowel.blacklist.place.title", "placeBlacklistBlocks", "placeBlacklistTags");

        // Reset and Done sit below the taller of the two columns.
        int bottomY = Math.max(afterLeftColumn, y) + 6;

        // The pending fields are reloaded before init() runs again, so the rebuilt widgets show
        // the defaults rather than the old edits.
        this.addRenderableWidget(Button.builder(Component.translatable("config.mechtrowel.reset_defaults"), button -> {
            ConfigHelper.resetToDefaults();
            loadConfigValues();
            this.clearWidgets();
            this.init();
        }).bounds(leftX, bottomY, COLUMN_WIDTH, ROW_HEIGHT)
                .tooltip(Tooltip.create(Component.translatable("config.mechtrowel.reset_defaults.tooltip"))).build());

        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> this.onClose())
                .bounds(rightX, bottomY, COLUMN_WIDTH, ROW_HEIGHT).build());
    }

    /**
     * Places a full-width boolean toggle at the given position.
     *
     * @param x the left edge of the button
     * @param y the top edge of the button
     * @param labelKey the translation key for the toggle's label
     * @param tooltipKey the translation key for the toggle's tooltip
     * @param initial the value the toggle starts on
     * @param setter stores the new value when the toggle is clicked
     * @return the next free row
     */
    private int toggle(int x, int y, String labelKey, String tooltipKey, boolean initial, Consumer<Boolean> setter) {
        // A one-element array lets the lambda flip the toggle's own copy of the value. The field
        // is updated through setter.
        final boolean[] value = {initial};
        this.addRenderableWidget(Button.builder(toggleLabel(labelKey, initial), button -> {
            value[0] = !value[0];
            setter.accept(value[0]);
            button.setMessage(toggleLabel(labelKey, value[0]));
        }).bounds(x, y, COLUMN_WIDTH, ROW_HEIGHT)
                .tooltip(Tooltip.create(Component.translatable(tooltipKey))).build());
        return y + ROW_SPACING;
    }

    private static Component toggleLabel(String labelKey, boolean value) {
        return Component.translatable(labelKey).append(": ")
                .append(value ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF);
    }

    /**
     * Places the button that opens a blacklist editor.
     *
     * @param x the left edge of the button
     * @param y the top edge of the button
     * @param labelKey the translation key for the button's label
     * @param tooltipKey the translation key for the button's tooltip
     * @param dialogTitleKey the translation key for the title of the opened editor
     * @param blocksKey the key of the config list holding the block entries
     * @param tagsKey the key of the config list holding the tag entries
     * @return the next free row
     */
    private int openList(int x, int y, String labelKey, String tooltipKey, String dialogTitleKey,
                         String blocksKey, String tagsKey) {
        // This screen is passed as the parent, so closing the editor returns here with the pending
        // fields untouched.
        this.addRenderableWidget(Button.builder(Component.translatable(labelKey), button -> this.minecraft.gui.setScreen(
                new BlacklistScreen(
                this,
                Component.translatable(dialogTitleKey),
                blocksKey,
                tagsKey))).bounds(x, y, COLUMN_WIDTH, ROW_HEIGHT)
                .tooltip(Tooltip.create(Component.translatable(tooltipKey))).build());
        return y + ROW_SPACING;
    }

    /**
     * Registers a slider and returns the row below it.
     *
     * @param slider the slider to register
     * @return the next free row
     */
    private int add(AbstractSliderButton slider) {
        this.addRenderableWidget(slider);
        // The next row is derived from the slider's own position, so callers only need to pass the
        // starting y.
        return slider.getY() + ROW_SPACING;
    }

    private void loadConfigValues() {
        replaceModeEnabled = ConfigHelper.isReplaceModeEnabled();
        gradientEnabled = ConfigHelper.isGradientEnabled();
        wandUpgradeEnabled = ConfigHelper.isWandUpgradeEnabled();
        wandCapacityUpgradeEnabled = ConfigHelper.isWandCapacityUpgradeEnabled();
        wandModeWithoutUpgrade = ConfigHelper.isWandModeWithoutUpgrade();
        chippedConversionUpgradeEnabled = ConfigHelper.isChippedConversionUpgradeEnabled();
        reachUpgradeEnabled = ConfigHelper.isReachUpgradeEnabled();
        ae2UpgradeEnabled = ConfigHelper.isAE2UpgradeEnabled();
        rsUpgradeEnabled = ConfigHelper.isRSUpgradeEnabled();

        trowelDurability = ConfigHelper.getTrowelDurability();
        singlePlaceDurabilityCost = ConfigHelper.getSinglePlaceDurabilityCost();
        wandPlaceDurabilityCost = ConfigHelper.getWandPlaceDurabilityCost();
        wandMaxBlocks = ConfigHelper.getWandMaxBlocks();
        wandMaxRange = ConfigHelper.getWandMaxRange();
        maxPalettes = ConfigHelper.getMaxPalettes();
        reachUpgradeBonus = ConfigHelper.getReachUpgradeBonus();
    }

    /**
     * The AE2 and RS flags are saved even when their toggles were hidden. In that case they keep
     * the value that was loaded.
     */
    private void saveConfigValues() {
        ConfigHelper.setReplaceModeEnabled(replaceModeEnabled);
        ConfigHelper.setGradientEnabled(gradientEnabled);
        ConfigHelper.setWandUpgradeEnabled(wandUpgradeEnabled);
        ConfigHelper.setWandCapacityUpgradeEnabled(wandCapacityUpgradeEnabled);
        ConfigHelper.setWandModeWithoutUpgrade(wandModeWithoutUpgrade);
        ConfigHelper.setChippedConversionUpgradeEnabled(chippedConversionUpgradeEnabled);
        ConfigHelper.setReachUpgradeEnabled(reachUpgradeEnabled);
        ConfigHelper.setAE2UpgradeEnabled(ae2UpgradeEnabled);
        ConfigHelper.setRSUpgradeEnabled(rsUpgradeEnabled);

        ConfigHelper.setTrowelDurability(trowelDurability);
        ConfigHelper.setSinglePlaceDurabilityCost(singlePlaceDurabilityCost);
        ConfigHelper.setWandPlaceDurabilityCost(wandPlaceDurabilityCost);
        ConfigHelper.setWandMaxBlocks(wandMaxBlocks);
        ConfigHelper.setWandMaxRange(wandMaxRange);
        ConfigHelper.setMaxPalettes(maxPalettes);
        ConfigHelper.setReachUpgradeBonus(reachUpgradeBonus);
    }

    /**
     * Integer setting slider. Values snap to multiples of the step counted from the
     * minimum and are clamped to the range; optionally shows zero as "infinite".
     */
    private static class IntSlider extends AbstractSliderButton {
        private final String labelKey;
        private final int min, max, step;
        private final boolean zeroIsInfinite;
        private final IntConsumer setter;
        private int current;

        IntSlider(int x, int y, String labelKey, String tooltipKey,
                  int min, int max, int step, int initial, boolean zeroIsInfinite, IntConsumer setter) {
            // The initial value is clamped first, so the slider position stays within 0..1.
            // Example: durability 250 on 0..10000 gives 0.025. min must differ from max.
            super(x, y, COLUMN_WIDTH, ROW_HEIGHT, Component.empty(),
                    ((double) (Math.max(min, Math.min(max, initial)) - min)) / (max - min));
            this.labelKey = labelKey;
            this.min = min;
            this.max = max;
            this.step = step;
            this.zeroIsInfinite = zeroIsInfinite;
            this.setter = setter;
            // This is the same clamp as the position, so the label and the slider agree.
            this.current = Math.max(min, Math.min(max, initial));
            setTooltip(Tooltip.create(Component.translatable(tooltipKey)));
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            Component value = zeroIsInfinite && current == 0
                    ? Component.translatable("config.mechtrowel.infinite")
                    : Component.literal(String.valueOf(current));
            setMessage(Component.translatable(labelKey).append(": ").append(value));
        }

        @Override
        protected void applyValue() {
            // Example: on 1..512 at position 0.5, raw = 1 + round(255.5) = 257.
            int raw = this.min + (int) Math.round(this.value * (this.max - this.min));
            // Snap to the nearest step, then clamp to the range.
            int snapped = this.min + Math.round((float) (raw - this.min) / this.step) * this.step;
            // The clamp covers a snap past max when max is not a whole number of steps from min.
            this.current = Math.max(this.min, Math.min(this.max, snapped));
            this.setter.accept(this.current);
        }
    }

    /**
     * Decimal setting, for the one value whose step is not an integer.
     */
    private static class DecimalSlider extends AbstractSliderButton {
        private final String labelKey;
        private final double min, max, step;
        private final DoubleConsumer setter;
        private double current;

        DecimalSlider(int x, int y, String labelKey, String tooltipKey,
                      double min, double max, double step, double initial, DoubleConsumer setter) {
            super(x, y, COLUMN_WIDTH, ROW_HEIGHT, Component.empty(),
                    (Math.max(min, Math.min(max, initial)) - min) / (max - min));
            this.labelKey = labelKey;
            this.min = min;
            this.max = max;
            this.step = step;
            this.setter = setter;
            this.current = Math.max(min, Math.min(max, initial));
            setTooltip(Tooltip.create(Component.translatable(tooltipKey)));
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable(labelKey).append(": ")
                    .append(Component.literal(String.format(Locale.ROOT, "%.1f", current))));
        }

        @Override
        protected void applyValue() {
            double raw = this.min + this.value * (this.max - this.min);
            // Snapping here counts from zero, not from min. Example: position 0.53 on 0..16 gives
            // raw 8.48, which rounds to 17 steps of 0.5, or 8.5.
            this.current = Math.max(this.min, Math.min(this.max, Math.round(raw / this.step) * this.step));
            this.setter.accept(this.current);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Super - renders the background and widgets first, then we can draw the title on top.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        graphics.centeredText(this.font, this.title, this.width / 2, 15, 0xFFFFFFFF);
    }

    /**
     * Persists the pending values before returning to the parent screen.
     */
    @Override
    public void onClose() {
        // Pending values are written before leaving. They are not saved on any other path out of
        // this screen.
        saveConfigValues();
        this.minecraft.gui.setScreen(this.parent);
    }
}
