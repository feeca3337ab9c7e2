/*
 * Edits a trowel's gradient on the client through three areas: a horizontal preview bar of
 * weighted colored sections with draggable boundaries and transition handles, a row that picks
 * relative or fixed-point positioning, and a scrollable list of per-section row widgets. Every
 * edit changes the GradientData held by the menu and is pushed to the server through sendUpdate,
 * and the widgets are rebuilt from that data. init must detect compact mode before it sets topPos,
 * because every Y helper reads isCompactMode. Closing sends the data, enables the gradient if it
 * was off, then confirms. While the modal hex-color dialog is open, it takes clicks, keys and
 * drags.
 */
package com.valdetia.mechtrowel.client.screen;

import com.valdetia.mechtrowel.client.preview.LevelPreview;
import com.valdetia.mechtrowel.data.GradientColors;
import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.gui.GradientMenu;
import com.valdetia.mechtrowel.gui.model.GradientEditing;
import com.valdetia.mechtrowel.gui.widget.GradientPaletteDropdown;
import com.valdetia.mechtrowel.gui.widget.GradientSectionRow;
import com.valdetia.mechtrowel.gui.widget.NoFocusButton;
import com.valdetia.mechtrowel.gui.widget.StyledToggleButton;
import com.valdetia.mechtrowel.network.PacketSender;
import com.valdetia.mechtrowel.network.TrowelPacket;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * Drag, hover, scroll and dialog state live in fields, while pixel geometry is recomputed from the
 * section sizes on every frame and every click rather than cached. The hover test, the click test
 * and the drawing code all share one layout formula, so they agree on where things are.
 */
public class GradientScreen extends AbstractContainerScreen<GradientMenu> {

    // GUI dimensions and colors
    private static final Identifier GRADIENT_TEXTURE = Identifier.fromNamespaceAndPath("mechtrowel",
            "textures/gui/gradient_gui.png");
    /**
     * Used in place of GRADIENT_TEXTURE when isCompactMode is set. It is blitted at GUI_WIDTH by
     * SMALL_GUI_HEIGHT with the same texture size, so neither texture is scaled when drawn.
     */
    private static final Identifier GRADIENT_TEXTURE_SMALL = Identifier.fromNamespaceAndPath("mechtrowel",
            "textures/gui/small_gradient_gui.png");
    /**
     * GUI_WIDTH and BASE_GUI_HEIGHT go to the superclass constructor. BASE_GUI_HEIGHT is also the
     * scaled window height below which calculateVisibleSections switches to compact mode.
     */
    private static final int GUI_WIDTH = 480;
    private static final int BASE_GUI_HEIGHT = 322;
    private static final int SMALL_GUI_HEIGHT = 255; // Compact height that fits 2 sections
    private static final int BG_COLOR = 0xFFC6C6C6;
    private static final int BORDER_LIGHT = 0xFFFFFFFF;
    private static final int BORDER_DARK = 0xFF555555;

    // Multi-section row positions (adjust for compact mode)
    private static final int GRADIENT_PREVIEW_X = 20;
    /**
     * Pixel width of the preview bar. Every band, boundary and handle X is a running fraction of
     * the total section size multiplied by this width. Drags pass the same width to
     * GradientEditing so that mouse pixels can be turned back into fractions.
     */
    private static final int GRADIENT_PREVIEW_WIDTH = 440;
    private static final int GRADIENT_PREVIEW_HEIGHT = 80;
    /**
     * The transition tracks are TRACK_HEIGHT tall and sit TRACK_SPACING above and below the
     * preview bar. Hit testing and drawing both derive the track Y from these two values, so
     * changing them moves the handles and their clickable areas together.
     */
    private static final int TRACK_HEIGHT = 15;
    private static final int TRACK_SPACING = 3;
    private static final int PREVIEW_Y = 24;
    private static final int CONTENT_Y_ADJUST = -20; // For small GUI
    private static final int ROW1_Y = 131; // Position config HUD
    private static final int ROW2_Y = 156; // Position inputs
    private static final int SECTION_LIST_Y = 194; // Section list

    // Compact mode positions
    private static final int PREVIEW_Y_COMPACT = 21; // Preview starts slightly higher
    private static final int CONTENT_Y_ADJUST_COMPACT = -19; // Adjust subsequent elements
    private static final int ROW1_Y_COMPACT = 126; // Tighter spacing in compact mode
    private static final int ROW2_Y_COMPACT = 151; // Tighter spacing
    private static final int SECTION_LIST_Y_COMPACT = 178;

    // Section list dimensions
    private static final int SECTION_HEIGHT = 25;
    /**
     * Section rows shown in normal mode. The list height is rows times SECTION_HEIGHT, so four
     * rows give 100 pixels. calculateDynamicHeight treats this row count as the sign that compact
     * mode is off.
     */
    private static final int MAX_VISIBLE_SECTIONS = 4;

    // Gradient section list widgets
    private List<GradientSectionRow> sectionWidgets = new ArrayList<>();
    /**
     * Created in init before the first updateSectionWidgets call, which sets their active flags
     * and Y positions and would fail on null buttons. Keep that order when adding more bottom
     * buttons.
     */
    private Button addSectionButton;
    private Button clearSectionsButton;

    // Scroll support for section list
    private int scrollOffset = 0;
    /**
     * Pixels the list can scroll: total row height minus visible list height, floored at 0.
     * scrollOffset is always clamped into 0..maxScroll after it changes. Example: 6 sections × 25
     * = 150, minus 100 visible, gives 50.
     */
    private int maxScroll = 0;
    // Button dimensions
    private static final int BUTTON_HEIGHT = 20;

    // Position config HUD widgets - Row 1
    private static final int LIST_X = 10;
    /**
     * X offsets in this block and the ones below are relative to leftPos, and widths are in GUI
     * pixels. LIST_X and LIST_WIDTH also frame the separator lines and the section list.
     */
    private static final int LIST_WIDTH = 460;
    private static final int TAB_X = 10;
    private static final int TAB_WIDTH = 95;
    private static final int TAB2_X = 107;
    private static final int AXIS_X = 250;
    private static final int AXIS_WIDTH = 70;
    private static final int AXIS2_X = 322;
    private static final int AXIS2_WIDTH = 60;
    private static final int AXIS3_X = 384;
    private static final int AXIS3_WIDTH = 50;

    /**
     * The currently selected tab and axis button are made inactive, so the greyed-out button shows
     * the current choice. The other buttons stay clickable and switch the mode or axis.
     */
    private Button relativeTabButton;
    private Button clickPointsTabButton;
    private Button axisHorizontalButton;
    private Button axisVerticalButton;
    private Button axisBothButton;

    // Position config HUD widgets - Row 2
    private static final int DISTANCE_LABEL_X = 35;
    private static final int DISTANCE_INPUT_X = 65;
    private static final int DISTANCE_INPUT_WIDTH = 65;
    private static final int SET_CURRENT_BUTTON_X = 135;
    private static final int COORD_INPUT_WIDTH = 35;
    private static final int SET_BUTTON_WIDTH = 25;
    private static final int START_SET_BUTTON_X = 40;
    private static final int START_X_INPUT_X = 68;
    private static final int START_Y_INPUT_X = 106;
    private static final int START_Z_INPUT_X = 144;
    private static final int END_SET_BUTTON_X = 210;
    private static final int END_X_INPUT_X = 238;
    private static final int END_Y_INPUT_X = 276;
    private static final int END_Z_INPUT_X = 314;
    /**
     * Both modes use this slot. Relative mode places relativePreviewToggle here and fixed-point
     * mode places toggleWireframesButton, and updatePositionWidgets removes whichever exists
     * before building the layout for the current mode.
     */
    private static final int TOGGLE_WIREFRAMES_BUTTON_X = 355;
    private static final int TOGGLE_WIREFRAMES_BUTTON_WIDTH = 50;
    private static final int CLEAR_BUTTON_X = 410;
    private static final int CLEAR_BUTTON_WIDTH = 50;

    // Bottom buttons
    private static final int ADD_BUTTON_X = 10;
    private static final int ADD_BUTTON_WIDTH = 100;
    private static final int CLEAR_SECTIONS_BUTTON_X = 115;
    private static final int CLEAR_SECTIONS_BUTTON_WIDTH = 100;
    private static final int SAVE_BUTTON_X = 340;
    private static final int SAVE_BUTTON_WIDTH = 130;

    // Separators and scrollbar
    private static final int SEPARATOR1_Y = 126;
    private static final int SEPARATOR1_Y_COMPACT = 123;
    private static final int SEPARATOR2_Y = 184;
    private static final int SEPARATOR2_Y_COMPACT = 173;
    /**
     * Lower bound for the scrollbar thumb, so that a long list still shows a visible thumb instead
     * of a sliver. Example: 20 sections give 100 / 500 × 98 ≈ 19 pixels, which is above the floor,
     * while larger counts fall back to 16.
     */
    private static final int MIN_THUMB_HEIGHT = 16;

    /**
     * Row-2 widgets are recreated on each call to updatePositionWidgets, but only the current
     * mode's fields are reassigned. The other mode's fields keep their earlier references after
     * those widgets are removed, so a non-null field does not show which mode is active.
     */
    private EditBox distanceInput;
    private EditBox startXInput, startYInput, startZInput;
    private EditBox endXInput, endYInput, endZInput;
    private Button setStartButton;
    private Button setEndButton;
    private Button setRelativePointsButton;
    private StyledToggleButton toggleWireframesButton;
    private StyledToggleButton relativePreviewToggle;
    private Button clearButton;
    /**
     * Its label switches between done and enable-and-close depending on whether the trowel's
     * gradient is already enabled. Pressing it goes through onClose, so the save and confirm
     * packets are sent on this path too.
     */
    private Button confirmButton;

    // Hex color input
    private boolean showingHexInput = false;
    /**
     * These exist only while showingHexInput is true. closeHexColorInput removes them from the
     * screen and sets the fields to null, and the key, char, click and render handlers rely on
     * those null checks.
     */
    private EditBox hexColorInput;
    private Button hexConfirmButton;
    private Button hexCancelButton;
    /**
     * The dialog is centered on the whole window, not on the GUI panel. The HEX_* offsets are
     * relative to the dialog's top-left corner, which openHexColorInput and extractRenderState
     * compute with the same formula so that widgets and frame line up.
     */
    private static final int HEX_DIALOG_WIDTH = 220;
    private static final int HEX_DIALOG_HEIGHT = 85;
    private static final int HEX_INPUT_X = 80;
    private static final int HEX_INPUT_Y = 32;
    private static final int HEX_INPUT_WIDTH = 120;
    private static final int HEX_CONFIRM_X = 25;
    private static final int HEX_CANCEL_X = 115;
    private static final int HEX_BUTTON_Y = 58;
    private static final int HEX_BUTTON_WIDTH = 80;
    /**
     * The section object whose color the dialog edits. applyHexColor writes straight into this
     * object, so it must be the instance held in the menu's GradientData for sendUpdate to carry
     * the new color.
     */
    private GradientData.GradientSection editingSection;

    // Palette dropdown management
    private GradientPaletteDropdown openDropdown = null;

    // Drag state
    private enum DragType {
        /**
         * NONE means no drag is in progress. The other three values pick what mouseDragged
         * changes: the split between two neighbouring sections, or the left or right transition
         * width at that boundary.
         */
        NONE,
        SECTION_BOUNDARY,
        LEFT_TRANSITION,
        RIGHT_TRANSITION
    }

    /**
     * draggedIndex names the left section of the dragged boundary, so sections i and i + 1 are
     * affected. The initial values are captured when the button is pressed, which lets each drag
     * event recompute from the press point instead of adding up small deltas.
     */
    private DragType dragType = DragType.NONE;
    private int draggedIndex = -1;
    private float dragStartX = 0;
    private float initialLeftSize = 0;
    private float initialRightSize = 0;
    private float initialLeftTransition = 0;
    private float initialRightTransition = 0;

    // Hover state tracking
    private DragType hoveredType = DragType.NONE;
    /**
     * Recomputed every frame by updateHoveredElement and frozen while a drag is in progress. It is
     * used only to pick highlight colors for the boundary square or diamond under the mouse.
     */
    private int hoveredIndex = -1;

    // Compact mode detection
    private int visibleSectionRows = MAX_VISIBLE_SECTIONS;
    /**
     * This starting value is replaced by calculateVisibleSections before init uses it: 4 × 25 =
     * 100 in normal mode and 2 × 25 = 50 in compact mode. It changes nowhere else, so the list
     * height is fixed between inits.
     */
    private int dynamicSectionListHeight = 75; // Track actual height
    /**
     * Read by every get*Y helper and set only in calculateVisibleSections. Any layout computed in
     * init before that call would therefore use normal-mode positions.
     */
    private boolean isCompactMode = false;

    /**
     * The screen is sized at the full base height here. init later recenters topPos with
     * calculateDynamicHeight when compact mode applies.
     */
    public GradientScreen(GradientMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, GUI_WIDTH, BASE_GUI_HEIGHT);
        this.inventoryLabelY = 1000; // Hide inventory labels
    }

    @Override
    protected void init() {
        // super.init computes leftPos and topPos from the base size. topPos is overwritten just
        // below for compact mode, so every widget must be positioned after that line.
        super.init();

        // Determine compact mode and adjust dimensions before calculating position
        calculateVisibleSections();
        // Example: a scaled window 240 tall is under 322, so compact mode applies and the height
        // is 178 + 50 + 3 + 20 + 2 = 253. topPos is then (240 − 253) / 2 = −6, because Java
        // integer division truncates toward zero.
        this.topPos = (this.height - calculateDynamicHeight()) / 2;

        // Position config HUD - Row 1
        initPositionConfigRow1();
        // Builds row 2 for the stored position mode. It touches only row-2 fields, so it can run
        // before the bottom buttons exist.
        updatePositionWidgets();

        // Add button at bottom left
        addSectionButton = addRenderableWidget(NoFocusButton.noFocusBuilder(
                Component.translatable("gui.mechtrowel.gradient.add_section"),
                button -> addSection())
                .bounds(leftPos + ADD_BUTTON_X, topPos + getSectionListY() + dynamicSectionListHeight + getButtonOffset(), ADD_BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());

        // Clear sections button
        clearSectionsButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.mechtrowel.gradient.clear_sections"),
                button -> clearAllSections())
                .bounds(leftPos + CLEAR_SECTIONS_BUTTON_X, topPos + getSectionListY() + dynamicSectionListHeight + getButtonOffset(), CLEAR_SECTIONS_BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());

        // Save configuration at bottom right
        confirmButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.mechtrowel.gradient.save_configuration"),
                button -> confirmAndClose())
                .bounds(leftPos + SAVE_BUTTON_X, topPos + getSectionListY() + dynamicSectionListHeight + getButtonOffset(), SAVE_BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());

        // Needs addSectionButton and clearSectionsButton to exist, because it sets their active
        // flags and Y positions. It also reads dynamicSectionListHeight, which
        // calculateVisibleSections has already set, to compute maxScroll.
        updateSectionWidgets();

        // Initialize with default sections if empty
        if (menu.getGradientData().getSections().isEmpty()) {
            // The defaults rebuild the rows themselves and are sent to the server at once. Opening
            // the screen with no sections therefore stores two sections even if the player closes
            // it straight away.
            initializeDefaultSections();
        }

        // Sets the save button's label again, which covers the path where no default sections were
        // created.
        updateConfirmButton();
    }

    /**
     * Builds two equal halves with blended transitions of 0.25 on each side and preset color
     * indices 0 and 1, replacing the whole section list.
     */
    private void initializeDefaultSections() {
        GradientData data = menu.getGradientData();

        // Create default sections
        List<GradientData.GradientSection> sections = new ArrayList<>();

        GradientData.GradientSection section1 = new GradientData.GradientSection();
        section1.setPaletteIndex(0);
        section1.setSize(0.5f);
        section1.setSmoothTransition(true);
        section1.setLeftTransitionPercent(0.25f);
        section1.setRightTransitionPercent(0.25f);
        section1.setColorIndex(0); // Set color index

        GradientData.GradientSection section2 = new GradientData.GradientSection();
        // The palette index wraps with modulo over the trowel's palettes. With three palettes the
        // second section gets 1, and with a single palette both sections get palette 0.
        section2.setPaletteIndex(1 % menu.getTrowelData().getPalettes().size());
        section2.setSize(0.5f);
        section2.setSmoothTransition(true);
        section2.setLeftTransitionPercent(0.25f);
        section2.setRightTransitionPercent(0.25f);
        section2.setColorIndex(1); // Set color index

        sections.add(section1);
        sections.add(section2);
        // setSections replaces the list as a whole, following the same copy, edit and set pattern
        // used by add, remove and move.
        data.setSections(sections);

        updateSectionWidgets();
        sendUpdate();
    }

    /**
     * Discards every row widget and builds one GradientSectionRow per section, then recomputes the
     * scroll limits and row visibility. Rebuilding rather than patching gives each row the correct
     * index, section count and callbacks after adds, removes and reorders.
     */
    private void updateSectionWidgets() {
        // Clean up existing widgets
        sectionWidgets.forEach(widget -> widget.remove(this::removeWidget));
        sectionWidgets.clear();

        GradientData data = menu.getGradientData();

        // Create new widgets for each section
        for (int i = 0; i < data.getSections().size(); i++) {
            GradientData.GradientSection section = data.getSections().get(i);

            // Rows receive callbacks into this screen for sending updates, removal, reordering,
            // opening the hex dialog and tracking dropdowns. The Y passed here is the unscrolled
            // position, and updateSectionWidgetVisibility shifts it by scrollOffset below.
            GradientSectionRow widget = new GradientSectionRow(
                    font,
                    leftPos,
                    topPos + getSectionListY() + (i * SECTION_HEIGHT) + 2,
                    i,
                    data.getSections().size(),
                    section,
                    menu.getTrowelData(),
                    this::sendUpdate,
                    this::removeSection,
                    this::moveSectionUp,
                    this::moveSectionDown,
                    this::openHexColorInput,
                    this::onDropdownOpenChanged);

            // Add all widgets to the screen
            widget.widgets().forEach(this::addRenderableWidget);
            sectionWidgets.add(widget);
        }

        // Update button states
        addSectionButton.active = data.getSections().size() < GradientData.MAX_SECTIONS;
        clearSectionsButton.active = !data.getSections().isEmpty();

        // Update max scroll
        int totalHeight = data.getSections().size() * SECTION_HEIGHT;
        // Clamped again because a removal can shrink maxScroll below the current offset. Example:
        // offset 50 with 6 rows, then two rows removed, gives a total of 100 and maxScroll 0, so
        // the offset drops to 0.
        maxScroll = Math.max(0, totalHeight - dynamicSectionListHeight);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        updateSectionWidgetVisibility();

        // Update button positions
        addSectionButton.setY(topPos + getSectionListY() + dynamicSectionListHeight + getButtonOffset());
        clearSectionsButton.setY(topPos + getSectionListY() + dynamicSectionListHeight + getButtonOffset());

        updateConfirmButton();
    }

    /**
     * Moves each row up by scrollOffset and shows it only if it fits entirely inside the list, so
     * rows that would be partly clipped are hidden. Example: list top 194, height 100, offset 25:
     * row 0 lands at 169 and is hidden, while row 4 lands at 269 with its bottom at 294, which
     * equals the list end, so it is shown.
     */
    private void updateSectionWidgetVisibility() {
        int listStartY = topPos + getSectionListY();
        int listEndY = listStartY + dynamicSectionListHeight;

        for (int i = 0; i < sectionWidgets.size(); i++) {
            GradientSectionRow widget = sectionWidgets.get(i);
            int widgetY = listStartY + (i * SECTION_HEIGHT) - scrollOffset;
            boolean isVisible = widgetY >= listStartY && widgetY + SECTION_HEIGHT <= listEndY;
            // The third argument tells the row whether it is the last one. The +2 matches the
            // inset used when the row was built.
            widget.position(widgetY + 2, isVisible, i == sectionWidgets.size() - 1);
        }
    }

    /**
     * Creates the two mode tabs and three axis buttons once per init. Unlike row 2, they are not
     * rebuilt when the mode changes; only their visible and active flags are updated.
     */
    private void initPositionConfigRow1() {
        int row1Y = topPos + getRow1Y();
        GradientData data = menu.getGradientData();

        // Position mode tabs (left side)
        relativeTabButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.mechtrowel.gradient.relative"),
                button -> setPositionMode(GradientData.GradientPositionMode.RELATIVE))
                .bounds(leftPos + TAB_X, row1Y, TAB_WIDTH, BUTTON_HEIGHT)
                .build());

        clickPointsTabButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.mechtrowel.gradient.fixed_points"),
                button -> setPositionMode(GradientData.GradientPositionMode.CLICK_POINTS))
                .bounds(leftPos + TAB2_X, row1Y, TAB_WIDTH, BUTTON_HEIGHT)
                .build());

        // Axis selection buttons (only visible in relative mode)
        axisHorizontalButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.mechtrowel.gradient.horizontal"),
                button -> setAxis(GradientData.GradientAxis.HORIZONTAL))
                .bounds(leftPos + AXIS_X, row1Y, AXIS_WIDTH, BUTTON_HEIGHT)
                .build());

        axisVerticalButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.mechtrowel.gradient.vertical"),
                button -> setAxis(GradientData.GradientAxis.VERTICAL))
                .bounds(leftPos + AXIS2_X, row1Y, AXIS2_WIDTH, BUTTON_HEIGHT)
                .build());

        axisBothButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.mechtrowel.gradient.both"),
                button -> setAxis(GradientData.GradientAxis.BOTH))
                .bounds(leftPos + AXIS3_X, row1Y, AXIS3_WIDTH, BUTTON_HEIGHT)
                .build());

        updatePositionModeButtons();
        updateAxisButtons();
    }

    /**
     * Does nothing when the mode is unchanged, so clicking the current tab sends nothing.
     * Otherwise it stores the mode, refreshes the tabs and axis buttons, rebuilds row 2 for the
     * new mode and syncs the data.
     */
    private void setPositionMode(GradientData.GradientPositionMode mode) {
        GradientData data = menu.getGradientData();
        if (data.getPositionMode() != mode) {
            data.setPositionMode(mode);

            if (mode == GradientData.GradientPositionMode.CLICK_POINTS) {
                // Switching to CLICK_POINTS with leftover points - unconfirm the gradient
                if (data.getStartPos() != null || data.getEndPos() != null) {
                    // The packet carries argument 0 and an empty tag. The start and end points are
                    // not cleared here, so updatePositionWidgets fills them back into the
                    // fixed-point coordinate boxes.
                    PacketSender.sendTrowelPacket(TrowelPacket.Action.UNCONFIRM_GRADIENT, 0, new net.minecraft.nbt.CompoundTag());
                }
            }

            updatePositionModeButtons();
            updateAxisButtons();
            updatePositionWidgets();
            sendUpdate();
        }
    }

    /**
     * Only the axis changes. The stored start and end points remain, so the player has to press
     * the relative Set button again before the end point follows the new axis.
     */
    private void setAxis(GradientData.GradientAxis axis) {
        GradientData data = menu.getGradientData();
        if (data.getAxis() != axis) {
            data.setAxis(axis);
            updateAxisButtons();
            // Don't auto-recalculate, just store the new axis setting
            sendUpdate();
        }
    }

    private void updatePositionModeButtons() {
        GradientData data = menu.getGradientData();
        GradientData.GradientPositionMode currentMode = data.getPositionMode();

        // Relative mode tab
        relativeTabButton.active = currentMode != GradientData.GradientPositionMode.RELATIVE;

        // Fixed points mode tab
        clickPointsTabButton.active = currentMode != GradientData.GradientPositionMode.CLICK_POINTS;
    }

    /**
     * The axis buttons are hidden in fixed-point mode but still have their active flags updated.
     * Switching back to relative mode therefore shows the selected axis already greyed out.
     */
    private void updateAxisButtons() {
        GradientData data = menu.getGradientData();
        GradientData.GradientAxis currentAxis = data.getAxis();
        boolean isRelativeMode = data.getPositionMode() == GradientData.GradientPositionMode.RELATIVE;

        // Only show axis buttons in relative mode
        axisHorizontalButton.visible = isRelativeMode;
        axisVerticalButton.visible = isRelativeMode;
        axisBothButton.visible = isRelativeMode;

        // Update active state (disable the currently selected axis)
        axisHorizontalButton.active = currentAxis != GradientData.GradientAxis.HORIZONTAL;
        axisVerticalButton.active = currentAxis != GradientData.GradientAxis.VERTICAL;
        axisBothButton.active = currentAxis != GradientData.GradientAxis.BOTH;
    }

    /**
     * An empty list disables the clear button, leaves add enabled and makes the preview show its
     * no-sections message. The close path still confirms the gradient with zero sections.
     */
    private void clearAllSections() {
        GradientData data = menu.getGradientData();
        data.setSections(new ArrayList<>());
        updateSectionWidgets();
        sendUpdate();
    }

    /**
     * Does nothing at MAX_SECTIONS. The new section starts at size 0.2 before normalizeSections
     * adjusts the sizes, and its preset color cycles with list position. Example: if
     * GradientColors.count() were 5, a new sixth section (position 5) would get color 0.
     */
    private void addSection() {
        GradientData data = menu.getGradientData();
        if (data.getSections().size() < GradientData.MAX_SECTIONS) {
            List<GradientData.GradientSection> sections = new ArrayList<>(data.getSections());

            GradientData.GradientSection newSection = new GradientData.GradientSection();
            newSection.setSize(0.2f);

            // Use color index instead of palette index
            int newColorIndex = sections.size() % GradientColors.count();
            newSection.setColorIndex(newColorIndex);

            // From the fifth section onward, new sections get narrower 0.15 transitions on both
            // sides. Earlier additions keep whatever transition values a new GradientSection
            // starts with.
            if (sections.size() >= 4) {
                newSection.setLeftTransitionPercent(0.15f);
                newSection.setRightTransitionPercent(0.15f);
            }

            sections.add(newSection);
            data.setSections(sections);

            // Adding and removing call normalizeSections, but moving does not: a swap changes only
            // the order, and the set of sizes stays the same.
            data.normalizeSections();
            updateSectionWidgets();
            sendUpdate();
        }
    }

    /**
     * The index comes from the row's remove callback. An index outside the list is ignored and
     * nothing is sent.
     */
    private void removeSection(int index) {
        GradientData data = menu.getGradientData();
        List<GradientData.GradientSection> sections = new ArrayList<>(data.getSections());

        if (index >= 0 && index < sections.size()) {
            sections.remove(index);
            data.setSections(sections);
            data.normalizeSections();
            updateSectionWidgets();
            sendUpdate();
        }
    }

    /**
     * Swaps index and index − 1 in a copied list. Index 0 is ignored because nothing sits above
     * it. The rebuild that follows gives every row its new index for later callbacks.
     */
    private void moveSectionUp(int index) {
        GradientData data = menu.getGradientData();
        List<GradientData.GradientSection> sections = new ArrayList<>(data.getSections());

        if (index > 0 && index < sections.size()) {
            GradientData.GradientSection temp = sections.get(index - 1);
            sections.set(index - 1, sections.get(index));
            sections.set(index, temp);
            data.setSections(sections);
            updateSectionWidgets();
            sendUpdate();
        }
    }

    /**
     * Mirror of moveSectionUp. The last index is rejected by the index < size − 1 test, because
     * nothing sits below it.
     */
    private void moveSectionDown(int index) {
        GradientData data = menu.getGradientData();
        List<GradientData.GradientSection> sections = new ArrayList<>(data.getSections());

        if (index >= 0 && index < sections.size() - 1) {
            GradientData.GradientSection temp = sections.get(index + 1);
            sections.set(index + 1, sections.get(index));
            sections.set(index, temp);
            data.setSections(sections);
            updateSectionWidgets();
            sendUpdate();
        }
    }

    /**
     * Rebuilds row 2 for the current mode. Relative mode gets a distance box, a Set button and a
     * preview toggle. Fixed-point mode gets a Set button and X, Y and Z boxes for both start and
     * end, plus a wireframe toggle. Every earlier row-2 widget is removed first, so switching
     * modes does not leave both layouts on screen.
     */
    private void updatePositionWidgets() {
        // Remove existing position inputs
        if (distanceInput != null) removeWidget(distanceInput);
        if (startXInput != null) removeWidget(startXInput);
        if (startYInput != null) removeWidget(startYInput);
        if (startZInput != null) removeWidget(startZInput);
        if (endXInput != null) removeWidget(endXInput);
        if (endYInput != null) removeWidget(endYInput);
        if (endZInput != null) removeWidget(endZInput);
        if (setStartButton != null) removeWidget(setStartButton);
        if (setEndButton != null) removeWidget(setEndButton);
        if (setRelativePointsButton != null) removeWidget(setRelativePointsButton);
        if (toggleWireframesButton != null) removeWidget(toggleWireframesButton);
        if (relativePreviewToggle != null) removeWidget(relativePreviewToggle);

        GradientData data = menu.getGradientData();
        int row2Y = topPos + getRow2Y();

        switch (data.getPositionMode()) {
            case RELATIVE:
                // Distance input
                distanceInput = addRenderableWidget(new EditBox(
                        font, leftPos + DISTANCE_INPUT_X, row2Y, DISTANCE_INPUT_WIDTH, BUTTON_HEIGHT,
                        Component.translatable("gui.mechtrowel.gradient.distance")));
                distanceInput.setHint(Component.translatable("gui.mechtrowel.gradient.blocks"));
                // The length cap is the digit count of MAX_RELATIVE_DISTANCE, so a limit of 100
                // would allow three characters. It limits how many characters can be typed, not
                // the numeric value.
                distanceInput.setMaxLength(String.valueOf(GradientData.MAX_RELATIVE_DISTANCE).length());
                // A distance of 10 leaves the box empty so that the hint shows. clearCoordinates
                // resets the distance to 10 and empties the box, which keeps the two in step.
                if (data.getRelativeDistance() != 10) {
                    distanceInput.setValue(String.valueOf(data.getRelativeDistance()));
                }
                // Every edit that parses as an integer is stored and sent immediately. Empty or
                // partial text such as a lone minus sign throws NumberFormatException and leaves
                // the stored distance as it was.
                distanceInput.setResponder(text -> {
                    try {
                        int distance = Integer.parseInt(text);
                        data.setRelativeDistance(distance);
                        updateConfirmButton();
                        sendUpdate();
                    } catch (NumberFormatException e) {
                        // Ignore invalid values
                    }
                });

                // Set Relative Points button
                setRelativePointsButton = addRenderableWidget(NoFocusButton.noFocusBuilder(
                        Component.translatable("gui.mechtrowel.gradient.set"),
                        button -> calculateRelativeStartEndPoints(data))
                        .bounds(leftPos + SET_CURRENT_BUTTON_X, row2Y, SET_BUTTON_WIDTH, BUTTON_HEIGHT)
                        .build());

                // Preview toggle for relative point wireframe (positioned like the points toggle)
                boolean relativePreviewState = LevelPreview.isShowRelativePointWireframe();
                // The toggle starts from LevelPreview's current flag, so the setting carries over
                // between openings of the screen. Toggling it changes only the local preview flag
                // and sends nothing to the server.
                relativePreviewToggle = new StyledToggleButton(leftPos + TOGGLE_WIREFRAMES_BUTTON_X, row2Y, TOGGLE_WIREFRAMES_BUTTON_WIDTH, BUTTON_HEIGHT,
                        Component.translatable("gui.mechtrowel.preview"), relativePreviewState, this::onRelativePreviewToggled);
                addRenderableWidget(relativePreviewToggle);
                break;

            case CLICK_POINTS:
                // Start row - Set button positioned after label
                setStartButton = addRenderableWidget(NoFocusButton.noFocusBuilder(
                        Component.translatable("gui.mechtrowel.gradient.set"),
                        button -> setClickPoint(true))
                        .bounds(leftPos + START_SET_BUTTON_X, row2Y, SET_BUTTON_WIDTH, BUTTON_HEIGHT)
                        .tooltip(Tooltip.create(Component.translatable("gui.mechtrowel.gradient.click_a_block_to_set_start_point")))
                        .build());

                startXInput = addRenderableWidget(new EditBox(font, leftPos + START_X_INPUT_X, row2Y, COORD_INPUT_WIDTH, BUTTON_HEIGHT,
                        Component.literal("X")));
                startYInput = addRenderableWidget(new EditBox(font, leftPos + START_Y_INPUT_X, row2Y, COORD_INPUT_WIDTH, BUTTON_HEIGHT,
                        Component.literal("Y")));
                startZInput = addRenderableWidget(new EditBox(font, leftPos + START_Z_INPUT_X, row2Y, COORD_INPUT_WIDTH, BUTTON_HEIGHT,
                        Component.literal("Z")));

                // End row - Set button positioned after label
                setEndButton = addRenderableWidget(NoFocusButton.noFocusBuilder(
                        Component.translatable("gui.mechtrowel.gradient.set"),
                        button -> setClickPoint(false))
                        .bounds(leftPos + END_SET_BUTTON_X, row2Y, SET_BUTTON_WIDTH, BUTTON_HEIGHT)
                        .tooltip(Tooltip.create(Component.translatable("gui.mechtrowel.gradient.click_a_block_to_set_end_point")))
                        .build());

                endXInput = addRenderableWidget(new EditBox(font, leftPos + END_X_INPUT_X, row2Y, COORD_INPUT_WIDTH, BUTTON_HEIGHT,
                        Component.literal("X")));
                endYInput = addRenderableWidget(new EditBox(font, leftPos + END_Y_INPUT_X, row2Y, COORD_INPUT_WIDTH, BUTTON_HEIGHT,
                        Component.literal("Y")));
                endZInput = addRenderableWidget(new EditBox(font, leftPos + END_Z_INPUT_X, row2Y, COORD_INPUT_WIDTH, BUTTON_HEIGHT,
                        Component.literal("Z")));

                startXInput.setHint(Component.literal("X"));
                startYInput.setHint(Component.literal("Y"));
                startZInput.setHint(Component.literal("Z"));
                endXInput.setHint(Component.literal("X"));
                endYInput.setHint(Component.literal("Y"));
                endZInput.setHint(Component.literal("Z"));

                // The boxes are filled before the responders are attached. Filling them therefore
                // does not call updateFixedPointCoordinates or resend the data while the layout is
                // being rebuilt.
                if (data.getStartPos() != null) {
                    startXInput.setValue(String.valueOf(data.getStartPos().getX()));
                    startYInput.setValue(String.valueOf(data.getStartPos().getY()));
                    startZInput.setValue(String.valueOf(data.getStartPos().getZ()));
                }
                if (data.getEndPos() != null) {
                    endXInput.setValue(String.valueOf(data.getEndPos().getX()));
                    endYInput.setValue(String.valueOf(data.getEndPos().getY()));
                    endZInput.setValue(String.valueOf(data.getEndPos().getZ()));
                }

                // Set responders for fixed point coordinates
                startXInput.setResponder(text -> updateFixedPointCoordinates());
                startYInput.setResponder(text -> updateFixedPointCoordinates());
                startZInput.setResponder(text -> updateFixedPointCoordinates());
                endXInput.setResponder(text -> updateFixedPointCoordinates());
                endYInput.setResponder(text -> updateFixedPointCoordinates());
                endZInput.setResponder(text -> updateFixedPointCoordinates());

                // Toggle wireframes button
                boolean wireframeVisible = !LevelPreview.isHidePointWireframes();
                // The toggle shows the inverse of LevelPreview's hide flag, which is why the value
                // is negated here and again in onWireframesToggled.
                toggleWireframesButton = new StyledToggleButton(leftPos + TOGGLE_WIREFRAMES_BUTTON_X, row2Y, TOGGLE_WIREFRAMES_BUTTON_WIDTH, BUTTON_HEIGHT,
                        Component.translatable("gui.mechtrowel.preview"), wireframeVisible, this::onWireframesToggled);
                addRenderableWidget(toggleWireframesButton);
                break;
        }

        // Clear button at the end of row 2
        if (clearButton != null) removeWidget(clearButton);
        // The clear button is recreated after the mode-specific widgets in both modes, so it sits
        // at the end of row 2 whichever layout is active.
        clearButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.mechtrowel.gradient.clear"),
                button -> clearCoordinates())
                .bounds(leftPos + CLEAR_BUTTON_X, row2Y, CLEAR_BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());
    }

    private void onWireframesToggled(boolean visible) {
        // Toggle shows wireframes, the preview flag hides them
        LevelPreview.setHidePointWireframes(!visible);
    }

    private void onRelativePreviewToggled(boolean visible) {
        LevelPreview.setShowRelativePointWireframe(visible);
    }

    /**
     * Parses all six boxes and stores start and end. Any empty or non-integer box throws and stops
     * the method at that point. The start is stored before the end boxes are read, so a complete
     * start with an incomplete end updates the start locally but sends nothing and leaves the
     * wireframes unchanged.
     */
    private void updateFixedPointCoordinates() {
        try {
            GradientData data = menu.getGradientData();
            int startX = Integer.parseInt(startXInput.getValue());
            int startY = Integer.parseInt(startYInput.getValue());
            int startZ = Integer.parseInt(startZInput.getValue());
            data.setStartPos(new BlockPos(startX, startY, startZ));

            int endX = Integer.parseInt(endXInput.getValue());
            int endY = Integer.parseInt(endYInput.getValue());
            int endZ = Integer.parseInt(endZInput.getValue());
            data.setEndPos(new BlockPos(endX, endY, endZ));

            // Show the point wireframes so the coordinates can be seen
            showPointWireframes();

            updateConfirmButton();
            sendUpdate();
        } catch (NumberFormatException e) {
            // Ignore invalid values
        }
    }

    /**
     * Sends SET_GRADIENT_START_POINT or SET_GRADIENT_END_POINT with argument 0, then closes the
     * screen so the player can click a block. Closing runs onClose, so the current data is also
     * saved and confirmed before any block is clicked.
     */
    private void setClickPoint(boolean isStart) {
        showPointWireframes();
        TrowelPacket.Action action = isStart ? TrowelPacket.Action.SET_GRADIENT_START_POINT : TrowelPacket.Action.SET_GRADIENT_END_POINT;
        PacketSender.sendTrowelPacket(action, 0, new net.minecraft.nbt.CompoundTag());
        onClose();
    }

    /**
     * Clears the hide flag and, when the fixed-point toggle exists, switches it on so that the
     * button matches the preview.
     */
    private void showPointWireframes() {
        LevelPreview.setHidePointWireframes(false);
        if (toggleWireframesButton != null) {
            toggleWireframesButton.setToggled(true);
        }
    }

    /**
     * Takes the player's block position as the start and derives the end from the stored distance
     * along the stored axis. It does nothing when there is no client or player, and it writes both
     * points into the data before sending.
     */
    private void calculateRelativeStartEndPoints(GradientData data) {
        if (minecraft != null && minecraft.player != null) {
            BlockPos playerPos = minecraft.player.blockPosition();
            int distance = data.getRelativeDistance();

            // Set start point to player position
            data.setStartPos(playerPos);

            // Calculate and set visual end point based on axis
            BlockPos visualEndPos;
            switch (data.getAxis()) {
                case HORIZONTAL:
                    visualEndPos = playerPos.offset(distance, 0, 0);
                    break;
                case VERTICAL:
                    visualEndPos = playerPos.offset(0, distance, 0);
                    break;
                case BOTH:
                    // Diagonal - use normalized direction
                    int diagDist = (int) (distance / Math.sqrt(2));
                    visualEndPos = playerPos.offset(diagDist, diagDist, 0);
                    break;
                default:
                    visualEndPos = playerPos.offset(distance, 0, 0);
                    break;
            }

            // Set the visual end position so wireframe goes to the correct location
            data.setEndPos(visualEndPos);

            // Clean axis description for the message
            String axisDesc;
            switch (data.getAxis()) {
                case HORIZONTAL:
                    axisDesc = "gui.mechtrowel.gradient.axis_desc.horizontal";
                    break;
                case VERTICAL:
                    axisDesc = "gui.mechtrowel.gradient.axis_desc.vertical";
                    break;
                case BOTH:
                    axisDesc = "gui.mechtrowel.gradient.axis_desc.both";
                    break;
                default:
                    axisDesc = "gui.mechtrowel.gradient.axis_desc.default";
                    break;
            }
            if (minecraft.player != null) {
                minecraft.player.sendOverlayMessage(
                        Component.translatable("gui.mechtrowel.gradient.center_set", playerPos.toShortString(), Component.translatable(axisDesc), distance)
                                .withStyle(ChatFormatting.GREEN));
            }

            updateConfirmButton();
            sendUpdate();
        }
    }

    /**
     * Resets both points and the distance, empties whichever boxes exist and rebuilds row 2 from
     * the cleared data. Emptying a box fires its responder, which fails to parse the empty text
     * and changes nothing.
     */
    private void clearCoordinates() {
        GradientData data = menu.getGradientData();
        data.setStartPos(null);
        data.setEndPos(null);
        data.setRelativeDistance(10);

        if (distanceInput != null) distanceInput.setValue("");
        if (startXInput != null) {
            startXInput.setValue("");
            startYInput.setValue("");
            startZInput.setValue("");
        }
        if (endXInput != null) {
            endXInput.setValue("");
            endYInput.setValue("");
            endZInput.setValue("");
        }

        updatePositionWidgets();
        updateConfirmButton();
        sendUpdate();
    }

    /**
     * Sends the whole GradientData along with the menu's trowel slot. Drag moves change only the
     * local data, and the send happens once when the button is released.
     */
    private void sendUpdate() {
        PacketSender.sendGradientUpdate(menu.getTrowelSlot(), menu.getGradientData());
    }

    private void confirmAndClose() {
        // Just close - the onClose method will handle everything
        onClose();
    }

    /**
     * Saves, then enables the gradient if it was off, then confirms, with the packets sent in that
     * order. This runs on every close that reaches onClose, including the Save button and
     * setClickPoint.
     */
    @Override
    public void onClose() {
        // Simple close handler - just save and confirm
        sendUpdate();

        // Check if gradient was already enabled before this session
        boolean wasAlreadyEnabled = menu.getTrowelData().isGradientEnabled();

        // If gradient wasn't active before, enable it now
        if (!wasAlreadyEnabled) {
            // Set it locally first
            menu.getTrowelData().setGradientEnabled(true);
            // Then toggle state on server
            PacketSender.sendTrowelPacket(TrowelPacket.Action.TOGGLE_GRADIENT, 1, new net.minecraft.nbt.CompoundTag());
        }

        // Send the confirm packet to finalize the gradient
        PacketSender.sendTrowelPacket(TrowelPacket.Action.CONFIRM_GRADIENT, 0, new net.minecraft.nbt.CompoundTag());

        // Show appropriate message
        if (minecraft != null && minecraft.player != null) {
            // The message uses the flag captured before enabling, so a first enable is reported as
            // enabled even though the local flag is now true.
            if (wasAlreadyEnabled) {
                minecraft.player.sendOverlayMessage(
                        Component.translatable("gui.mechtrowel.gradient.changes_saved").withStyle(ChatFormatting.GRAY));
            } else {
                minecraft.player.sendOverlayMessage(
                        Component.translatable("gui.mechtrowel.gradient.gradient_enabled").withStyle(ChatFormatting.GREEN));
            }
        }

        super.onClose();
    }

    /**
     * Opens a modal dialog for the given section, centered on the window. The text box is
     * registered with addWidget rather than addRenderableWidget, so the normal widget pass does
     * not draw it; extractRenderState draws it above the dimming overlay instead.
     */
    private void openHexColorInput(GradientData.GradientSection section) {
        showingHexInput = true;
        editingSection = section;

        // Create hex color input
        int dialogX = this.width / 2 - HEX_DIALOG_WIDTH / 2;
        int dialogY = this.height / 2 - HEX_DIALOG_HEIGHT / 2;

        hexColorInput = new EditBox(font, dialogX + HEX_INPUT_X, dialogY + HEX_INPUT_Y, HEX_INPUT_WIDTH, BUTTON_HEIGHT,
                Component.translatable("gui.mechtrowel.gradient.hex_color"));
        hexColorInput.setMaxLength(7); // #RRGGBB
        hexColorInput.setValue("#");

        // Validate hex input
        final String[] lastValid = {"#"};
        hexColorInput.setResponder(value -> {
            // Allows an optional leading '#' followed by up to six hex digits, in upper or lower
            // case.
            if (value.matches("^#?[0-9A-Fa-f]{0,6}$")) {
                lastValid[0] = value;
            } else {
                hexColorInput.setValue(lastValid[0]);
            }
        });

        hexColorInput.setFocused(true);
        this.addWidget(hexColorInput);

        // Add confirm and cancel buttons
        hexConfirmButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.mechtrowel.gradient.confirm"),
                button -> applyHexColor())
                .bounds(dialogX + HEX_CONFIRM_X, dialogY + HEX_BUTTON_Y, HEX_BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());

        hexCancelButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.mechtrowel.gradient.cancel"),
                button -> closeHexColorInput())
                .bounds(dialogX + HEX_CANCEL_X, dialogY + HEX_BUTTON_Y, HEX_BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());
    }

    /**
     * Sets the dialog fields to null after removing the widgets, so later key, char, click and
     * render handlers treat the dialog as closed. Any text still in the box is discarded.
     */
    private void closeHexColorInput() {
        showingHexInput = false;
        removeWidget(hexColorInput);
        removeWidget(hexConfirmButton);
        removeWidget(hexCancelButton);
        hexColorInput = null;
        hexConfirmButton = null;
        hexCancelButton = null;
        editingSection = null;
    }

    /**
     * Accepts exactly six hex digits after an optional '#'. Shorter input is ignored and the
     * dialog stays open. Example: '#3366CC' becomes 0xFF3366CC, with the top byte forced to full
     * opacity, and the section is switched to its custom color before the dialog closes.
     */
    private void applyHexColor() {
        if (hexColorInput != null && editingSection != null) {
            String hexValue = hexColorInput.getValue();
            if (hexValue.startsWith("#")) {
                hexValue = hexValue.substring(1);
            }

            if (hexValue.length() == 6) {
                try {
                    int color = 0xFF000000 | Integer.parseInt(hexValue, 16);
                    editingSection.setCustomColor(color);
                    editingSection.setUsingCustomColor(true);
                    sendUpdate();
                    closeHexColorInput();
                } catch (NumberFormatException e) {
                    // Invalid hex, show error
                    if (minecraft.player != null) {
                        minecraft.player.sendOverlayMessage(
                                Component.translatable("gui.mechtrowel.gradient.invalid_hex_color_format")
                                        .withStyle(ChatFormatting.RED));
                    }
                }
            }
        }
    }

    /**
     * Mirrors the drag-start hit tests in mouseClicked, so the highlighted element is the one a
     * press would grab. Boundaries are checked left to right; for each one, the square is tested
     * first, then the upper left-transition diamond, then the lower right-transition diamond, and
     * the first hit wins. Skipped during a drag so the dragged element keeps its state.
     */
    private void updateHoveredElement(int mouseX, int mouseY) {
        if (dragType != DragType.NONE) {
            return; // Don't update hover while dragging
        }

        hoveredType = DragType.NONE;
        hoveredIndex = -1;

        final int x = leftPos + GRADIENT_PREVIEW_X;
        final int y = topPos + getPreviewY();

        GradientData data = menu.getGradientData();
        // With zero or one section there is no boundary to hover.
        if (data.getSections().size() <= 1)
            return;

        float totalSize = 0;
        for (GradientData.GradientSection section : data.getSections()) {
            totalSize += section.getSize();
        }

        // If every size is zero, the division below would have no meaningful result, so hover
        // stays cleared.
        if (totalSize == 0)
            return;

        float currentPos = 0;

        for (int i = 0; i < data.getSections().size() - 1; i++) {
            GradientData.GradientSection leftSection = data.getSections().get(i);
            GradientData.GradientSection rightSection = data.getSections().get(i + 1);

            float leftNormalizedSize = leftSection.getSize() / totalSize;
            float rightNormalizedSize = rightSection.getSize() / totalSize;

            // Example: two sections of size 1 and 3 normalize to 0.25 and 0.75, so the boundary X
            // is x + 0.25 × 440 = x + 110.
            int sectionBoundaryX = x + (int) ((currentPos + leftNormalizedSize) * GRADIENT_PREVIEW_WIDTH);

            // Check section boundary square (16x16, centered on boundary)
            int squareSize = 16;
            int squareHalfSize = squareSize / 2;
            int squareCenterY = y + GRADIENT_PREVIEW_HEIGHT / 2;
            boolean inSquare = mouseX >= sectionBoundaryX - squareHalfSize &&
                    mouseX <= sectionBoundaryX + squareHalfSize &&
                    mouseY >= squareCenterY - squareHalfSize &&
                    mouseY <= squareCenterY + squareHalfSize;

            if (inSquare) {
                hoveredType = DragType.SECTION_BOUNDARY;
                hoveredIndex = i;
                return;
            }

            // Check transition handles
            if (leftSection.isSmoothTransition()) {
                int diamondSize = 12; // Smaller handles so they don't overlap with section squares
                int halfSize = diamondSize / 2;

                // Check left track
                int leftTrackY = y - TRACK_HEIGHT - TRACK_SPACING;
                int leftDiamondY = leftTrackY + TRACK_HEIGHT / 2;

                // Calculate left diamond position based on the left transition of the left section
                float leftTransitionOffset = leftNormalizedSize * leftSection.getLeftTransitionPercent();
                int leftHandleX = sectionBoundaryX - (int) (leftTransitionOffset * GRADIENT_PREVIEW_WIDTH);

                float leftDistance = Math.abs(mouseX - leftHandleX);
                float leftYDistance = Math.abs(mouseY - leftDiamondY);
                // The hit area is either the diamond's 12-pixel box or a 12-pixel-wide column over
                // the full 15-pixel track height. The track area is therefore slightly taller than
                // the diamond itself.
                boolean inTrackArea = mouseX >= leftHandleX - halfSize && mouseX <= leftHandleX + halfSize &&
                        mouseY >= leftTrackY && mouseY <= leftTrackY + TRACK_HEIGHT;
                if ((leftDistance <= halfSize && leftYDistance <= halfSize) || inTrackArea) {
                    hoveredType = DragType.LEFT_TRANSITION;
                    hoveredIndex = i;
                    return;
                }

                // Check right track
                int lowerTrackY = y + GRADIENT_PREVIEW_HEIGHT + TRACK_SPACING;
                int rightDiamondY = lowerTrackY + TRACK_HEIGHT / 2;

                // Calculate right diamond position based on the right transition of the right section
                float rightTransitionOffset = rightNormalizedSize * rightSection.getRightTransitionPercent();
                int rightHandleX = sectionBoundaryX + (int) (rightTransitionOffset * GRADIENT_PREVIEW_WIDTH);

                float rightDistance = Math.abs(mouseX - rightHandleX);
                float rightYDistance = Math.abs(mouseY - rightDiamondY);
                boolean inLowerTrackArea = mouseX >= rightHandleX - halfSize && mouseX <= rightHandleX + halfSize &&
                        mouseY >= lowerTrackY && mouseY <= lowerTrackY + TRACK_HEIGHT;

                if ((rightDistance <= halfSize && rightYDistance <= halfSize) || inLowerTrackArea) {
                    hoveredType = DragType.RIGHT_TRANSITION;
                    hoveredIndex = i;
                    return;
                }
            }

            // Advanced only when no test returned early. The running sum of normalized sizes
            // places each next boundary.
            currentPos += leftNormalizedSize;
        }
    }

    /**
     * Draws in layers: background texture, preview, separators, row-2 labels, list frame with row
     * separators, scrollbar, then super draws the registered widgets on top. Hover is refreshed
     * first so that the preview uses this frame's highlight.
     */
    @Override
    public void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Update hover state
        updateHoveredElement(mouseX, mouseY);

        // Draw background - use small texture if in compact mode
        if (isCompactMode) {
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, GRADIENT_TEXTURE_SMALL, leftPos, topPos, 0, 0, GUI_WIDTH, SMALL_GUI_HEIGHT, GUI_WIDTH, SMALL_GUI_HEIGHT);
        } else {
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, GRADIENT_TEXTURE, leftPos, topPos, 0, 0, GUI_WIDTH, BASE_GUI_HEIGHT, GUI_WIDTH, BASE_GUI_HEIGHT);
        }

        // Gradient preview section at top
        renderGradientPreview(guiGraphics, lastMouseX, lastMouseY);

        // Separator line after preview
        int previewSeparatorY = topPos + getSeparator1Y();
        guiGraphics.fill(leftPos + LIST_X, previewSeparatorY, leftPos + LIST_X + LIST_WIDTH, previewSeparatorY + 1, BORDER_DARK);
        guiGraphics.fill(leftPos + LIST_X, previewSeparatorY + 1, leftPos + LIST_X + LIST_WIDTH, previewSeparatorY + 2, BORDER_LIGHT);

        drawPositionTabBackgrounds(guiGraphics);

        // Position config labels (don't render widgets - super call will handle that)
        renderPositionConfigLabels(guiGraphics);

        // Separator line before sections
        int sectionListSeparatorY = topPos + getSeparator2Y();
        guiGraphics.fill(leftPos + LIST_X, sectionListSeparatorY, leftPos + LIST_X + LIST_WIDTH, sectionListSeparatorY + 1, BORDER_DARK);
        guiGraphics.fill(leftPos + LIST_X, sectionListSeparatorY + 1, leftPos + LIST_X + LIST_WIDTH, sectionListSeparatorY + 2, BORDER_LIGHT);

        // Section list area with border
        final int listX = leftPos + LIST_X;
        final int listY = topPos + getSectionListY();
        final int listWidth = LIST_WIDTH;
        final int listHeight = dynamicSectionListHeight;

        // Draw border around section list
        guiGraphics.fill(listX - 1, listY - 1, listX + listWidth + 1, listY, BORDER_DARK);
        guiGraphics.fill(listX - 1, listY - 1, listX, listY + listHeight + 1, BORDER_DARK);
        guiGraphics.fill(listX - 1, listY + listHeight, listX + listWidth + 1, listY + listHeight + 1, BORDER_LIGHT);
        guiGraphics.fill(listX + listWidth, listY - 1, listX + listWidth + 1, listY + listHeight + 1, BORDER_LIGHT);
        // The list background is filled inside the four one-pixel border lines drawn just above
        // it.
        guiGraphics.fill(listX, listY, listX + listWidth, listY + listHeight, 0xFFE8E8E8);

        // Draw section separators
        guiGraphics.enableScissor(listX, listY, listX + listWidth, listY + listHeight);
        GradientData data = menu.getGradientData();
        for (int i = 0; i < data.getSections().size(); i++) {
            int rowY = listY + i * SECTION_HEIGHT - scrollOffset;
            if (rowY + SECTION_HEIGHT >= listY && rowY <= listY + listHeight) {
                if (i > 0 && rowY > listY) {
                    guiGraphics.fill(listX + 10, rowY - 1, listX + listWidth - 10, rowY, 0xFFCCCCCC);
                }
            }
        }
        guiGraphics.disableScissor();

        // Scrollbar
        if (maxScroll > 0) {
            final int scrollbarWidth = 6;
            final int scrollbarX = listX + listWidth - scrollbarWidth - 2;
            final int scrollbarY = listY + 1;
            final int scrollbarHeight = listHeight - 2;
            // The thumb length is the visible fraction of the list. Example: 100 visible of 150
            // total on a 98-pixel track gives 65 pixels, and thumbY moves 0 to 33 pixels down as
            // scrollOffset goes from 0 to 50. The maxScroll > 0 guard also keeps the division
            // below from dividing by zero.
            final int thumbHeight = Math.max(MIN_THUMB_HEIGHT,
                    (int) ((float) dynamicSectionListHeight / (data.getSections().size() * SECTION_HEIGHT) * scrollbarHeight));
            final int thumbY = scrollbarY + (int) ((float) scrollOffset / maxScroll * (scrollbarHeight - thumbHeight));

            guiGraphics.fill(scrollbarX - 1, scrollbarY - 1, scrollbarX + scrollbarWidth + 1,
                    scrollbarY + scrollbarHeight + 1, 0xFF373737);
            guiGraphics.fill(scrollbarX, scrollbarY, scrollbarX + scrollbarWidth,
                    scrollbarY + scrollbarHeight, 0xFF1E1E1E);

            guiGraphics.fill(scrollbarX, thumbY, scrollbarX + scrollbarWidth, thumbY + thumbHeight, 0xFF8B8B8B);
            guiGraphics.fill(scrollbarX, thumbY, scrollbarX + scrollbarWidth, thumbY + 1, 0xFFC6C6C6);
            guiGraphics.fill(scrollbarX, thumbY, scrollbarX + 1, thumbY + thumbHeight, 0xFFC6C6C6);
            guiGraphics.fill(scrollbarX, thumbY + thumbHeight - 1, scrollbarX + scrollbarWidth, thumbY + thumbHeight,
                    0xFF555555);
            guiGraphics.fill(scrollbarX + scrollbarWidth - 1, thumbY, scrollbarX + scrollbarWidth, thumbY + thumbHeight,
                    0xFF555555);
        }

        // Call super to render widgets, but override extractLabels to prevent default title rendering
        super.extractContents(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws only the text and status box for row 2, since super draws the input widgets. Relative
     * mode shows the stored start point, or a not-set box; fixed-point mode only labels the start
     * and end groups.
     */
    private void renderPositionConfigLabels(GuiGraphicsExtractor guiGraphics) {
        GradientData data = menu.getGradientData();
        int row2Y = topPos + getRow2Y();

        switch (data.getPositionMode()) {
            case RELATIVE:
                // Render "Distance:" label (or "Height:" for vertical axis)
                String distanceLabel = I18n.get(
                        data.getAxis() == GradientData.GradientAxis.VERTICAL ? "gui.mechtrowel.gradient.height_label"
                                : "gui.mechtrowel.gradient.distance_label");
                // The label reads height instead of distance when the axis is VERTICAL.
                int labelX = leftPos + DISTANCE_LABEL_X;
                guiGraphics.centeredText(font, distanceLabel, labelX, row2Y + 5, 0xFFFFFFFF);

                // Status box between distance input and toggle button
                int statusX = leftPos + 165;
                int statusHeight = 16;
                int statusY = row2Y + 2;
                int bgColor = 0xFF3C3C3C;
                int borderDark = 0xFF1E1E1E;
                int borderLight = 0xFF5A5A5A;

                if (data.getStartPos() != null) {
                    BlockPos pos = data.getStartPos();
                    String coordText = pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
                    int textWidth = font.width(coordText);
                    // The status box grows with its text. Example: coordinate text 40 pixels wide
                    // gives 16 + 40 + 6 = 62 pixels.
                    int statusWidth = 16 + textWidth + 6; // Cube space + text + padding

                    // Background
                    guiGraphics.fill(statusX, statusY, statusX + statusWidth, statusY + statusHeight, bgColor);

                    // Border
                    guiGraphics.horizontalLine(statusX, statusX + statusWidth - 1, statusY, borderDark);
                    guiGraphics.verticalLine(statusX, statusY, statusY + statusHeight - 1, borderDark);
                    guiGraphics.horizontalLine(statusX, statusX + statusWidth - 1, statusY + statusHeight - 1, borderLight);
                    guiGraphics.verticalLine(statusX + statusWidth - 1, statusY, statusY + statusHeight - 1, borderLight);

                    // Center point cube (green block with translucent white frame)
                    int cubeX = statusX + 4;
                    int cubeY = statusY + 4;
                    int cubeSize = 8;

                    // Green block
                    guiGraphics.fill(cubeX, cubeY, cubeX + cubeSize, cubeY + cubeSize, 0xFF4CAF50);

                    // Translucent white border (wireframe)
                    guiGraphics.horizontalLine(cubeX, cubeX + cubeSize - 1, cubeY, 0x33FFFFFF);
                    guiGraphics.verticalLine(cubeX, cubeY, cubeY + cubeSize - 1, 0x33FFFFFF);

                    // Text
                    guiGraphics.text(font, coordText, statusX + 16, statusY + 4, 0xFFFFFFFF, false);
                } else {
                    String notSetText = I18n.get("gui.mechtrowel.gradient.not_set");
                    // The not-set box keeps a fixed 70-pixel width and is not measured against the
                    // translated text.
                    int statusWidth = 70; // Adjust for "Not Set" text

                    // Background
                    guiGraphics.fill(statusX, statusY, statusX + statusWidth, statusY + statusHeight, bgColor);

                    // Border
                    guiGraphics.horizontalLine(statusX, statusX + statusWidth - 1, statusY, borderDark);
                    guiGraphics.verticalLine(statusX, statusY, statusY + statusHeight - 1, borderDark);
                    guiGraphics.horizontalLine(statusX, statusX + statusWidth - 1, statusY + statusHeight - 1, borderLight);
                    guiGraphics.verticalLine(statusX + statusWidth - 1, statusY, statusY + statusHeight - 1, borderLight);

                    // Center point cube (red when not set)
                    int cubeX = statusX + 4;
                    int cubeY = statusY + 4;
                    int cubeSize = 8;

                    // Red block
                    guiGraphics.fill(cubeX, cubeY, cubeX + cubeSize, cubeY + cubeSize, 0xFFF44336);

                    // Translucent white border (wireframe)
                    guiGraphics.horizontalLine(cubeX, cubeX + cubeSize - 1, cubeY, 0x33FFFFFF);
                    guiGraphics.verticalLine(cubeX, cubeY, cubeY + cubeSize - 1, 0x33FFFFFF);

                    // Text
                    guiGraphics.text(font, notSetText, statusX + 16, statusY + 4, 0xFFFFFFFF, false);
                }
                break;

            case CLICK_POINTS:
                // Labels in front of the start and end inputs
                guiGraphics.text(font, I18n.get("gui.mechtrowel.gradient.start"), leftPos + START_SET_BUTTON_X - 30, row2Y + 6, 0xFFFFFFFF, true);
                guiGraphics.text(font, I18n.get("gui.mechtrowel.gradient.end"), leftPos + END_SET_BUTTON_X - 25, row2Y + 6, 0xFFFFFFFF, true);
                break;
        }
    }

    private void drawPositionTabBackgrounds(GuiGraphicsExtractor guiGraphics) {
        GradientData data = menu.getGradientData();
        int row1Y = topPos + getRow1Y();
        int row2Y = row1Y + 23;

        int tabWidth = 90;

        int tabX = leftPos + TAB_X;
        int activeX = tabX;
        if (data.getPositionMode() == GradientData.GradientPositionMode.CLICK_POINTS) {
            activeX = tabX + tabWidth + 2;
        }

        int axisX = leftPos + 290;
        int axisButtonWidth = 30;
        int activeAxisX = axisX;
        if (data.getAxis() == GradientData.GradientAxis.VERTICAL) {
            activeAxisX = axisX + axisButtonWidth + 2;
        } else if (data.getAxis() == GradientData.GradientAxis.BOTH) {
            activeAxisX = axisX + (axisButtonWidth + 2) * 2;
        }
    }

    /**
     * The label follows the trowel's gradient-enabled flag, and the method does nothing while
     * confirmButton has not been created. The button is kept active in both states.
     */
    private void updateConfirmButton() {
        if (confirmButton != null) {
            if (menu.getTrowelData().isGradientEnabled()) {
                confirmButton.setMessage(Component.translatable("gui.mechtrowel.gradient.done"));
            } else {
                confirmButton.setMessage(Component.translatable("gui.mechtrowel.gradient.enable_close"));
            }
            confirmButton.active = true; // Always enabled, no restrictions!
        }
    }

    /**
     * Draws a filled disc of radius 10 near the preview's top-right corner, outlines it by
     * plotting one pixel per degree, and overlays an arrow for the axis. Example: the disc centers
     * at x + 420, y + 20 relative to the preview's corner.
     */
    private void drawGradientDirectionIndicator(GuiGraphicsExtractor guiGraphics, int x, int y, GradientData.GradientAxis axis) {
        // Draw a subtle indicator in the top-right corner
        int indicatorX = x + GRADIENT_PREVIEW_WIDTH - 30;
        int indicatorY = y + 10;
        int size = 20;

        // Draw a semi-transparent circle background
        int centerX = indicatorX + size / 2;
        int centerY = indicatorY + size / 2;

        // Draw circle background (simplified with fill)
        for (int dy = -size / 2; dy <= size / 2; dy++) {
            for (int dx = -size / 2; dx <= size / 2; dx++) {
                // A pixel is filled when it lies within radius 10, that is when dx² + dy² ≤ 100.
                if (dx * dx + dy * dy <= (size / 2) * (size / 2)) {
                    guiGraphics.fill(centerX + dx, centerY + dy, centerX + dx + 1, centerY + dy + 1, 0xBB000000);
                }
            }
        }

        // Draw white circle outline
        for (int i = 0; i < 360; i++) {
            double angle = Math.toRadians(i);
            int dx = (int) (Math.cos(angle) * (size / 2.0));
            int dy = (int) (Math.sin(angle) * (size / 2.0));
            guiGraphics.fill(centerX + dx, centerY + dy, centerX + dx + 1, centerY + dy + 1, 0xFFFFFFFF);
        }

        // Draw arrow based on axis
        switch (axis) {
            case HORIZONTAL:
                drawArrow(guiGraphics, centerX - 6, centerY, centerX + 6, centerY, 0xFFFFFFFF, true);
                break;
            case VERTICAL:
                drawArrow(guiGraphics, centerX, centerY - 6, centerX, centerY + 6, 0xFFFFFFFF, true);
                break;
            case BOTH:
                drawArrow(guiGraphics, centerX - 5, centerY + 5, centerX + 5, centerY - 5, 0xFFFFFFFF, true);
                break;
        }
    }

    /**
     * The head strokes are placed 30° either side of the reversed shaft direction, 4 pixels back
     * from the tip. Each stroke is filled as the axis-aligned rectangle from the tip to that
     * point. Example: for a rightward arrow, angle 0 gives ax1 = x2 − 3 and ay1 = y2 + 2.
     */
    private void drawArrow(GuiGraphicsExtractor guiGraphics, int x1, int y1, int x2, int y2, int color, boolean thick) {
        // Draw simple line
        if (thick) {
            // Draw thicker line
            guiGraphics.fill(x1, y1 - 1, x2, y1 + 2, color);
            guiGraphics.fill(x1 - 1, y1, x1 + 2, y2, color);
        } else {
            guiGraphics.fill(x1, y1, x2 + 1, y2 + 1, color);
        }

        // Calculate arrow head
        double angle = Math.atan2(y2 - y1, x2 - x1);
        int arrowLength = 4;
        double arrowAngle = Math.PI / 6; // 30 degrees

        int ax1 = x2 - (int) (arrowLength * Math.cos(angle - arrowAngle));
        int ay1 = y2 - (int) (arrowLength * Math.sin(angle - arrowAngle));
        int ax2 = x2 - (int) (arrowLength * Math.cos(angle + arrowAngle));
        int ay2 = y2 - (int) (arrowLength * Math.sin(angle + arrowAngle));

        // Draw arrow head lines
        guiGraphics.fill(x2, y2, ax1 + 1, ay1 + 1, color);
        guiGraphics.fill(x2, y2, ax2 + 1, ay2 + 1, color);
    }

    /**
     * Renders in passes so that later layers sit on top: framed background and axis indicator,
     * colored bands with labels, blends or sharp separators, boundary squares, transition tracks,
     * and finally the diamond handles. Each pass recomputes positions from the running sum of
     * normalized sizes, the same formula used by hit testing.
     */
    private void renderGradientPreview(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        final int x = leftPos + GRADIENT_PREVIEW_X;
        final int y = topPos + getPreviewY();

        // Draw preview border
        guiGraphics.fill(x - 2, y - 2, x + GRADIENT_PREVIEW_WIDTH + 2, y + GRADIENT_PREVIEW_HEIGHT + 2, 0xFF999999);
        guiGraphics.fill(x - 1, y - 1, x + GRADIENT_PREVIEW_WIDTH + 1, y, 0xFF555555);
        guiGraphics.fill(x - 1, y - 1, x, y + GRADIENT_PREVIEW_HEIGHT + 1, 0xFF555555);
        guiGraphics.fill(x - 1, y + GRADIENT_PREVIEW_HEIGHT, x + GRADIENT_PREVIEW_WIDTH + 1, y + GRADIENT_PREVIEW_HEIGHT + 1, 0xFFFFFFFF);
        guiGraphics.fill(x + GRADIENT_PREVIEW_WIDTH, y - 1, x + GRADIENT_PREVIEW_WIDTH + 1, y + GRADIENT_PREVIEW_HEIGHT + 1, 0xFFFFFFFF);

        // Background
        guiGraphics.fill(x, y, x + GRADIENT_PREVIEW_WIDTH, y + GRADIENT_PREVIEW_HEIGHT, 0xFFEEEEEE);

        GradientData data = menu.getGradientData();

        // Draw gradient direction indicator (compass-like)
        drawGradientDirectionIndicator(guiGraphics, x, y, data.getAxis());

        // Empty and all-zero lists return before any size is divided, each with its own message.
        if (data.getSections().isEmpty()) {
            guiGraphics.centeredText(font, I18n.get("gui.mechtrowel.gradient.no_sections"), x + GRADIENT_PREVIEW_WIDTH / 2,
                    y + GRADIENT_PREVIEW_HEIGHT / 2 - 4, 0xFF666666);
            return;
        }

        float totalSize = 0;
        for (GradientData.GradientSection section : data.getSections()) {
            totalSize += section.getSize();
        }

        if (totalSize == 0) {
            guiGraphics.centeredText(font, I18n.get("gui.mechtrowel.gradient.all_sections_empty"), x + GRADIENT_PREVIEW_WIDTH / 2,
                    y + GRADIENT_PREVIEW_HEIGHT / 2 - 4, 0xFF666666);
            return;
        }

        float currentPos = 0;
        for (int i = 0; i < data.getSections().size(); i++) {
            GradientData.GradientSection section = data.getSections().get(i);
            float normalizedSize = section.getSize() / totalSize;
            // sectionX comes from the running fraction rather than a sum of truncated widths, so
            // rounding errors do not build up across sections.
            int sectionWidth = (int) (GRADIENT_PREVIEW_WIDTH * normalizedSize);
            int sectionX = x + (int) (currentPos * GRADIENT_PREVIEW_WIDTH);

            // Handle custom colors
            int color;
            if (section.isUsingCustomColor()) {
                color = section.getCustomColor();
            } else {
                color = GradientColors.preset(section.getColorIndex());
            }

            guiGraphics.fill(sectionX, y, sectionX + sectionWidth, y + GRADIENT_PREVIEW_HEIGHT, color);

            // Labels are drawn only in bands wider than 30 pixels.
            if (sectionWidth > 30) {
                TrowelData trowelData = menu.getTrowelData();

                // When the palette index is past the end of the trowel's palette list, a numbered
                // fallback label is drawn instead of a name.
                if (section.getPaletteIndex() < trowelData.getPalettes().size()) {
                    PaletteData palette = trowelData.getPalettes().get(section.getPaletteIndex());
                    String name = palette.getName();
                    // The text scale follows the band width, clamped to 0.7–1.5. Example: a
                    // 120-pixel band gives 1.5, and a 40-pixel band gives 0.5, raised to 0.7.
                    float textScale = Math.min(1.5f, Math.max(0.7f, sectionWidth / 80.0f));

                    // The name is cut to maxChars − 3 characters plus '...', counting about 6
                    // pixels per character at this scale. Example: 120 pixels at scale 1.5 allow
                    // 13 characters, so a 20-character name becomes 10 characters and '...'.
                    int maxChars = (int) (sectionWidth / (6 * textScale));
                    if (name.length() > maxChars && maxChars > 3) {
                        name = name.substring(0, maxChars - 3) + "...";
                    }

                    String percent = String.format("%.0f%%", normalizedSize * 100);

                    guiGraphics.pose().pushMatrix();
                    float textX = sectionX + sectionWidth / 2.0f;
                    float textY = y + GRADIENT_PREVIEW_HEIGHT / 2.0f - (8 * textScale);
                    guiGraphics.pose().translate(textX, textY);
                    guiGraphics.pose().scale(textScale, textScale);
                    guiGraphics.centeredText(font, name, 0, 0, 0xFFFFFFFF);
                    guiGraphics.pose().popMatrix();

                    guiGraphics.pose().pushMatrix();
                    float percentScale = textScale * 0.75f;
                    guiGraphics.pose().translate(textX, textY + (10 * textScale));
                    guiGraphics.pose().scale(percentScale, percentScale);
                    // The percentages of both sections next to a dragged boundary change color
                    // while shift is held, the same condition under which mouseDragged passes
                    // shiftDown() as true.
                    int percentColor = (this.dragType == DragType.SECTION_BOUNDARY
                            && (i == draggedIndex || i == draggedIndex + 1)
                            && shiftDown()) ? 0xFFFFD700 : 0xFFFFFFFF;
                    guiGraphics.centeredText(font, percent, 0, 0, percentColor);
                    guiGraphics.pose().popMatrix();
                } else {
                    float textScale = Math.min(1.5f, Math.max(0.7f, sectionWidth / 80.0f));
                    String text = I18n.get("gui.mechtrowel.gradient.palette_short", section.getPaletteIndex());
                    String percent = String.format("%.0f%%", normalizedSize * 100);

                    guiGraphics.pose().pushMatrix();
                    float textX = sectionX + sectionWidth / 2.0f;
                    float textY = y + GRADIENT_PREVIEW_HEIGHT / 2.0f - (8 * textScale);
                    guiGraphics.pose().translate(textX, textY);
                    guiGraphics.pose().scale(textScale, textScale);
                    guiGraphics.centeredText(font, text, 0, 0, 0xFFFFFFFF);
                    guiGraphics.pose().popMatrix();

                    guiGraphics.pose().pushMatrix();
                    float percentScale = textScale * 0.75f;
                    guiGraphics.pose().translate(textX, textY + (10 * textScale));
                    guiGraphics.pose().scale(percentScale, percentScale);
                    int percentColor = (this.dragType == DragType.SECTION_BOUNDARY
                            && (i == draggedIndex || i == draggedIndex + 1)
                            && shiftDown()) ? 0xFFFFD700 : 0xFFFFFFFF;
                    guiGraphics.centeredText(font, percent, 0, 0, percentColor);
                    guiGraphics.pose().popMatrix();
                }
            }

            currentPos += normalizedSize;
        }

        // Draw transitions: blended areas, or sharp boundaries (black separator with white edges)
        currentPos = 0;
        for (int i = 0; i < data.getSections().size() - 1; i++) {
            GradientData.GradientSection leftSection = data.getSections().get(i);
            GradientData.GradientSection rightSection = data.getSections().get(i + 1);
            float leftNormalizedSize = leftSection.getSize() / totalSize;
            float rightNormalizedSize = rightSection.getSize() / totalSize;

            // The transition span is the left section's left percent of its own share plus the
            // right section's right percent of its share, placed around the boundary. Example:
            // shares 0.5 and 0.5 with percents 0.25 give 0.125 × 440 = 55 pixels on each side, 110
            // in total.
            float leftTransitionPortion = leftNormalizedSize * leftSection.getLeftTransitionPercent();
            float rightTransitionPortion = rightNormalizedSize * rightSection.getRightTransitionPercent();
            float totalTransitionWidth = leftTransitionPortion + rightTransitionPortion;

            int leftSectionEnd = x + (int) ((currentPos + leftNormalizedSize) * GRADIENT_PREVIEW_WIDTH);
            int transitionStartX = leftSectionEnd - (int) (leftTransitionPortion * GRADIENT_PREVIEW_WIDTH);
            int transitionEndX = leftSectionEnd + (int) (rightTransitionPortion * GRADIENT_PREVIEW_WIDTH);
            int transitionWidth = transitionEndX - transitionStartX;

            // The smooth flag is read from the left section of each pair. A blend is painted only
            // when that flag is on and the span is at least one pixel wide; otherwise a four-pixel
            // sharp separator is drawn at the boundary.
            if (leftSection.isSmoothTransition() && transitionWidth > 0) {
                // Draw the transition area with actual gradient
                // First draw the background of the transition area
                guiGraphics.fill(transitionStartX, y, transitionEndX,
                        y + GRADIENT_PREVIEW_HEIGHT, 0x33000000);

                // Render the actual gradient colors with proper transitions
                int leftColor = leftSection.isUsingCustomColor() ? leftSection.getCustomColor()
                        : GradientColors.preset(leftSection.getColorIndex());
                int rightColor = rightSection.isUsingCustomColor() ? rightSection.getCustomColor()
                        : GradientColors.preset(rightSection.getColorIndex());

                // Blend column by column across the transition
                for (int j = 0; j < transitionWidth; j++) {
                    float blend = (float) j / transitionWidth;
                    int blendedColor = blendColors(leftColor, rightColor, blend);
                    guiGraphics.fill(transitionStartX + j, y,
                            transitionStartX + j + 1, y + GRADIENT_PREVIEW_HEIGHT, blendedColor);
                }
            } else {
                guiGraphics.fill(leftSectionEnd - 2, y, leftSectionEnd - 1,
                        y + GRADIENT_PREVIEW_HEIGHT, 0xFF333333);
                guiGraphics.fill(leftSectionEnd + 1, y, leftSectionEnd + 2,
                        y + GRADIENT_PREVIEW_HEIGHT, 0xFFDDDDDD);

                guiGraphics.fill(leftSectionEnd - 1, y, leftSectionEnd,
                        y + GRADIENT_PREVIEW_HEIGHT, 0xFF000000);
                guiGraphics.fill(leftSectionEnd, y, leftSectionEnd + 1,
                        y + GRADIENT_PREVIEW_HEIGHT, 0xFFFFFFFF);
            }

            currentPos += leftNormalizedSize;
        }

        // Draw section boundary indicators and grips
        currentPos = 0;
        for (int i = 0; i < data.getSections().size() - 1; i++) {
            GradientData.GradientSection section = data.getSections().get(i);
            float normalizedSize = section.getSize() / totalSize;
            currentPos += normalizedSize;
            // currentPos is advanced before X is computed here, whereas the earlier loops advance
            // it afterwards. Both give the boundary at the running sum including section i.
            int transitionX = x + (int) (currentPos * GRADIENT_PREVIEW_WIDTH);

            boolean isHovered = (hoveredType == DragType.SECTION_BOUNDARY && hoveredIndex == i);
            boolean isDragged = (dragType == DragType.SECTION_BOUNDARY && draggedIndex == i);

            // Draw the section boundary marker with enhanced visuals
            int squareSize = 16;
            int squareHalfSize = squareSize / 2;
            int squareCenterY = y + GRADIENT_PREVIEW_HEIGHT / 2;

            // Draw vertical line, colored by hover/drag state
            int lineColor = isDragged ? 0xFFFFD700 : (isHovered ? 0xFF666666 : 0xFF333333);
            guiGraphics.fill(transitionX - 1, y, transitionX + 1, y + GRADIENT_PREVIEW_HEIGHT, lineColor);

            // Draw box with shadow effect
            int squareX = transitionX - squareHalfSize;
            int squareY = squareCenterY - squareHalfSize;

            // Shadow
            if (!isDragged) {
                guiGraphics.fill(squareX + 2, squareY + 2, squareX + squareSize + 2, squareY + squareSize + 2, 0x44000000);
            }

            // Main box
            int bgColor = isDragged ? 0xFFFFD700 : (isHovered ? 0xFFFFFFFF : 0xFFE0E0E0);
            guiGraphics.fill(squareX, squareY, squareX + squareSize, squareY + squareSize, bgColor);

            // Border
            int borderColor = isDragged ? 0xFFCC9900 : (isHovered ? 0xFFBBBBBB : 0xFF999999);
            guiGraphics.fill(squareX, squareY, squareX + squareSize, squareY + 1, borderColor);
            guiGraphics.fill(squareX, squareY + squareSize - 1, squareX + squareSize, squareY + squareSize, borderColor);
            guiGraphics.fill(squareX, squareY, squareX + 1, squareY + squareSize, borderColor);
            guiGraphics.fill(squareX + squareSize - 1, squareY, squareX + squareSize, squareY + squareSize, borderColor);

            // Draw 3 vertical grip lines spaced by 3 pixels
            int totalGripWidth = 8;
            int gripX = transitionX - totalGripWidth / 2 + 1;
            int gripY = squareCenterY - 5;
            int gripHeight = 10;
            for (int gripLine = 0; gripLine < 3; gripLine++) {
                int lineX = gripX + gripLine * 3;
                guiGraphics.fill(lineX, gripY, lineX + 1, gripY + gripHeight, 0xFF666666);
            }
        }

        // Modern transition tracks (minimal)
        boolean hasLeftHandles = false;
        boolean hasRightHandles = false;

        // Both tracks appear as soon as any boundary has smooth transition on, because the two
        // flags are always set together here.
        for (int i = 0; i < data.getSections().size() - 1; i++) {
            if (data.getSections().get(i).isSmoothTransition()) {
                hasLeftHandles = true;
                hasRightHandles = true;
                break;
            }
        }

        // Draw minimal track backgrounds
        if (hasLeftHandles || hasRightHandles) {
            // Top track
            if (hasLeftHandles) {
                int upperTrackY = y - TRACK_HEIGHT - TRACK_SPACING;
                drawBlendHandleTrack(guiGraphics, x, upperTrackY, GRADIENT_PREVIEW_WIDTH, TRACK_HEIGHT,
                        hasLeftHandles);
            }

            // Bottom track
            if (hasRightHandles) {
                int lowerTrackY = y + GRADIENT_PREVIEW_HEIGHT + TRACK_SPACING;
                drawBlendHandleTrack(guiGraphics, x, lowerTrackY, GRADIENT_PREVIEW_WIDTH, TRACK_HEIGHT,
                        hasRightHandles);
            }
        }

        // Draw transition handles last (on top)
        currentPos = 0;
        for (int i = 0; i < data.getSections().size() - 1; i++) {
            GradientData.GradientSection leftSection = data.getSections().get(i);
            GradientData.GradientSection rightSection = data.getSections().get(i + 1);
            float leftNormalizedSize = leftSection.getSize() / totalSize;
            float rightNormalizedSize = rightSection.getSize() / totalSize;

            currentPos += leftNormalizedSize; // Move to the boundary position
            int sectionBoundaryX = x + (int) (currentPos * GRADIENT_PREVIEW_WIDTH);

            // Handles are drawn only for boundaries whose left section is smooth, the same
            // condition the hover and click tests check.
            if (leftSection.isSmoothTransition()) {
                // Calculate handle positions
                float leftTransitionOffset = leftNormalizedSize * leftSection.getLeftTransitionPercent();
                int leftHandleX = sectionBoundaryX - (int) (leftTransitionOffset * GRADIENT_PREVIEW_WIDTH);

                float rightTransitionOffset = rightNormalizedSize * rightSection.getRightTransitionPercent();
                int rightHandleX = sectionBoundaryX + (int) (rightTransitionOffset * GRADIENT_PREVIEW_WIDTH);

                boolean leftHovered = (hoveredType == DragType.LEFT_TRANSITION && hoveredIndex == i);
                boolean rightHovered = (hoveredType == DragType.RIGHT_TRANSITION && hoveredIndex == i);

                // Render handle lines, colored by hover/drag state
                int leftLineColor = (dragType == DragType.LEFT_TRANSITION && draggedIndex == i) ? 0xCCFFD700
                        : (leftHovered ? 0xCCBBBBBB : 0xCC777777);
                guiGraphics.fill(leftHandleX - 1, y, leftHandleX + 1, y + GRADIENT_PREVIEW_HEIGHT, leftLineColor);

                int rightLineColor = (dragType == DragType.RIGHT_TRANSITION && draggedIndex == i) ? 0xCCFFD700
                        : (rightHovered ? 0xCCBBBBBB : 0xCC777777);
                guiGraphics.fill(rightHandleX - 1, y, rightHandleX + 1, y + GRADIENT_PREVIEW_HEIGHT, rightLineColor);

                // Diamonds use the colors of the adjoining sections
                int leftColor = leftSection.isUsingCustomColor() ? leftSection.getCustomColor()
                        : GradientColors.preset(leftSection.getColorIndex());
                int rightColor = rightSection.isUsingCustomColor() ? rightSection.getCustomColor()
                        : GradientColors.preset(rightSection.getColorIndex());

                // Draw left diamond
                boolean leftDragging = (dragType == DragType.LEFT_TRANSITION && draggedIndex == i);
                drawDiamondHandle(guiGraphics, leftHandleX, y, GRADIENT_PREVIEW_HEIGHT,
                        leftDragging, leftHovered,
                        leftSection.getLeftTransitionPercent(),
                        true, leftColor, leftDragging && shiftDown());

                // Draw right diamond
                boolean rightDragging = (dragType == DragType.RIGHT_TRANSITION && draggedIndex == i);
                drawDiamondHandle(guiGraphics, rightHandleX, y, GRADIENT_PREVIEW_HEIGHT,
                        rightDragging, rightHovered,
                        rightSection.getRightTransitionPercent(),
                        false, rightColor, rightDragging && shiftDown());
            }
        }
    }

    /**
     * While the dialog is open it takes every key: the two checked cases close or apply, and all
     * others go to the box, so no screen shortcut runs.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        // Handle hex color input first
        if (showingHexInput && hexColorInput != null) {
            if (event.key() == 41) { // Escape
                closeHexColorInput();
                return true;
            }
            if (event.key() == 40 || event.key() == 88) { // Enter or keypad Enter
                applyHexColor();
                return true;
            }
            // Let EditBox handle other keys
            return hexColorInput.keyPressed(event);
        }

        // Handle position inputs
        for (EditBox input : positionInputs()) {
            if (input != null && input.isFocused()) {
                return input.keyPressed(event) || super.keyPressed(event);
            }
        }

        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Typed characters go only to the dialog box or to a focused position box. Unlike
        // keyPressed, once a box is focused its result is returned with no fallback to super.
        if (showingHexInput && hexColorInput != null) {
            return hexColorInput.charTyped(event);
        }

        for (EditBox input : positionInputs()) {
            if (input != null && input.isFocused()) {
                return input.charTyped(event);
            }
        }

        return super.charTyped(event);
    }

    /**
     * A new array is built on each call. Entries may be null, which is why callers check before
     * use.
     */
    private EditBox[] positionInputs() {
        return new EditBox[] { distanceInput, startXInput, startYInput, startZInput, endXInput, endYInput, endZInput };
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        // Don't render any labels - we handle them in extractContents
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        // Don't show tooltips when hex input is open
        if (!showingHexInput) {
            super.extractTooltip(guiGraphics, mouseX, mouseY);
        }
    }

    // Left or right shift held
    private static boolean shiftDown() {
        return InputConstants.isKeyDown(225) || InputConstants.isKeyDown(229);
    }

    /**
     * The dropdown and hex dialog are drawn after super so that they sit above all widgets and the
     * list. The mouse position is stored first so that extractContents can pass it to the preview
     * during super.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Store mouse position for use in extractContents
        this.lastMouseX = mouseX;
        this.lastMouseY = mouseY;
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);

        // Render open dropdowns on top of everything else
        if (openDropdown != null && openDropdown.isOpen()) {
            openDropdown.renderDropdown(guiGraphics, mouseX, mouseY);
        }

        // Render hex color input dialog if showing
        if (showingHexInput && hexColorInput != null) {
            guiGraphics.pose().pushMatrix();

            // Draw semi-transparent overlay
            guiGraphics.fill(0, 0, this.width, this.height, 0x80000000);

            // Draw dialog
            int dialogX = this.width / 2 - HEX_DIALOG_WIDTH / 2;
            int dialogY = this.height / 2 - HEX_DIALOG_HEIGHT / 2;

            // Shadow
            guiGraphics.fill(dialogX + 4, dialogY + 4, dialogX + HEX_DIALOG_WIDTH + 4, dialogY + HEX_DIALOG_HEIGHT + 4, 0x44000000);

            // Background
            guiGraphics.fill(dialogX, dialogY, dialogX + HEX_DIALOG_WIDTH, dialogY + HEX_DIALOG_HEIGHT, BG_COLOR);

            // Border
            guiGraphics.fill(dialogX, dialogY, dialogX + HEX_DIALOG_WIDTH, dialogY + 1, BORDER_LIGHT);
            guiGraphics.fill(dialogX, dialogY, dialogX + 1, dialogY + HEX_DIALOG_HEIGHT, BORDER_LIGHT);
            guiGraphics.fill(dialogX, dialogY + HEX_DIALOG_HEIGHT - 1, dialogX + HEX_DIALOG_WIDTH,
                    dialogY + HEX_DIALOG_HEIGHT, BORDER_DARK);
            guiGraphics.fill(dialogX + HEX_DIALOG_WIDTH - 1, dialogY, dialogX + HEX_DIALOG_WIDTH,
                    dialogY + HEX_DIALOG_HEIGHT, BORDER_DARK);

            // Title
            String title = I18n.get("gui.mechtrowel.gradient.custom_color_title");
            guiGraphics.centeredText(font, title, this.width / 2, dialogY + 8, 0xFFFFFFFF);

            // Separator line under title
            guiGraphics.fill(dialogX + 10, dialogY + 22, dialogX + HEX_DIALOG_WIDTH - 10, dialogY + 23, BORDER_DARK);
            guiGraphics.fill(dialogX + 10, dialogY + 23, dialogX + HEX_DIALOG_WIDTH - 10, dialogY + 24, BORDER_LIGHT);

            // Label (positioned to the left of text box)
            int labelY = dialogY + HEX_INPUT_Y + (20 - font.lineHeight) / 2 + 1;
            guiGraphics.text(font, I18n.get("gui.mechtrowel.gradient.hex_code_label"), dialogX + 15, labelY, 0xFF404040, false);

            // Input
            hexColorInput.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);

            // Buttons
            if (hexConfirmButton != null)
                hexConfirmButton.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
            if (hexCancelButton != null)
                hexCancelButton.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);

            guiGraphics.pose().popMatrix();
        }
    }

    // Store mouse position from the actual render call
    private int lastMouseX = 0;
    private int lastMouseY = 0;

    /**
     * Linear interpolation per channel, alpha included, with each channel truncated toward zero.
     * Example: red going from 255 to 0 at blend 0.25 gives 255 − 63.75 = 191.25, stored as 191.
     */
    private int blendColors(int color1, int color2, float blend) {
        int a1 = (color1 >> 24) & 0xFF;
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;

        int a2 = (color2 >> 24) & 0xFF;
        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;

        int a = (int) (a1 + (a2 - a1) * blend);
        int r = (int) (r1 + (r2 - r1) * blend);
        int g = (int) (g1 + (g2 - g1) * blend);
        int b = (int) (b1 + (b2 - b1) * blend);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // Helper methods for brightness adjustments
    private int brightenColor(int color) {
        // Use the alpha from the original color
        int a = (color >> 24) & 0xFF;
        // Each color channel is multiplied by 1.3 and capped at 255, with alpha kept. Used for
        // hovered diamonds. Example: 200 becomes 260 and is capped at 255, while 100 becomes 130.
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;

        // Brighten by 30%
        r = Math.min(255, (int) (r * 1.3f));
        g = Math.min(255, (int) (g * 1.3f));
        b = Math.min(255, (int) (b * 1.3f));

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private int darkenColor(int color) {
        // Use the alpha from the original color
        int a = (color >> 24) & 0xFF;
        // Each color channel is multiplied by 0.7 and truncated, with alpha kept. This gives the
        // diamonds their outline color. Example: 200 becomes 140 and 5 becomes 3.
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;

        // Darken by 30%
        r = (int) (r * 0.7f);
        g = (int) (g * 0.7f);
        b = (int) (b * 0.7f);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Draws a sunken track: darker top and left edges, lighter bottom and right edges, a grey body
     * and, when hasHandles is set, a center guide line inset 10 pixels from each end.
     */
    private void drawBlendHandleTrack(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height, boolean hasHandles) {
        // Simple sharp track with minimal styling
        // Outer border
        guiGraphics.fill(x, y, x + width, y + 1, 0xFF666666);
        guiGraphics.fill(x, y, x + 1, y + height, 0xFF666666);
        guiGraphics.fill(x + 1, y + height - 1, x + width, y + height, 0xFFEEEEEE);
        guiGraphics.fill(x + width - 1, y + 1, x + width, y + height, 0xFFEEEEEE);

        // Track background
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFFAAAAAA);

        // Top highlight
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 2, 0xFF999999);
        guiGraphics.fill(x + 1, y + 1, x + 2, y + height - 1, 0xFF999999);

        // Center line if has handles
        if (hasHandles) {
            int centerY = y + height / 2;
            guiGraphics.fill(x + 10, centerY, x + width - 10, centerY + 1, 0xFF888888);
        }
    }

    /**
     * Draws a 12-pixel diamond centered in the upper or lower track at the handle X, then a badge
     * with the transition percent just inside the preview's top or bottom edge. Dragged handles
     * use fixed highlight colors, hovered ones brighten the section color, and isSnapping tints
     * the badge and its text.
     */
    private void drawDiamondHandle(GuiGraphicsExtractor guiGraphics, int x, int previewY, int previewHeight, boolean isDragged, boolean isHovered, float transitionPercent, boolean isAbove, int paletteColor, boolean isSnapping) {
        int mainColor = isDragged ? 0xFFFFD700
                : (isHovered ? brightenColor(paletteColor) : paletteColor);
        int darkColor = isDragged ? 0xFFD4A000 : (darkenColor(paletteColor));
        int shadowColor = 0x66000000;

        // Smaller diamonds for compact handles
        int diamondSize = 12; // Smaller size to fit in track
        int halfSize = diamondSize / 2;

        // Position diamond in the middle of the track
        int trackY = isAbove ? previewY - TRACK_HEIGHT - TRACK_SPACING : previewY + previewHeight + TRACK_SPACING;
        int diamondY = trackY + TRACK_HEIGHT / 2;

        guiGraphics.pose().pushMatrix();

        // Draw main diamond
        for (int dy = 0; dy < halfSize; dy++) {
            int rowWidth = dy + 1;
            guiGraphics.fill(x - rowWidth, diamondY - halfSize + dy,
                    x + rowWidth, diamondY - halfSize + dy + 1, mainColor);
            guiGraphics.fill(x - rowWidth, diamondY + halfSize - dy - 1,
                    x + rowWidth, diamondY + halfSize - dy, mainColor);
        }

        // Draw dark outline on top edges
        for (int dy = 0; dy < halfSize; dy++) {
            guiGraphics.fill(x - dy - 1, diamondY - halfSize + dy,
                    x - dy, diamondY - halfSize + dy + 1, darkColor);
            guiGraphics.fill(x + dy, diamondY - halfSize + dy,
                    x + dy + 1, diamondY - halfSize + dy + 1, darkColor);
        }

        // Draw shadow on bottom edges
        for (int dy = 0; dy < halfSize; dy++) {
            guiGraphics.fill(x - halfSize + dy, diamondY + dy,
                    x - halfSize + dy + 1, diamondY + dy + 1, darkColor);
            guiGraphics.fill(x + halfSize - dy - 1, diamondY + dy,
                    x + halfSize - dy, diamondY + dy + 1, darkColor);
        }

        // Draw percentage badge inside the preview edge
        String percentText = String.format("%.0f%%", transitionPercent * 100);
        int textWidth = font.width(percentText);
        int textHeight = font.lineHeight;
        int badgeWidth = textWidth + 12;
        int badgeHeight = 14;
        int badgeX = x - badgeWidth / 2;
        int badgeY = isAbove ? previewY : previewY + previewHeight - badgeHeight;

        // Badge background
        int badgeColor = isSnapping ? 0xFFFFF4CC : 0xFFCCCCCC;
        guiGraphics.fill(badgeX, badgeY, badgeX + badgeWidth, badgeY + badgeHeight, badgeColor);
        guiGraphics.fill(badgeX + 1, badgeY + 1, badgeX + badgeWidth - 1, badgeY + 2, 0xFFE0E0E0);
        guiGraphics.fill(badgeX, badgeY + badgeHeight - 2, badgeX + badgeWidth, badgeY + badgeHeight, 0xFF999999);
        guiGraphics.fill(badgeX, badgeY, badgeX + 1, badgeY + badgeHeight - 2, 0xFF999999);
        guiGraphics.fill(badgeX + badgeWidth - 1, badgeY, badgeX + badgeWidth, badgeY + badgeHeight - 2, 0xFF999999);

        // Text
        int textX = badgeX + (badgeWidth - textWidth) / 2;
        int textY = badgeY + (badgeHeight - textHeight) / 2 + 1;
        int textColor = isSnapping ? 0xFFD4A000 : 0xFF333333;
        guiGraphics.text(font, percentText, textX, textY, textColor, false);

        guiGraphics.pose().popMatrix();
    }

    /**
     * Dispatches in priority order: modal dialog, open dropdown, boundary toggle, drag start in
     * the preview, then ordinary widgets. Each stage returns as soon as it handles the click, so a
     * handled click is not passed on to the widgets.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();

        // Handle hex color input first
        if (showingHexInput) {
            if (hexColorInput != null && hexColorInput.mouseClicked(event, doubleClick))
                return true;
            if (hexConfirmButton != null && hexConfirmButton.mouseClicked(event, doubleClick))
                return true;
            if (hexCancelButton != null && hexCancelButton.mouseClicked(event, doubleClick))
                return true;
            return true; // Consume all clicks when dialog is open
        }

        // FIRST: Check if we have an open dropdown and handle clicks specially
        if (openDropdown != null && openDropdown.isOpen()) {
            // Check if we're clicking on the dropdown menu itself
            int dropdownMenuY = openDropdown.getY() + openDropdown.getHeight();
            // A fixed 60-pixel band directly below the open dropdown counts as its menu, and
            // clicks there are forwarded to it.
            int dropdownMenuHeight = 60;

            if (mouseX >= openDropdown.getX() && mouseX <= openDropdown.getX() + openDropdown.getWidth()
                    && mouseY >= dropdownMenuY && mouseY <= dropdownMenuY + dropdownMenuHeight) {
                // Clicking on the open dropdown menu - let it handle the click
                return openDropdown.mouseClicked(mouseX, mouseY, button);
            }

            // If clicking on the dropdown button itself, let it handle the toggle
            if (openDropdown.isMouseOver(mouseX, mouseY)) {
                return openDropdown.mouseClicked(mouseX, mouseY, button);
            }

            // Check if we're clicking on another dropdown's button
            for (GuiEventListener widget : this.children()) {
                if (widget instanceof GradientPaletteDropdown) {
                    GradientPaletteDropdown dropdown = (GradientPaletteDropdown) widget;
                    if (dropdown.isMouseOver(mouseX, mouseY)) {
                        // Close current and let the other one handle it
                        openDropdown.setOpen(false);
                        return dropdown.mouseClicked(mouseX, mouseY, button);
                    }
                }
            }

            // Otherwise, close the open dropdown
            openDropdown.setOpen(false);
            return true;
        }

        // SECOND: Button 3 toggles the transition at a boundary
        if (button == 3) {
            final int x = leftPos + GRADIENT_PREVIEW_X;
            final int y = topPos + getPreviewY();

            GradientData data = menu.getGradientData();
            if (data.getSections().size() > 1) {
                float totalSize = 0;
                for (GradientData.GradientSection section : data.getSections()) {
                    totalSize += section.getSize();
                }

                if (totalSize > 0) {
                    float currentPos = 0;
                    for (int i = 0; i < data.getSections().size() - 1; i++) {
                        GradientData.GradientSection leftSection = data.getSections().get(i);
                        float leftNormalizedSize = leftSection.getSize() / totalSize;
                        int sectionBoundaryX = x + (int) ((currentPos + leftNormalizedSize) * GRADIENT_PREVIEW_WIDTH);

                        // Check if click is in the gradient preview row only
                        float boundaryDistance = (float) Math.abs(mouseX - sectionBoundaryX);
                        int handleExtension = 8;
                        if (boundaryDistance <= 10 && mouseY >= y - handleExtension
                                && mouseY <= y + GRADIENT_PREVIEW_HEIGHT + handleExtension) {
                            // Toggle transition between blend and sharp
                            leftSection.setSmoothTransition(!leftSection.isSmoothTransition());

                            // Also update the section row widget if it exists
                            if (i < sectionWidgets.size()) {
                                GradientSectionRow widget = sectionWidgets.get(i);
                                widget.transitionButton.setMessage(Component.translatable(
                                        leftSection.isSmoothTransition() ? "gui.mechtrowel.gradient.blend"
                                                : "gui.mechtrowel.gradient.sharp"));
                            }

                            sendUpdate();
                            return true;
                        }

                        currentPos += leftNormalizedSize;
                    }
                }
            }
        }
        // THIRD: Button 1 starts dragging boundaries and transition handles in the preview
        else if (button == 1) {
            final int x = leftPos + GRADIENT_PREVIEW_X;
            final int y = topPos + getPreviewY();

            GradientData data = menu.getGradientData();
            if (data.getSections().size() > 1) {
                float totalSize = 0;
                for (GradientData.GradientSection section : data.getSections()) {
                    totalSize += section.getSize();
                }

                if (totalSize > 0) {
                    float currentPos = 0;
                    for (int i = 0; i < data.getSections().size() - 1; i++) {
                        GradientData.GradientSection leftSection = data.getSections().get(i);
                        GradientData.GradientSection rightSection = data.getSections().get(i + 1);
                        float leftNormalizedSize = leftSection.getSize() / totalSize;
                        float rightNormalizedSize = rightSection.getSize() / totalSize;

                        int sectionBoundaryX = x + (int) ((currentPos + leftNormalizedSize) * GRADIENT_PREVIEW_WIDTH);

                        // Check section boundary square (16x16, centered on boundary)
                        int squareSize = 16;
                        int squareHalfSize = squareSize / 2;
                        int squareCenterY = y + GRADIENT_PREVIEW_HEIGHT / 2;

                        boolean inSquare = mouseX >= sectionBoundaryX - squareHalfSize &&
                                mouseX <= sectionBoundaryX + squareHalfSize &&
                                mouseY >= squareCenterY - squareHalfSize &&
                                mouseY <= squareCenterY + squareHalfSize;

                        if (inSquare) {
                            // Start dragging section boundary
                            dragType = DragType.SECTION_BOUNDARY;
                            draggedIndex = i;
                            dragStartX = (float) mouseX;
                            // Both neighbouring sizes are captured, because a boundary drag
                            // resizes the pair together.
                            initialLeftSize = data.getSections().get(i).getSize();
                            initialRightSize = data.getSections().get(i + 1).getSize();
                            return true;
                        }

                        // Check transition diamonds (only if smooth transition is enabled)
                        if (leftSection.isSmoothTransition()) {
                            int diamondSize = 12; // Smaller handles so they don't overlap with section squares
                            int halfSize = diamondSize / 2;

                            // Check left diamond (in left transition track)
                            int leftTrackY = y - TRACK_HEIGHT - TRACK_SPACING;
                            int leftDiamondY = leftTrackY + TRACK_HEIGHT / 2;

                            // Calculate left diamond position based on the left transition of the left section
                            float leftTransitionOffset = leftNormalizedSize * leftSection.getLeftTransitionPercent();
                            int leftHandleX = sectionBoundaryX - (int) (leftTransitionOffset * GRADIENT_PREVIEW_WIDTH);

                            float leftDistance = (float) Math.abs(mouseX - leftHandleX);
                            float leftYDistance = (float) Math.abs(mouseY - leftDiamondY);
                            boolean inTrackArea = mouseX >= leftHandleX - halfSize && mouseX <= leftHandleX + halfSize &&
                                    mouseY >= leftTrackY && mouseY <= leftTrackY + TRACK_HEIGHT;
                            if ((leftDistance <= halfSize && leftYDistance <= halfSize) || inTrackArea) {
                                dragType = DragType.LEFT_TRANSITION;
                                draggedIndex = i;
                                dragStartX = (float) mouseX;
                                initialLeftTransition = leftSection.getLeftTransitionPercent();
                                return true;
                            }

                            // Check right diamond (in right transition track)
                            int lowerTrackY = y + GRADIENT_PREVIEW_HEIGHT + TRACK_SPACING;
                            int rightDiamondY = lowerTrackY + TRACK_HEIGHT / 2;

                            // Calculate right diamond position based on the right transition of the right section
                            float rightTransitionOffset = rightNormalizedSize * rightSection.getRightTransitionPercent();
                            int rightHandleX = sectionBoundaryX + (int) (rightTransitionOffset * GRADIENT_PREVIEW_WIDTH);

                            float rightDistance = (float) Math.abs(mouseX - rightHandleX);
                            float rightYDistance = (float) Math.abs(mouseY - rightDiamondY);
                            boolean inLowerTrackArea = mouseX >= rightHandleX - halfSize
                                    && mouseX <= rightHandleX + halfSize &&
                                    mouseY >= lowerTrackY && mouseY <= lowerTrackY + TRACK_HEIGHT;
                            if ((rightDistance <= halfSize && rightYDistance <= halfSize) || inLowerTrackArea) {
                                dragType = DragType.RIGHT_TRANSITION;
                                draggedIndex = i;
                                dragStartX = (float) mouseX;
                                initialRightTransition = rightSection.getRightTransitionPercent();
                                return true;
                            }
                        }

                        currentPos += leftNormalizedSize;
                    }
                }
            }
        }

        // FOURTH: Let the parent screen handle the click (for widgets)
        boolean handled = super.mouseClicked(event, doubleClick);

        // FIFTH: If nothing else handled the click and we have an open dropdown, close
        // it
        if (!handled && openDropdown != null && openDropdown.isOpen()) {
            openDropdown.setOpen(false);
            return true;
        }

        return handled;
    }

    /**
     * A drag ends only on the button that starts drags; other releases go to super. A boundary
     * drag normalizes sizes once at release, and every drag end sends the data once.
     */
    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Use explicit button handling
        int button = event.button();

        // Don't handle mouse when hex input is showing
        if (showingHexInput) {
            return true;
        }

        // End a drag started with button 1
        if (button == 1 && this.dragType != DragType.NONE) {
            if (this.dragType == DragType.SECTION_BOUNDARY) {
                GradientData data = menu.getGradientData();
                data.normalizeSections();
            }

            this.dragType = DragType.NONE;
            this.draggedIndex = -1;
            sendUpdate();
            return true;
        }

        return super.mouseReleased(event);
    }

    /**
     * Each event passes the total offset from the press point, together with the values captured
     * at press, to GradientEditing, and samples shift again. Example: pressed at 200 and now at
     * 244 gives deltaX 44, a tenth of the 440-pixel width passed along. Changes stay local until
     * release.
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        double mouseX = event.x();

        // Don't handle mouse when hex input is showing
        if (showingHexInput) {
            return true;
        }

        // Requires a recorded index as well as a drag type, so a drag type with index −1 falls
        // through to super.
        if (this.dragType != DragType.NONE && draggedIndex >= 0) {
            GradientData data = menu.getGradientData();
            double deltaX = mouseX - this.dragStartX;

            switch (dragType) {
                case SECTION_BOUNDARY:
                    GradientEditing.resizeBoundary(data, draggedIndex, initialLeftSize, initialRightSize, deltaX, GRADIENT_PREVIEW_WIDTH, shiftDown());
                    break;
                case LEFT_TRANSITION:
                    GradientEditing.adjustTransition(data, draggedIndex, true, initialLeftTransition, deltaX, GRADIENT_PREVIEW_WIDTH, shiftDown());
                    break;
                case RIGHT_TRANSITION:
                    GradientEditing.adjustTransition(data, draggedIndex, false, initialRightTransition, deltaX, GRADIENT_PREVIEW_WIDTH, shiftDown());
                    break;
            }
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    /**
     * An open dropdown gets the wheel first. Otherwise, scrolling over the list moves exactly one
     * 25-pixel row per event whatever the delta size, clamps, snaps and repositions the rows.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // First check if we're scrolling over an open dropdown
        if (openDropdown != null && openDropdown.mouseScrolled(mouseX, mouseY, deltaX, deltaY)) {
            return true;
        }

        // Then check if we're scrolling over the section list
        final int listX = leftPos + LIST_X;
        final int listY = topPos + getSectionListY();
        final int listWidth = LIST_WIDTH;

        if (mouseX >= listX && mouseX <= listX + listWidth &&
                mouseY >= listY && mouseY <= listY + dynamicSectionListHeight) {
            // Scroll in increments of one row
            int rowHeight = SECTION_HEIGHT;
            int scrollAmount = deltaY > 0 ? -rowHeight : rowHeight; // Negative deltaY means scroll down
            scrollOffset += scrollAmount;
            scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

            // Snap to row boundaries
            if (scrollOffset % rowHeight != 0) {
                scrollOffset = Math.round((float) scrollOffset / rowHeight) * rowHeight;
            }

            updateSectionWidgetVisibility();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    /**
     * Keeps at most one dropdown tracked as open. Opening a new one closes the previous one, and a
     * close clears the reference only if it came from the tracked dropdown, so a late close from
     * another dropdown does not drop the current one.
     */
    private void onDropdownOpenChanged(GradientPaletteDropdown dropdown, boolean open) {
        if (open) {
            // Close any previously open dropdown
            if (openDropdown != null && openDropdown != dropdown) {
                openDropdown.setOpen(false);
            }
            openDropdown = dropdown;
        } else if (openDropdown == dropdown) {
            openDropdown = null;
        }
    }

    /**
     * Reads the GUI-scaled window height, so the result depends on the GUI scale as well as the
     * window size. Example: 300 is under 322, giving compact mode with 2 rows (50 pixels); 322 or
     * more gives 4 rows (100 pixels).
     */
    private void calculateVisibleSections() {
        // Use compact mode when the screen is shorter than the full GUI
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();

        // Determine compact mode based on screen height
        visibleSectionRows = MAX_VISIBLE_SECTIONS;
        dynamicSectionListHeight = visibleSectionRows * SECTION_HEIGHT;
        isCompactMode = false;

        if (screenHeight < BASE_GUI_HEIGHT) {
            isCompactMode = true;
            // In compact mode, reduce section rows to 2
            visibleSectionRows = 2;
            dynamicSectionListHeight = visibleSectionRows * SECTION_HEIGHT; // 50 pixels
        }
    }

    /**
     * Normal mode returns the base height. In compact mode the height is list Y 178 + list 50 +
     * gap 3 + button 20 + padding 2 = 253.
     */
    private int calculateDynamicHeight() {
        // Standard mode: use base height
        if (visibleSectionRows == MAX_VISIBLE_SECTIONS) {
            return BASE_GUI_HEIGHT; // 322
        }

        // In compact mode, calculate height based on buttons position
        // Buttons bottom = buttonY + 20, plus minimal padding
        int buttonY = getSectionListY() + dynamicSectionListHeight + 3;
        int buttonBottom = buttonY + BUTTON_HEIGHT;
        return buttonBottom + 2; // Just 2 pixels padding below buttons
    }

    // Helper methods to adjust positions based on compact mode
    private int getPreviewY() {
        // Each get*Y helper returns an offset from topPos and picks its compact or normal value
        // from isCompactMode.
        return isCompactMode ? PREVIEW_Y_COMPACT : PREVIEW_Y;
    }

    private int getRow1Y() {
        return isCompactMode ? ROW1_Y_COMPACT : ROW1_Y;
    }

    private int getRow2Y() {
        return isCompactMode ? ROW2_Y_COMPACT : ROW2_Y;
    }

    private int getSectionListY() {
        return isCompactMode ? SECTION_LIST_Y_COMPACT : SECTION_LIST_Y;
    }

    /**
     * Example: normal mode gives 131 − 5 = 126 and compact mode gives 126 − 3 = 123, the same
     * values as SEPARATOR1_Y and SEPARATOR1_Y_COMPACT.
     */
    private int getSeparator1Y() {
        return isCompactMode ? (ROW1_Y_COMPACT - 3) : (ROW1_Y - 5);
    }

    /**
     * Example: normal mode gives 194 − 10 = 184 and compact mode gives 178 − 5 = 173, the same
     * values as SEPARATOR2_Y and SEPARATOR2_Y_COMPACT.
     */
    private int getSeparator2Y() {
        return isCompactMode ? (SECTION_LIST_Y_COMPACT - 5) : (SECTION_LIST_Y - 10);
    }

    /**
     * Pixel gap between the bottom of the section list and the bottom buttons, used by init and
     * updateSectionWidgets when placing them.
     */
    private int getButtonOffset() {
        return isCompactMode ? 4 : 3;
    }

}
