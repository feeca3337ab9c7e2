package com.valdetia.mechtrowel.compat.modmenu;

import com.valdetia.mechtrowel.config.ConfigHelper;
import com.valdetia.mechtrowel.util.PlacementBlacklist;
import com.valdetia.mechtrowel.util.ReplaceSystem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Lets the player edit one blacklist from Mod Menu. Entries are block ids
 * ("minecraft:dirt") or tags ("#minecraft:dirt").
 *
 * The block and tag entries are stored in two separate config lists, but shown
 * here as one - an entry is a tag exactly when it starts with '#', so the screen can
 * split them again on save.
 */
public class BlacklistScreen extends Screen {

    /**
     * Rows span the panel width, and each row's remove button takes the rightmost ROW_HEIGHT
     * pixels.
     */
    private static final int PANEL_WIDTH = 260;
    private static final int ROW_HEIGHT = 20;
    /** ROW_HEIGHT plus a small gap between rows. */
    private static final int ROW_SPACING = ROW_HEIGHT + 2;
    /** Top edge of the first row. */
    private static final int LIST_TOP = 40;

    private final Screen parent;
    /** Block-list config key and tag-list config key this screen edits as one. */
    private final String blocksKey;
    private final String tagsKey;

    /** Everything shown, and both config lists on save. */
    private final List<String> entries = new ArrayList<>();
    private EditBox input;
    private String pendingInput = "";
    private Component status;
    private int page;
    /** How many rows fit between the top edge and the pager row, given how tall
     *  the window currently is. Recomputed in init(). */
    private int rowsPerPage = 1;
    private int pageRowY;
    private int inputY;

    public BlacklistScreen(Screen parent, Component title, String blocksKey, String tagsKey) {
        super(title);
        this.parent = parent;
        this.blocksKey = blocksKey;
        this.tagsKey = tagsKey;
        // An entry present in both lists is shown only once.
        LinkedHashSet<String> loaded = new LinkedHashSet<>(ConfigHelper.getStringList(blocksKey));
        loaded.addAll(ConfigHelper.getStringList(tagsKey));
        entries.addAll(loaded);
    }

    @Override
    protected void init() {
        // The screen has a fixed centre panel; only the list inside it pages.
        int left = width / 2 - PANEL_WIDTH / 2;
        int bottomY = height - 28;

        // Reserve the bottom bar, the input row and the pager row, then show however
        // many rows fit in what remains above them.
        inputY  = bottomY - 46;
        pageRowY = inputY - 24;
        // Example: a height of 240 gives bottomY 212, inputY 166 and pageRowY 142, so (142 - 40) /
        // 22 = 4 rows. A tiny window still gets one row.
        rowsPerPage = Math.max(1, (pageRowY - LIST_TOP) / ROW_SPACING);
        // This must come after rowsPerPage is recomputed, because pageCount() depends on it. After
        // a resize or a removal the old page can lie past the end, and this pulls it back.
        page = Math.max(0, Math.min(page, pageCount() - 1));

        // One remove button per visible row.
        for (int row = 0; row < rowsPerPage; row++) {
            // Example: page 2 with 4 rows per page starts at entry 8.
            int index = page * rowsPerPage + row;
            if (index >= entries.size()) break;
            String entry = entries.get(index);

            // The button captures the entry string, not its index, so it still removes the right
            // entry if the list order changes before it is clicked.
            addRenderableWidget(Button.builder(Component.literal("\u2715"), button -> remove(entry))
                    .bounds(left + PANEL_WIDTH - ROW_HEIGHT, LIST_TOP + row * ROW_SPACING, ROW_HEIGHT, ROW_HEIGHT)
                    .tooltip(Tooltip.create(Component.translatable("config.mechtrowel.blacklist.remove")))
                    .build());
        }

        // Pager buttons at both edges of the panel, only when there is more than one page.
        if (pageCount() > 1) {
            Button previous = addRenderableWidget(Button.builder(Component.literal("<"),
                    button -> turnPage(-1))
                    .bounds(left, pageRowY, ROW_HEIGHT, ROW_HEIGHT)
                    .build());
            // turnPage does no bounds check itself, so disabling the end buttons keeps clicks
            // within range. init() clamps as a backstop.
            previous.active = page > 0;

            Button next = addRenderableWidget(Button.builder(Component.literal(">"),
                    button -> turnPage(1))
                    .bounds(left + PANEL_WIDTH - ROW_HEIGHT, pageRowY, ROW_HEIGHT, ROW_HEIGHT)
                    .build());
            next.active = page < pageCount() - 1;
        }

        input = new EditBox(font, left, inputY, PANEL_WIDTH - 54, 20, Component.translatable("config.mechtrowel.blacklist.hint"));
        input.setMaxLength(128);
        input.setHint(Component.translatable("config.mechtrowel.blacklist.hint").withStyle(ChatFormatting.DARK_GRAY));
        // rebuild() creates a fresh EditBox, so the typed text is restored from pendingInput here.
        input.setValue(pendingInput);
        input.setResponder(value -> {
            pendingInput = value;
            // Editing the text hides any error left over from the last add attempt.
            status = null;
        });
        addRenderableWidget(input);

        addRenderableWidget(Button.builder(Component.translatable("config.mechtrowel.blacklist.add"),
                button -> addEntry())
                .bounds(left + PANEL_WIDTH - 50, inputY, 50, 20)
                .build());

        // Reset and Done share the bottom bar, half the panel width each.
        addRenderableWidget(Button.builder(Component.translatable("config.mechtrowel.blacklist.reset"), button -> {
            // Reset restores the default block and tag entries.
            entries.clear();
            // Defaults are merged through a set too, so the list stays free of duplicates after a
            // reset.
            LinkedHashSet<String> defaults = new LinkedHashSet<>(ConfigHelper.getDefaultStringList(blocksKey));
            defaults.addAll(ConfigHelper.getDefaultStringList(tagsKey));
            entries.addAll(defaults);
            page = 0;
            status = null;
            rebuild();
        })
                .bounds(left, bottomY, PANEL_WIDTH / 2 - 2, 20)
                .tooltip(Tooltip.create(Component.translatable("config.mechtrowel.blacklist.reset.tooltip")))
                .build());

        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(left + PANEL_WIDTH / 2 + 2, bottomY, PANEL_WIDTH / 2 - 2, 20)
                .build());
    }

    private int pageCount() {
        // This is ceiling division. For example, 9 entries at 4 per page give 3 pages. An empty
        // list still counts as one page, so pageCount() - 1 is never negative.
        return Math.max(1, (entries.size() + rowsPerPage - 1) / rowsPerPage);
    }

    private void turnPage(int delta) {
        page += delta;
        rebuild();
    }

    /** Re-runs init so the list, pager, and their buttons match the new page or size.
     *  The typed text survives through pendingInput. */
    private void rebuild() {
        clearWidgets();
        init();
    }

    private void remove(String entry) {
        entries.remove(entry);
        // init() clamps the page, so removing the last row of the last page
        // does not leave an empty page showing.
        rebuild();
    }

    private void addEntry() {
        String entry = normalize(pendingInput);
        if (entry == null) {
            status = Component.translatable("config.mechtrowel.blacklist.error.invalid");
            return;
        }
        // Tags are only checked for shape, never against a registry. Any well-formed
        // "#namespace:path" is accepted.
        if (!entry.startsWith("#") && !blockExists(entry)) {
            // A block id that is not registered would never match anything.
            status = Component.translatable("config.mechtrowel.blacklist.error.unknown_block", entry);
            return;
        }
        // This runs on the normalized form, so "Dirt" and "minecraft:dirt" count as the same
        // entry.
        if (entries.contains(entry)) {
            status = Component.translatable("config.mechtrowel.blacklist.error.duplicate");
            return;
        }
        entries.add(entry);
        pendingInput = "";
        status = null;
        // Show the page holding the new entry.
        page = (entries.size() - 1) / rowsPerPage;
        rebuild();
        // Return focus to the freshly built input field.
        setFocused(input);
    }

    /**
     * Trim, lowercase, and require id syntax; returns the canonical "#?namespace:path",
     * or null if it is not even shaped like one. Registry existence is checked
     * separately.
     */
    private static String normalize(String text) {
        String value = text.trim().toLowerCase(Locale.ROOT);
        boolean tag = value.startsWith("#");
        // The '#' is stripped so that the identifier itself is parsed without it.
        if (tag) value = value.substring(1);
        // A blank input or a lone "#" is rejected here.
        if (value.isEmpty()) return null;

        String id = parseId(value);
        if (id == null) return null;
        // toString() gives the canonical form, so input without a namespace gets the default one,
        // e.g. "dirt" becomes "minecraft:dirt".
        return tag ? "#" + id : id;
    }

    private static String parseId(String value) {
        Identifier id = Identifier.tryParse(value);
        return id == null ? null : id.toString();
    }

    private static boolean blockExists(String id) {
        Identifier key = Identifier.tryParse(id);
        return key != null && BuiltInRegistries.BLOCK.containsKey(key);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Submits the typed entry while the input field has focus.
        if (input != null && input.isFocused() && (event.key() == 40 || event.key() == 88)) {
            addEntry();
            // Returning true consumes the key, so the screen does not handle it a second time.
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        // Draw the widgets first, then our own text on top of them.
        super.extractRenderState(graphics, mouseX, mouseY, tickDelta);
        drawOverlay(graphics);
    }

    private void drawOverlay(GuiGraphicsExtractor graphics) {
        int left = width / 2 - PANEL_WIDTH / 2;

        graphics.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);
        graphics.centeredText(font, Component.translatable("config.mechtrowel.blacklist.subtitle"), width / 2, 24, 0xFFA0A0A0);

        if (entries.isEmpty()) {
            graphics.centeredText(font, Component.translatable("config.mechtrowel.blacklist.empty"), width / 2, LIST_TOP + 6, 0xFF808080);
        }

        for (int row = 0; row < rowsPerPage; row++) {
            int index = page * rowsPerPage + row;
            if (index >= entries.size()) break;
            String entry = entries.get(index);
            int y = LIST_TOP + row * ROW_SPACING;

            // The dark strip stops 2 px short of the remove button.
            graphics.fill(left, y, left + PANEL_WIDTH - ROW_HEIGHT - 2, y + ROW_HEIGHT, 0x80000000);
            // Block ids that are not registered (e.g. from a removed mod) are greyed out and marked.
            boolean known = entry.startsWith("#") || blockExists(entry);
            String shown = known ? entry : entry + "  " + Component.translatable("config.mechtrowel.blacklist.not_found").getString();
            // The text is cut to 228 px. Starting at left + 5, it ends at 233, which is inside the
            // 238 px strip.
            shown = font.plainSubstrByWidth(shown, PANEL_WIDTH - ROW_HEIGHT - 12);
            graphics.text(font, shown, left + 5, y + 6, known ? 0xFFFFFFFF : 0xFFA0A0A0, false);
        }

        if (pageCount() > 1) {
            Component pageText = Component.translatable("config.mechtrowel.blacklist.page", page + 1, pageCount());
            graphics.centeredText(font, pageText, width / 2, pageRowY + 6, 0xFFFFFFFF);
        }

        if (status != null) {
            // Errors are shown just below the input row.
            graphics.centeredText(font, status, width / 2, inputY + ROW_HEIGHT + 5, 0xFFFF5555);
        }
    }

    @Override
    public void onClose() {
        // An entry goes to the tag list exactly when it starts with '#', the same rule used
        // everywhere else on this screen.
        List<String> blocks = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        for (String entry : entries) {
            if (entry.startsWith("#")) tags.add(entry);
            else blocks.add(entry);
        }
        // Both lists are written before the caches are dropped, so the caches reload from the new
        // values.
        ConfigHelper.setStringList(blocksKey, blocks);
        ConfigHelper.setStringList(tagsKey, tags);

        // Drop the cached lists so the edits take effect.
        PlacementBlacklist.clearCache();
        ReplaceSystem.clearCache();

        minecraft.gui.setScreen(parent);
    }
}
