package com.valdetia.mechtrowel.gui;

import com.valdetia.mechtrowel.compat.create.CopycatBlockConfig;
import com.valdetia.mechtrowel.compat.framedblocks.FramedBlockConfig;
import com.valdetia.mechtrowel.config.ConfigHelper;
import com.valdetia.mechtrowel.data.BlockRotationConfig;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.RotationLockData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.gui.model.PaletteEditing;
import com.valdetia.mechtrowel.gui.widget.GhostSlot;
import com.valdetia.mechtrowel.gui.widget.InteractivePercentageBar;
import com.valdetia.mechtrowel.gui.widget.PaletteDropdown;
import com.valdetia.mechtrowel.gui.widget.StyledToggleButton;
import com.valdetia.mechtrowel.gui.widget.ToggleIndicatorButton;
import com.valdetia.mechtrowel.gui.widget.VerticalLockToggle;
import com.valdetia.mechtrowel.network.PacketSender;
import com.valdetia.mechtrowel.network.TrowelPacket;
import com.valdetia.mechtrowel.util.PaletteBalancer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Container screen for a trowel's palettes: choosing, creating, renaming and deleting them, and
 * setting per-slot weight, weight lock, enabled state and rotation config. Local edits go to the
 * menu's TrowelData and to the server as packets. Changes arriving by sync are picked up in
 * containerTick.
 */
public class PaletteScreen extends AbstractContainerScreen<PaletteMenu> {
    
    private static final Identifier PALETTE_ROW_TEXTURE = Identifier.fromNamespaceAndPath("mechtrowel", "textures/gui/palette_row_gui.png");
    private static final Identifier INVENTORY_TEXTURE = Identifier.fromNamespaceAndPath("mechtrowel", "textures/gui/inventory_gui.png");
    private static final Identifier PALETTE_TEXTURE_FULL = Identifier.fromNamespaceAndPath("mechtrowel", "textures/gui/palette_gui.png");
    private static final Identifier PALETTE_TEXTURE_FULL_SMALL = Identifier.fromNamespaceAndPath("mechtrowel", "textures/gui/small_palette_gui.png");
    private static final Identifier PALETTE_TEXTURE_SHORT = Identifier.fromNamespaceAndPath("mechtrowel", "textures/gui/palette_gui_short.png");
    private static final Identifier PALETTE_TEXTURE_SHORT_SMALL = Identifier.fromNamespaceAndPath("mechtrowel", "textures/gui/small_palette_gui_short.png");
    
    // Base palette texture dimensions (width fixed, heights vary by variant)
    private static final int PALETTE_TEX_WIDTH = 230;
    private static final int PALETTE_TEX_HEIGHT_FULL = 240;
    private static final int PALETTE_TEX_HEIGHT_FULL_SMALL = 172;
    private static final int PALETTE_TEX_HEIGHT_SHORT = 216;
    private static final int PALETTE_TEX_HEIGHT_SHORT_SMALL = 148;
    
    // Dynamic texture variables (set based on config)
    private int PALETTE_TEX_HEIGHT;
    private int PALETTE_TEX_HEIGHT_SMALL;
    private Identifier PALETTE_TEXTURE;
    private Identifier PALETTE_TEXTURE_SMALL;
    private static final int PALETTE_ROW_TEX_WIDTH = 203;
    private static final int PALETTE_ROW_TEX_HEIGHT = 34;
    private static final int INVENTORY_TEX_WIDTH = 176;
    private static final int INVENTORY_TEX_HEIGHT = 100;
    
    // Calculated positions for layout elements
    private int calculatedInventoryY;
    private int calculatedGridY;
    private int dropdownY;
    private int calculatedControlsY;
    private int calculatedGlobalY;
    
    private TrowelData trowelData;
    private PaletteData currentPalette;
    private int currentPaletteIndex;
    
    // UI Components
    private PaletteDropdown paletteSelector;
    private Button createButton;
    private Button renameButton;
    private Button deleteButton;
    private EditBox renameBox;
    private Button confirmDeleteButton;
    private Button cancelDeleteButton;
    private boolean isRenaming = false;
    private boolean isDeleting = false;
    private Button confirmRenameButton;
    private Button cancelRenameButton;
    private SimpleContainer iconContainer;
    private BlockState selectedIconBlock;
    
    // Percentage bars for palette slots
    private List<InteractivePercentageBar> percentageBars;
    private List<VerticalLockToggle> lockButtons;
    
    // Reset button
    private Button resetButton;
    // Equal distribution button
    private Button equalButton;
    
    // UI update tracking
    private boolean isUpdatingUI = false;
    private long lastUpdateTime = 0;
    
    // Copycat configuration state
    private boolean isConfiguringCopycat = false;
    private int copycatConfigSlot = -1;
    private Object workingCopycatConfig = null;
    private Button copycatLitButton;
    private Button copycatAxisButton;
    private Button copycatRotationButton;
    private Component copycatInstructionText;
    
    // Framed block state configuration
    private boolean isConfiguringFramed = false;
    private int framedConfigSlot = -1;
    private Button framedRotationButton;
    private Component framedInstructionText;
    private Object workingFramedConfig = null;
    
    // Unified block configuration (rotation/state)
    private boolean isConfiguringRotation = false;
    private Set<Integer> rotationConfigSlots = new HashSet<>(); // All slots being configured together
    private BlockRotationConfig workingRotationConfig = null;
    private boolean rotationBlockHasProperties = false; // Whether any property buttons are visible (for dynamic layout)
    
    // Direction toggle buttons
    private StyledToggleButton rotationNorthButton;
    private StyledToggleButton rotationSouthButton;
    private StyledToggleButton rotationEastButton;
    private StyledToggleButton rotationWestButton;
    private StyledToggleButton rotationUpButton;
    private StyledToggleButton rotationDownButton;
    
    // Property toggle buttons
    private StyledToggleButton rotationStairAutoButton;
    private StyledToggleButton rotationStairTopButton;
    private StyledToggleButton rotationStairBottomButton;
    private StyledToggleButton rotationSlabAutoButton;
    private StyledToggleButton rotationSlabTopButton;
    private StyledToggleButton rotationSlabBottomButton;
    private StyledToggleButton rotationOpenAutoButton;
    private StyledToggleButton rotationOpenOpenButton;
    private StyledToggleButton rotationOpenClosedButton;
    private StyledToggleButton rotationStairLinkButton;
    
    private Button rotationConfirmButton;
    private Button configDoneButton; // Done button for non-rotation features (copycat, framed)
    private Button rotationResetButton;
    
    // Universal palette buttons
    private ToggleIndicatorButton replaceToggle;
    private ToggleIndicatorButton gradientButton;
    private Button undoButton;
    
    // Scrolling support
    private int scrollOffset = 0;
    private int maxScrollOffset = 0;
    private boolean canScroll = false;
    private int visibleRows = 4; // Will be calculated based on GUI height
    
    // Scroll bar interaction
    private boolean isScrolling = false;
    private double scrollingStartY = 0;
    
    // Lock button height constant
    private static final int LOCK_HEIGHT = 14;
    
    /**
     * imageHeight is fixed here from the layout constants. init() later derives topPos from the
     * visible row count instead.
     */
    public PaletteScreen(PaletteMenu menu, Inventory playerInventory, Component title) {
        // Screen position is recalculated in init() based on visibleRows
        super(menu, playerInventory, title, 230, 
              PaletteLayoutConstants.calculateTotalHeight());
        
        // Select textures based on whether global settings row is present
        boolean useShortTextures = !PaletteLayoutConstants.hasGlobalSettingsRow();
        
        // The short variants leave out the global settings row. Each short texture is 24 px
        // shorter than its full counterpart (240 vs 216, 172 vs 148).
        PALETTE_TEX_HEIGHT = useShortTextures ? PALETTE_TEX_HEIGHT_SHORT : PALETTE_TEX_HEIGHT_FULL;
        PALETTE_TEX_HEIGHT_SMALL = useShortTextures ? PALETTE_TEX_HEIGHT_SHORT_SMALL : PALETTE_TEX_HEIGHT_FULL_SMALL;
        PALETTE_TEXTURE = useShortTextures ? PALETTE_TEXTURE_SHORT : PALETTE_TEXTURE_FULL;
        PALETTE_TEXTURE_SMALL = useShortTextures ? PALETTE_TEXTURE_SHORT_SMALL : PALETTE_TEXTURE_FULL_SMALL;
        
        this.trowelData = menu.getTrowelData();
        
        // Ensure there's at least one palette
        if (trowelData.getPalettes().isEmpty()) {
            PaletteData defaultPalette = new PaletteData();
            defaultPalette.setName("Default");
            trowelData.addPalette(defaultPalette);
            trowelData.save(menu.getTrowelStack());
        }
        
        // Always use the trowel's current active palette
        this.currentPaletteIndex = trowelData.getActivePaletteIndex();
        this.currentPalette = trowelData.getActivePalette();
        
        // Fallback in case active palette is somehow invalid
        if (currentPalette == null && !trowelData.getPalettes().isEmpty()) {
            currentPaletteIndex = 0;
            currentPalette = trowelData.getPalettes().get(0);
            trowelData.setActivePaletteIndex(0);
            trowelData.save(menu.getTrowelStack());
        }
        
        this.percentageBars = new ArrayList<>();
        this.lockButtons = new ArrayList<>();
        this.iconContainer = new SimpleContainer(1);
    }
    
    @Override
    protected void init() {
        super.init();
        
        // Calculate how many rows we can display
        calculateVisibleRows();
        menu.setVisibleRows(visibleRows);
        
        // Update scrolling state
        int totalRows = menu.paletteRows;
        // With 6 palette rows and 3 visible, maxScrollOffset is 3. A resize that raises the
        // visible rows to 4 drops it to 2 and clamps an earlier offset of 3 down to 2.
        canScroll = totalRows > visibleRows;
        maxScrollOffset = canScroll ? totalRows - visibleRows : 0;
        scrollOffset = Math.min(scrollOffset, maxScrollOffset);
        menu.updateScrollOffset(scrollOffset);
        
        // Calculate dynamic layout based on visible rows
        int paletteEndY = 52 + (visibleRows * 34);
        int controlsY = paletteEndY + 2;
        int globalY = controlsY + 20 + 4;
        
        // Calculate actual inventory Y based on whether global settings row is present
        int inventoryY;
        // The inventory follows the last row present. Without the global settings row it moves up
        // 24 px (the 20 px row plus a 4 px gap).
        if (PaletteLayoutConstants.hasGlobalSettingsRow()) {
            inventoryY = globalY + 20 + PaletteLayoutConstants.getInventoryOffset(visibleRows);
        } else {
            // Skip global settings row - inventory follows directly after controls
            inventoryY = controlsY + 20 + PaletteLayoutConstants.getInventoryOffset(visibleRows);
        }
        // The screen is centred on this computed height, not on imageHeight from the constructor,
        // so topPos changes with visibleRows.
        int actualHeight = inventoryY + INVENTORY_TEX_HEIGHT;
        
        // Center the GUI based on visible content
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - actualHeight) / 2;
        
        // Calculate all Y positions once with styleguide offsets
        int x = this.leftPos;
        this.dropdownY = this.topPos + 1;
        this.calculatedGridY = this.topPos + 52;
        this.calculatedInventoryY = this.topPos + inventoryY;
        this.calculatedControlsY = this.topPos + controlsY;
        this.calculatedGlobalY = this.topPos + globalY;
        
        // Add palette selector dropdown
        initPaletteDropdown(x, dropdownY);
        
        // Create dynamic buttons in the middle section
        initPaletteButtons(x, this.topPos + 28);
        
        // Add palette grid with calculated Y position
        initPaletteGrid(x, calculatedGridY);
        
        // Add palette control buttons
        initPaletteControls(x, this.topPos + controlsY);
        
        // Add global palette settings
        initGlobalSettings(x, this.topPos + globalY);
        
        // Always sync container with palette to fix any desync issues
        menu.syncContainerWithPalette();
        
        // Call updateUI to ensure all widget states are correct
        // This will hide the delete confirmation buttons and other elements in the correct state
        lastUpdateTime = 0;
        updateUI();
        
        // Update rotation config button positions for current GUI size
        updateRotationButtonPositions();
        
        // Apply initial scroll to widgets
        applyScrollToWidgets();
    }
    
    private void initPaletteDropdown(int x, int y) {
        // Ensure we have at least one palette
        if (trowelData.getPalettes().isEmpty()) {
            PaletteData defaultPalette = new PaletteData();
            defaultPalette.setName("Default");
            trowelData.addPalette(defaultPalette);
            currentPaletteIndex = 0;
            currentPalette = defaultPalette;
        }
        
        // Create custom dropdown with icon support
        List<Integer> paletteIndices = new ArrayList<>();
        for (int i = 0; i < trowelData.getPalettes().size(); i++) {
            paletteIndices.add(i);
        }
        
        this.paletteSelector = new PaletteDropdown(
            x + 10, y + 5,
            210, // Width spans most of the GUI
            20,
            paletteIndices,
            currentPaletteIndex,
            idx -> {
                if (idx >= 0 && idx < trowelData.getPalettes().size()) {
                    return Component.literal(trowelData.getPalettes().get(idx).getName());
                }
                return Component.translatable("gui.mechtrowel.palette.no_palette");
            },
            value -> {
                // Only a SWITCH_PALETTE packet is sent here. currentPaletteIndex changes later,
                // when containerTick sees the synced active index differ.
                if (value != currentPaletteIndex) {
                    // Don't change currentPaletteIndex here - let containerTick detect the change
                    PacketSender.sendTrowelPacket(TrowelPacket.Action.SWITCH_PALETTE, value, new CompoundTag());
                }
            }
        );
        
        // Set icon provider for the dropdown
        paletteSelector.setIconProvider(idx -> {
            if (idx >= 0 && idx < trowelData.getPalettes().size()) {
                return trowelData.getPalettes().get(idx).getIconBlock();
            }
            return null;
        });
        
        this.addRenderableWidget(paletteSelector);
    }
    
    private void initPaletteGrid(int x, int y) {
        percentageBars.clear();
        lockButtons.clear();
        
        // Calculate centered 7-column grid layout
        int unitWidth = 23;
        // The grid is 23 * 7 + 36 = 197 px wide, so with imageWidth 230 it starts (230 - 197) / 2
        // = 16 px in. Each column steps 29 px.
        int totalWidth = unitWidth * 7 + 36;
        int startX = x + (this.imageWidth - totalWidth) / 2; // Center on GUI instead of table
        
        // Don't create ghost slots here - they're created in PaletteMenu construction
        
        final PaletteData palette = currentPalette;
        
        // Create percentage bars for each palette slot
        for (int i = 0; i < menu.paletteSlots; i++) {
            // Calculate position in the grid
            int row = i / 7;
            int col = i % 7;
            
            int slotX = startX + col * (unitWidth + 6);
            // Rows are 34 px apart and the slot sits 3 px below the row top. The bar goes directly
            // beneath the 18 px slot.
            int slotY = y + row * 34 + 3;
            
            // The ghost slot is at the top of the unit
            // Check if the container has a real item
            ItemStack containerItem = menu.paletteContainer.getItem(i);
            // Only a non-empty BlockItem counts as a block. Any other item leaves the slot with a
            // hidden, inactive bar.
            boolean hasBlock = !containerItem.isEmpty() && containerItem.getItem() instanceof BlockItem;
            PaletteData.WeightedBlock paletteBlock = null;
            if (hasBlock && palette != null) {
                paletteBlock = PaletteEditing.blockAtSlot(palette, i);
            }
            
            final int slotIndex = i;
            InteractivePercentageBar percentBar = new InteractivePercentageBar(
                slotX, 
                slotY + 18 + 2 - 1,  // Below the ghost slot with -1 offset
                18,  // Bar length follows block size
                this, // Pass screen reference
                newPercentage -> onPercentageChanged(slotIndex, newPercentage),
                locked -> onLockToggled(slotIndex, locked)
            );
            
            if (paletteBlock != null) {
                // The stored weight is a float and is shown rounded, so 33.4 shows as 33.
                percentBar.setPercentage(Math.round(paletteBlock.getWeight()));
                percentBar.setLocked(paletteBlock.isLocked());
                percentBar.setVisible(true);
                percentBar.active = true; // Keep widget active for all visible bars
            } else {
                // No palette block yet - initialize with 0% until container is populated
                percentBar.setPercentage(0);
                percentBar.setVisible(false); // Initially hidden if no item
                percentBar.active = false; // Inactive if no item
            }
            
            percentageBars.add(percentBar);
            this.addRenderableWidget(percentBar);
            
            // Create lock button on the right side of the slot (matching slot height exactly)
            int lockY = slotY + 0; // Match slot position exactly
            
            // Lock button is toggled when the block is disabled
            boolean initialDisabled = paletteBlock != null && !paletteBlock.isEnabled();
            VerticalLockToggle lockButton = new VerticalLockToggle(
                slotX + 18, // Right next to the slot
                lockY,
                initialDisabled, // initialLocked now represents disabled state
                disabled -> onEnableToggled(slotIndex, !disabled) // disabled state maps to enabled=false
            );
            lockButton.visible = paletteBlock != null; // Always visible when there's a block
            lockButtons.add(lockButton);
            this.addRenderableWidget(lockButton);
        }
    }
    
    private void initPaletteButtons(int x, int y) {
        // Create palette CRUD buttons row (Create, Rename, Delete)
        int buttonWidth = 65;
        int buttonSpacing = 5;
        // Three 65 px buttons with 5 px gaps make 205 px, starting (230 - 205) / 2 = 12 px in.
        int totalButtonWidth = buttonWidth * 3 + buttonSpacing * 2;
        int buttonStartX = x + (this.imageWidth - totalButtonWidth) / 2;
        
        createButton = Button.builder(Component.translatable("gui.mechtrowel.create"), btn -> createNewPalette())
            .pos(buttonStartX, y)
            .size(buttonWidth, 20)
            .build();
        this.addRenderableWidget(createButton);
        
        renameButton = Button.builder(Component.translatable("gui.mechtrowel.rename"), btn -> startRename())
            .pos(buttonStartX + buttonWidth + buttonSpacing, y)
            .size(buttonWidth, 20)
            .build();
        this.addRenderableWidget(renameButton);
        
        deleteButton = Button.builder(Component.translatable("gui.mechtrowel.delete"), btn -> startDelete())
            .pos(buttonStartX + (buttonWidth + buttonSpacing) * 2, y)
            .size(buttonWidth, 20)
            .build();
        this.addRenderableWidget(deleteButton);
        
        // Add rename UI elements
        // Pass the absolute Y position of the buttons
        initRenameUI(x, y);
        
        // Initialize delete confirm buttons (similar to rename)
        int deleteButtonWidth = 70;
        int deleteButtonSpacing = 10;
        int deleteTotalWidth = deleteButtonWidth * 2 + deleteButtonSpacing;
        int deleteButtonStartX = x + (this.imageWidth - deleteTotalWidth) / 2;
        
        confirmDeleteButton = Button.builder(Component.translatable("gui.mechtrowel.palette.confirm").withStyle(ChatFormatting.RED), btn -> confirmDelete())
            .pos(deleteButtonStartX, y)
            .size(deleteButtonWidth, 20)
            .build();
        confirmDeleteButton.visible = false; // Hidden by default
        this.addRenderableWidget(confirmDeleteButton);
        
        cancelDeleteButton = Button.builder(Component.translatable("gui.mechtrowel.palette.cancel").withStyle(ChatFormatting.GRAY), btn -> cancelDelete())
            .pos(deleteButtonStartX + deleteButtonWidth + deleteButtonSpacing, y)
            .size(deleteButtonWidth, 20)
            .build();
        cancelDeleteButton.visible = false; // Hidden by default
        this.addRenderableWidget(cancelDeleteButton);
        
        // Initialize unified rotation config UI
        initRotationConfigUI(x, y);
        
        // Set initial button states based on current trowel data
        updateUI();
    }
    
    /**
     * Initialize the rotation config UI elements (direction and property buttons).
     * Final positions are set by updateRotationButtonPositions.
     */
    private void initRotationConfigUI(int x, int y) {
        // === Direction Toggles (3x2 grid) - same for ALL blocks ===
        int dirButtonWidth = 50;
        int dirButtonSpacing = 4;
        // Three 50 px buttons with 4 px gaps span 158 px and start 36 px in. The same numbers are
        // repeated in updateRotationButtonPositions and must be kept in step.
        int dirRowWidth = dirButtonWidth * 3 + dirButtonSpacing * 2;
        int dirStartX = x + (this.imageWidth - dirRowWidth) / 2;
        
        // Row 1: Up, North, Down
        int dirRow1Y = dropdownY + 5;
        int dirRow2Y = dirRow1Y + 20 + 3;
        
        rotationUpButton = new StyledToggleButton(
            dirStartX, dirRow1Y, dirButtonWidth, 20,
            Component.translatable("gui.mechtrowel.direction.up"), false,
            toggled -> onRotationDirectionToggle(Direction.UP, toggled)
        );
        rotationUpButton.visible = false;
        this.addRenderableWidget(rotationUpButton);
        
        rotationNorthButton = new StyledToggleButton(
            dirStartX + dirButtonWidth + dirButtonSpacing, dirRow1Y, dirButtonWidth, 20,
            Component.translatable("gui.mechtrowel.direction.north"), false,
            toggled -> onRotationDirectionToggle(Direction.NORTH, toggled)
        );
        rotationNorthButton.visible = false;
        this.addRenderableWidget(rotationNorthButton);
        
        rotationDownButton = new StyledToggleButton(
            dirStartX + (dirButtonWidth + dirButtonSpacing) * 2, dirRow1Y, dirButtonWidth, 20,
            Component.translatable("gui.mechtrowel.direction.down"), false,
            toggled -> onRotationDirectionToggle(Direction.DOWN, toggled)
        );
        rotationDownButton.visible = false;
        this.addRenderableWidget(rotationDownButton);
        
        // Row 2: West, South, East
        rotationWestButton = new StyledToggleButton(
            dirStartX, dirRow2Y, dirButtonWidth, 20,
            Component.translatable("gui.mechtrowel.direction.west"), false,
            toggled -> onRotationDirectionToggle(Direction.WEST, toggled)
        );
        rotationWestButton.visible = false;
        this.addRenderableWidget(rotationWestButton);
        
        rotationSouthButton = new StyledToggleButton(
            dirStartX + dirButtonWidth + dirButtonSpacing, dirRow2Y, dirButtonWidth, 20,
            Component.translatable("gui.mechtrowel.direction.south"), false,
            toggled -> onRotationDirectionToggle(Direction.SOUTH, toggled)
        );
        rotationSouthButton.visible = false;
        this.addRenderableWidget(rotationSouthButton);
        
        rotationEastButton = new StyledToggleButton(
            dirStartX + (dirButtonWidth + dirButtonSpacing) * 2, dirRow2Y, dirButtonWidth, 20,
            Component.translatable("gui.mechtrowel.direction.east"), false,
            toggled -> onRotationDirectionToggle(Direction.EAST, toggled)
        );
        rotationEastButton.visible = false;
        this.addRenderableWidget(rotationEastButton);
        
        // === Property Toggle Buttons (shown for supported blocks) ===
        int propButtonWidth = 42;
        int propButtonSpacing = 3;
        int confirmWidth = 55;
        
        // Stair buttons: [Auto] [Top] [Bottom] [Link] = 4 buttons
        rotationStairAutoButton = new StyledToggleButton(
            x, y, propButtonWidth, 20,
            Component.translatable("gui.mechtrowel.stair_mode.auto"), true,
            toggled -> { if (toggled) setRotationStairMode(RotationLockData.StairMode.AUTO); }
        );
        rotationStairAutoButton.visible = false;
        this.addRenderableWidget(rotationStairAutoButton);
        
        rotationStairTopButton = new StyledToggleButton(
            x, y, propButtonWidth, 20,
            Component.translatable("gui.mechtrowel.top"), false,
            toggled -> { if (toggled) setRotationStairMode(RotationLockData.StairMode.TOP); }
        );
        rotationStairTopButton.visible = false;
        this.addRenderableWidget(rotationStairTopButton);
        
        rotationStairBottomButton = new StyledToggleButton(
            x, y, propButtonWidth, 20,
            Component.translatable("gui.mechtrowel.rotation_mode.bottom"), false,
            toggled -> { if (toggled) setRotationStairMode(RotationLockData.StairMode.BOTTOM); }
        );
        rotationStairBottomButton.visible = false;
        this.addRenderableWidget(rotationStairBottomButton);
        
        // Slab buttons: [Auto] [Top] [Bottom] = 3 buttons
        rotationSlabAutoButton = new StyledToggleButton(
            x, y, propButtonWidth, 20,
            Component.translatable("gui.mechtrowel.stair_mode.auto"), true,
            toggled -> { if (toggled) setRotationSlabMode(RotationLockData.SlabMode.AUTO); }
        );
        rotationSlabAutoButton.visible = false;
        this.addRenderableWidget(rotationSlabAutoButton);
        
        rotationSlabTopButton = new StyledToggleButton(
            x, y, propButtonWidth, 20,
            Component.translatable("gui.mechtrowel.top"), false,
            toggled -> { if (toggled) setRotationSlabMode(RotationLockData.SlabMode.TOP); }
        );
        rotationSlabTopButton.visible = false;
        this.addRenderableWidget(rotationSlabTopButton);
        
        rotationSlabBottomButton = new StyledToggleButton(
            x, y, propButtonWidth, 20,
            Component.translatable("gui.mechtrowel.rotation_mode.bottom"), false,
            toggled -> { if (toggled) setRotationSlabMode(RotationLockData.SlabMode.BOTTOM); }
        );
        rotationSlabBottomButton.visible = false;
        this.addRenderableWidget(rotationSlabBottomButton);
        
        // Open buttons: [Auto] [Open] [Closed] = 3 buttons
        rotationOpenAutoButton = new StyledToggleButton(
            x, y, propButtonWidth, 20,
            Component.translatable("gui.mechtrowel.stair_mode.auto"), true,
            toggled -> { if (toggled) setRotationOpenMode(RotationLockData.OpenMode.AUTO); }
        );
        rotationOpenAutoButton.visible = false;
        this.addRenderableWidget(rotationOpenAutoButton);
        
        rotationOpenOpenButton = new StyledToggleButton(
            x, y, propButtonWidth, 20,
            Component.translatable("gui.mechtrowel.rotation_mode.open"), false,
            toggled -> { if (toggled) setRotationOpenMode(RotationLockData.OpenMode.OPEN); }
        );
        rotationOpenOpenButton.visible = false;
        this.addRenderableWidget(rotationOpenOpenButton);
        
        rotationOpenClosedButton = new StyledToggleButton(
            x, y, propButtonWidth, 20,
            Component.translatable("gui.mechtrowel.rotation_mode.closed"), false,
            toggled -> { if (toggled) setRotationOpenMode(RotationLockData.OpenMode.CLOSED); }
        );
        rotationOpenClosedButton.visible = false;
        this.addRenderableWidget(rotationOpenClosedButton);
        
        // Stair link button
        rotationStairLinkButton = new StyledToggleButton(
            x, y, propButtonWidth, 20,
            Component.translatable("gui.mechtrowel.link"), true,
            toggled -> {
                if (workingRotationConfig != null) {
                    workingRotationConfig.setStairLink(toggled);
                }
            }
        );
        rotationStairLinkButton.visible = false;
        this.addRenderableWidget(rotationStairLinkButton);
        
        // === Action buttons (Confirm and Reset are side by side) ===
        int actionButtonWidth = 70;
        
        // Reset: White text
        rotationResetButton = Button.builder(
            Component.translatable("gui.mechtrowel.reset").withStyle(net.minecraft.ChatFormatting.WHITE), 
            btn -> resetRotationConfig()
        )
            .pos(x, y)
            .size(actionButtonWidth, 20)
            .build();
        rotationResetButton.visible = false;
        this.addRenderableWidget(rotationResetButton);
        
        // Confirm: Green checkmark + white text
        rotationConfirmButton = Button.builder(
            Component.translatable("gui.mechtrowel.palette.confirm_icon", Component.literal("✓").withStyle(net.minecraft.ChatFormatting.GREEN))
                .withStyle(net.minecraft.ChatFormatting.WHITE),
            btn -> finishRotationConfig()
        )
            .pos(x, y)
            .size(actionButtonWidth, 20)
            .build();
        rotationConfirmButton.visible = false;
        this.addRenderableWidget(rotationConfirmButton);
    }
    
    private void resetRotationConfig() {
        if (workingRotationConfig != null) {
            workingRotationConfig.clear();
            // Update direction buttons to reflect cleared state
            updateRotationDirectionButtonStates();
            // Update property buttons to reflect cleared state
            updateRotationPropertyButtonStates();
            // Reset stair link to default (enabled)
            if (rotationStairLinkButton != null) {
                // The link button is turned back on after clear(). The working config's own link
                // value is whatever clear() leaves.
                rotationStairLinkButton.setToggled(true);
            }
        }
    }
    
    private void setRotationStairMode(RotationLockData.StairMode mode) {
        if (workingRotationConfig != null) {
            workingRotationConfig.setStairMode(mode);
            updateRotationPropertyButtonStates();
        }
    }
    
    private void setRotationSlabMode(RotationLockData.SlabMode mode) {
        if (workingRotationConfig != null) {
            workingRotationConfig.setSlabMode(mode);
            updateRotationPropertyButtonStates();
        }
    }
    
    private void setRotationOpenMode(RotationLockData.OpenMode mode) {
        if (workingRotationConfig != null) {
            workingRotationConfig.setOpenMode(mode);
            updateRotationPropertyButtonStates();
        }
    }
    
    /**
     * Update the visual state of all property toggle buttons to reflect current config.
     */
    private void updateRotationPropertyButtonStates() {
        if (workingRotationConfig == null) return;
        
        // Stair mode buttons
        var stairMode = workingRotationConfig.getStairMode();
        if (rotationStairAutoButton != null) {
            rotationStairAutoButton.setToggled(stairMode == RotationLockData.StairMode.AUTO);
        }
        if (rotationStairTopButton != null) {
            rotationStairTopButton.setToggled(stairMode == RotationLockData.StairMode.TOP);
        }
        if (rotationStairBottomButton != null) {
            rotationStairBottomButton.setToggled(stairMode == RotationLockData.StairMode.BOTTOM);
        }
        
        // Slab mode buttons
        var slabMode = workingRotationConfig.getSlabMode();
        if (rotationSlabAutoButton != null) {
            rotationSlabAutoButton.setToggled(slabMode == RotationLockData.SlabMode.AUTO);
        }
        if (rotationSlabTopButton != null) {
            rotationSlabTopButton.setToggled(slabMode == RotationLockData.SlabMode.TOP);
        }
        if (rotationSlabBottomButton != null) {
            rotationSlabBottomButton.setToggled(slabMode == RotationLockData.SlabMode.BOTTOM);
        }
        
        // Open mode buttons
        var openMode = workingRotationConfig.getOpenMode();
        if (rotationOpenAutoButton != null) {
            rotationOpenAutoButton.setToggled(openMode == RotationLockData.OpenMode.AUTO);
        }
        if (rotationOpenOpenButton != null) {
            rotationOpenOpenButton.setToggled(openMode == RotationLockData.OpenMode.OPEN);
        }
        if (rotationOpenClosedButton != null) {
            rotationOpenClosedButton.setToggled(openMode == RotationLockData.OpenMode.CLOSED);
        }
    }
    
    private void onRotationDirectionToggle(Direction direction, boolean toggled) {
        if (workingRotationConfig == null) return;
        
        // Toggle direction: clear all directions, then add only this one if toggling on
        // This creates a "radio button" style behavior for directions
        workingRotationConfig.clearLocks();
        
        if (toggled) {
            workingRotationConfig.setDirectionLock(direction);
        }
        // If untoggling, leave directions cleared (no locks)
        
        // Update all direction button states
        updateRotationDirectionButtonStates();
    }
    
    /**
     * Update all direction button visual states based on working config.
     */
    private void updateRotationDirectionButtonStates() {
        if (workingRotationConfig == null) return;
        
        if (rotationNorthButton != null) {
            rotationNorthButton.setToggled(workingRotationConfig.isDirectionLocked(Direction.NORTH));
        }
        if (rotationSouthButton != null) {
            rotationSouthButton.setToggled(workingRotationConfig.isDirectionLocked(Direction.SOUTH));
        }
        if (rotationEastButton != null) {
            rotationEastButton.setToggled(workingRotationConfig.isDirectionLocked(Direction.EAST));
        }
        if (rotationWestButton != null) {
            rotationWestButton.setToggled(workingRotationConfig.isDirectionLocked(Direction.WEST));
        }
        if (rotationUpButton != null) {
            rotationUpButton.setToggled(workingRotationConfig.isDirectionLocked(Direction.UP));
        }
        if (rotationDownButton != null) {
            rotationDownButton.setToggled(workingRotationConfig.isDirectionLocked(Direction.DOWN));
        }
    }
    
    /**
     * Update all rotation button positions based on current layout.
     * The action buttons move depending on whether the block has properties.
     * Button sizes are constant - only positions change based on layout.
     */
    private void updateRotationButtonPositions() {
        // === Direction buttons (always at top) - fixed size ===
        int dirButtonWidth = 50;
        int dirButtonSpacing = 4;
        int dirRowWidth = dirButtonWidth * 3 + dirButtonSpacing * 2;
        int dirStartX = leftPos + (imageWidth - dirRowWidth) / 2;
        int dirRow1Y = dropdownY + 5;
        int dirRow2Y = dirRow1Y + 20 + 3;
        
        if (rotationUpButton != null) {
            rotationUpButton.setX(dirStartX);
            rotationUpButton.setY(dirRow1Y);
        }
        if (rotationNorthButton != null) {
            rotationNorthButton.setX(dirStartX + dirButtonWidth + dirButtonSpacing);
            rotationNorthButton.setY(dirRow1Y);
        }
        if (rotationDownButton != null) {
            rotationDownButton.setX(dirStartX + (dirButtonWidth + dirButtonSpacing) * 2);
            rotationDownButton.setY(dirRow1Y);
        }
        
        if (rotationWestButton != null) {
            rotationWestButton.setX(dirStartX);
            rotationWestButton.setY(dirRow2Y);
        }
        if (rotationSouthButton != null) {
            rotationSouthButton.setX(dirStartX + dirButtonWidth + dirButtonSpacing);
            rotationSouthButton.setY(dirRow2Y);
        }
        if (rotationEastButton != null) {
            rotationEastButton.setX(dirStartX + (dirButtonWidth + dirButtonSpacing) * 2);
            rotationEastButton.setY(dirRow2Y);
        }
        
        // === Property buttons ===
        // All property buttons use the controls row Y
        int propButtonWidth = 42;
        int propButtonSpacing = 3;
        
        // Layout: Stair has 4 buttons [Auto, Top, Bottom, Link], Slab has 3 [Auto, Top, Bottom]
        // Stair is the widest group (4 buttons), others are 3 buttons each
        int stairPropWidth = propButtonWidth * 4 + propButtonSpacing * 3;
        int otherPropWidth = propButtonWidth * 3 + propButtonSpacing * 2;
        
        // Each group is centered individually based on its own width
        int stairPropStartX = leftPos + (imageWidth - stairPropWidth) / 2;
        int otherPropStartX = leftPos + (imageWidth - otherPropWidth) / 2;
        
        // Property row Y = controls row (where control buttons usually are)
        int propY = calculatedControlsY + 1;
        
        // Stair buttons - 4 buttons [Auto, Top, Bottom, Link]
        if (rotationStairAutoButton != null) {
            rotationStairAutoButton.setX(stairPropStartX);
            rotationStairAutoButton.setY(propY);
        }
        if (rotationStairTopButton != null) {
            rotationStairTopButton.setX(stairPropStartX + propButtonWidth + propButtonSpacing);
            rotationStairTopButton.setY(propY);
        }
        if (rotationStairBottomButton != null) {
            rotationStairBottomButton.setX(stairPropStartX + (propButtonWidth + propButtonSpacing) * 2);
            rotationStairBottomButton.setY(propY);
        }
        if (rotationStairLinkButton != null) {
            rotationStairLinkButton.setX(stairPropStartX + (propButtonWidth + propButtonSpacing) * 3);
            rotationStairLinkButton.setY(propY);
        }
        
        // Slab buttons - 3 buttons [Auto, Top, Bottom]
        if (rotationSlabAutoButton != null) {
            rotationSlabAutoButton.setX(otherPropStartX);
            rotationSlabAutoButton.setY(propY);
        }
        if (rotationSlabTopButton != null) {
            rotationSlabTopButton.setX(otherPropStartX + propButtonWidth + propButtonSpacing);
            rotationSlabTopButton.setY(propY);
        }
        if (rotationSlabBottomButton != null) {
            rotationSlabBottomButton.setX(otherPropStartX + (propButtonWidth + propButtonSpacing) * 2);
            rotationSlabBottomButton.setY(propY);
        }
        
        // Open buttons - 3 buttons [Auto, Open, Closed]
        if (rotationOpenAutoButton != null) {
            rotationOpenAutoButton.setX(otherPropStartX);
            rotationOpenAutoButton.setY(propY);
        }
        if (rotationOpenOpenButton != null) {
            rotationOpenOpenButton.setX(otherPropStartX + propButtonWidth + propButtonSpacing);
            rotationOpenOpenButton.setY(propY);
        }
        if (rotationOpenClosedButton != null) {
            rotationOpenClosedButton.setX(otherPropStartX + (propButtonWidth + propButtonSpacing) * 2);
            rotationOpenClosedButton.setY(propY);
        }
        
        // === Action buttons (Confirm and Reset are side by side) ===
        int actionButtonWidth = 70;
        int actionButtonSpacing = 10;
        int actionTotalWidth = actionButtonWidth * 2 + actionButtonSpacing;
        int actionStartX = leftPos + (imageWidth - actionTotalWidth) / 2;
        
        // Action buttons: 
        // - With properties: at the global settings row (bottom section)
        // - Without properties: centered in empty space between the controls row and the global settings row
        int actionButtonY;
        // When property toggles occupy the controls row, the action buttons drop to the global
        // settings row. Without them, the buttons move into the controls row area.
        if (rotationBlockHasProperties) {
            actionButtonY = calculatedGlobalY;
        } else {
            // Center in the empty space between control row and global palette settings
            int space = (calculatedGlobalY - calculatedControlsY + 20);
            actionButtonY = calculatedControlsY + (space - 20) / 2;
        }
        
        if (rotationConfirmButton != null) {
            rotationConfirmButton.setX(actionStartX);
            rotationConfirmButton.setY(actionButtonY);
        }
        if (rotationResetButton != null) {
            rotationResetButton.setX(actionStartX + actionButtonWidth + actionButtonSpacing);
            rotationResetButton.setY(actionButtonY);
        }
    }
    
    private void initPaletteControls(int x, int y) {
        // Create control buttons (Reset and Equal)
        int buttonWidth = 60;
        int buttonSpacing = 3;
        int totalButtonWidth = buttonWidth * 2 + buttonSpacing;
        int buttonStartX = x + (this.imageWidth - totalButtonWidth) / 2;
        
        // The y parameter already contains the correct controls row position
        
        // Reset button
        resetButton = Button.builder(Component.translatable("gui.mechtrowel.reset"), btn -> resetPalette())
            .pos(buttonStartX, y)
            .size(buttonWidth, 20)
            .tooltip(Tooltip.create(
                Component.translatable("gui.mechtrowel.palette.reset_palette").withStyle(ChatFormatting.WHITE)
                    .append("\n")
                    .append(Component.translatable("gui.mechtrowel.palette.clear_all_locks_rotation_configs").withStyle(ChatFormatting.GRAY))
                    .append("\n")
                    .append(Component.translatable("gui.mechtrowel.palette.camos_and_distribute_evenly").withStyle(ChatFormatting.GRAY))
            ))
            .build();
        this.addRenderableWidget(resetButton);
        
        // Equal distribution button
        equalButton = Button.builder(Component.translatable("gui.mechtrowel.equal"), btn -> equalDistribution())
            .pos(buttonStartX + buttonWidth + buttonSpacing, y)
            .size(buttonWidth, 20)
            .tooltip(Tooltip.create(
                Component.translatable("gui.mechtrowel.palette.equal_distribution").withStyle(ChatFormatting.WHITE)
                    .append("\n")
                    .append(Component.translatable("gui.mechtrowel.palette.distribute_evenly_respects_locks").withStyle(ChatFormatting.GRAY))
            ))
            .build();
        this.addRenderableWidget(equalButton);
        
        // Undo Wand button - only visible in WAND mode
        int undoButtonWidth = 25;
        int undoButtonX = buttonStartX + (buttonWidth * 2 + buttonSpacing) + 10; // Add some spacing
        
        undoButton = Button.builder(
            Component.literal("⟲"),
            btn -> PacketSender.sendTrowelPacket(TrowelPacket.Action.UNDO_WAND, 0, new CompoundTag())
        )
            .pos(undoButtonX, y)
            .size(undoButtonWidth, 20)
            .tooltip(Tooltip.create(
                Component.translatable("gui.mechtrowel.palette.undo_last_wand_action").withStyle(ChatFormatting.WHITE)
                    .append("\n")
                    .append(Component.translatable("gui.mechtrowel.palette.revert_up_to_the_last_3_wand_actions").withStyle(ChatFormatting.GRAY))
            ))
            .build();
        this.addRenderableWidget(undoButton);
        
        // Initially set visibility based on building mode
        undoButton.visible = trowelData.getBuildingMode() == TrowelData.BuildingMode.WAND;
    }
    
    private void initRenameUI(int x, int buttonsY) {
        // Initialize rename text box
        int renameBoxWidth = 170;  // Leaves space for icon slot
        // Palette names are limited to 20 characters. The box takes the dropdown's place while
        // renaming.
        renameBox = new EditBox(font, x + 10, dropdownY + 5, renameBoxWidth, 20, Component.translatable("gui.mechtrowel.palette.new_name"));
        renameBox.setMaxLength(20);
        renameBox.setVisible(false); // Hidden by default
        this.addRenderableWidget(renameBox);
        
        // Initialize rename confirm/cancel buttons
        // buttonsY is an absolute Y position
        int renameButtonWidth = 70;
        int renameButtonSpacing = 10;
        int renameTotalWidth = renameButtonWidth * 2 + renameButtonSpacing;
        int renameButtonStartX = x + (this.imageWidth - renameTotalWidth) / 2;
        
        confirmRenameButton = Button.builder(Component.translatable("gui.mechtrowel.palette.confirm_icon", Component.literal("✓").withStyle(ChatFormatting.GREEN)).withStyle(ChatFormatting.WHITE), btn -> finishRename())
            .pos(renameButtonStartX, buttonsY)
            .size(renameButtonWidth, 20)
            .build();
        confirmRenameButton.visible = false; // Hidden by default
        this.addRenderableWidget(confirmRenameButton);
        
        cancelRenameButton = Button.builder(Component.translatable("gui.mechtrowel.palette.cancel_icon", Component.literal("✗").withStyle(ChatFormatting.RED)).withStyle(ChatFormatting.WHITE), btn -> cancelRename())
            .pos(renameButtonStartX + renameButtonWidth + renameButtonSpacing, buttonsY)
            .size(renameButtonWidth, 20)
            .build();
        cancelRenameButton.visible = false; // Hidden by default
        this.addRenderableWidget(cancelRenameButton);
    }
    
    private void initGlobalSettings(int x, int y) {
        // Button widths
        int toggleWidth = 52;
        int featureWidth = 52;
        int indicatorWidth = 6; // Width added by indicator for toggle buttons
        int buttonSpacing = 3; // Spacing between buttons
        
        // Check which dynamic features are enabled
        boolean showReplace = ConfigHelper.isReplaceModeEnabled();
        boolean showGradient = ConfigHelper.isGradientEnabled();
        
        // Calculate total width based on enabled features
        int buttonCount = (showReplace ? 1 : 0) + (showGradient ? 1 : 0);
        int toggleCount = (showReplace ? 1 : 0);
        int featureCount = (showGradient ? 1 : 0);
        
        // Calculate actual button widths (toggles get +6 width from indicator)
        int totalWidth = (toggleWidth + indicatorWidth) * toggleCount +
                        (featureWidth + indicatorWidth) * featureCount +
                        buttonSpacing * Math.max(0, buttonCount - 1);
        
        int currentX = x + (this.imageWidth - totalWidth) / 2;
        
        // Dynamic buttons - only show if config enabled
        if (showReplace) {
            replaceToggle = new ToggleIndicatorButton(
                currentX, y,
                toggleWidth, 20,
                Component.translatable("gui.mechtrowel.upgrade.replace"),
                trowelData.isReplaceMode(),
                value -> {
                    trowelData.setReplaceMode(value);
                    PacketSender.sendTrowelPacket(TrowelPacket.Action.TOGGLE_REPLACE, 0, new CompoundTag());
                }
            );
            replaceToggle.setTooltip(Tooltip.create(
                Component.translatable("gui.mechtrowel.palette.replace_mode").withStyle(ChatFormatting.WHITE)
                    .append("\n")
                    .append(Component.translatable("gui.mechtrowel.palette.replace_existing_blocks_when_placing").withStyle(ChatFormatting.GRAY))
            ));
            this.addRenderableWidget(replaceToggle);
            // getWidth already includes the indicator, so the next button starts after the full
            // drawn width plus the spacing.
            currentX += replaceToggle.getWidth() + buttonSpacing;
        }
        
        
        if (showGradient) {
            // Determine gradient button state
            boolean hasGradientActive = !trowelData.getGradientData().getSections().isEmpty() && trowelData.isGradientEnabled();
            
            // Gradient settings button with toggle functionality
            gradientButton = new ToggleIndicatorButton(
                currentX, y,
                featureWidth, 20,
                Component.translatable("gui.mechtrowel.palette.gradient"),
                hasGradientActive,
                value -> openGradientScreen()
            ) {
                @Override
                public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
                    double mouseX = event.x();
                    double mouseY = event.y();
                    int button = event.button();
                    if (this.visible && this.active && isMouseOver(mouseX, mouseY)) {
                        // Button 3 toggles the gradient, and only when at least one gradient
                        // section exists. Button 1 opens the editor. Every other button returns
                        // false and is not consumed by this override.
                        if (button == 3) { // Button 3 - toggle gradient on/off
                            // Only allow toggling if gradient is configured
                            if (!trowelData.getGradientData().getSections().isEmpty()) {
                                // The new state is set locally, on the button and on the server,
                                // so the indicator changes before any sync arrives.
                                boolean newState = !trowelData.isGradientEnabled();
                                trowelData.setGradientEnabled(newState);
                                setToggled(newState);
                                
                                // Send packet to update server
                                PacketSender.sendTrowelPacket(TrowelPacket.Action.TOGGLE_GRADIENT, newState ? 1 : 0, new CompoundTag());
                                
                                // Update tooltip to reflect new state
                                updateGradientButtonTooltip();
                                
                                // Play click sound
                                this.playDownSound(minecraft.getSoundManager());
                                return true;
                            }
                        } else if (button == 1) { // Right-click - open gradient editor
                            this.playDownSound(minecraft.getSoundManager());
                            openGradientScreen();
                            return true;
                        }
                    }
                    return false;
                }
            };
            
            // Set initial tooltip
            updateGradientButtonTooltip();
            
            this.addRenderableWidget(gradientButton);
        }
        
    }
    
    private void updateUI() {
        // Throttle updates to prevent excessive redraws
        long currentTime = System.currentTimeMillis();
        // Any call within 50 ms of the last accepted one returns at once and leaves every widget
        // as it was. A refresh needed after a quick run of state changes has to come from a later
        // call.
        if (currentTime - lastUpdateTime < 50) { // 50ms throttle
            return;
        }
        lastUpdateTime = currentTime;
        
        // The percentage, lock and enable callbacks check this flag and ignore what arrives while
        // it is set, so writing values into the bars here does not feed back into the palette.
        isUpdatingUI = true;
        
        // Update palette selector
        if (paletteSelector != null) {
            // The option list is rebuilt only while the list is closed. The icon provider is
            // replaced either way.
            if (!paletteSelector.isOpen()) {
                // Update options and set selection
                List<Integer> indices = new ArrayList<>();
                for (int i = 0; i < trowelData.getPalettes().size(); i++) {
                    indices.add(i);
                }
                paletteSelector.updateOptions(indices, currentPaletteIndex);
            }
            // Always update icon provider
            paletteSelector.setIconProvider(idx -> {
                if (idx >= 0 && idx < trowelData.getPalettes().size()) {
                    return trowelData.getPalettes().get(idx).getIconBlock();
                }
                return null;
            });
        }
        
        // Toggle visibility based on UI state
        boolean normalState = !isRenaming && !isDeleting && !isConfiguringCopycat && !isConfiguringFramed && !isConfiguringRotation;
        paletteSelector.visible = normalState;
        createButton.visible = normalState;
        renameButton.visible = normalState;
        deleteButton.visible = normalState;
        renameBox.visible = isRenaming;
        confirmRenameButton.visible = isRenaming;
        cancelRenameButton.visible = isRenaming;
        confirmDeleteButton.visible = isDeleting;
        cancelDeleteButton.visible = isDeleting;
        
        // Update copycat configuration UI visibility
        if (copycatLitButton != null) {
            copycatLitButton.visible = isConfiguringCopycat;
        }
        if (copycatAxisButton != null) {
            copycatAxisButton.visible = isConfiguringCopycat;
        }
        if (copycatRotationButton != null) {
            copycatRotationButton.visible = isConfiguringCopycat;
            
            // Position rotation button in the middle between grid and global settings
            int rotBtnWidth = 70;
            int rotBtnX = leftPos + (imageWidth - rotBtnWidth) / 2;
            
            // Use the same calculation as buttons without properties:
            // Center in empty space between the controls row and the global settings row
            int space = (calculatedGlobalY - calculatedControlsY + 20);
            int rotBtnY = calculatedControlsY + (space - 20) / 2;
            
            copycatRotationButton.setX(rotBtnX);
            copycatRotationButton.setY(rotBtnY);
        }
        
        // Update framed block configuration UI visibility
        if (framedRotationButton != null) {
            framedRotationButton.visible = isConfiguringFramed;
            
            // Position rotation button in the middle between grid and global settings
            // (same position as copycat rotation button)
            int rotBtnWidth = 70;
            int rotBtnX = leftPos + (imageWidth - rotBtnWidth) / 2;
            
            // Same calculation as buttons without properties:
            // Center in empty space between the controls row and the global settings row
            int space = (calculatedGlobalY - calculatedControlsY + 20);
            int rotBtnY = calculatedControlsY + (space - 20) / 2;
            
            framedRotationButton.setX(rotBtnX);
            framedRotationButton.setY(rotBtnY);
        }
        
        // Update Done button visibility (copycat and framed)
        if (configDoneButton != null) {
            configDoneButton.visible = isConfiguringCopycat || isConfiguringFramed;
        }
        
        // Update unified rotation config button visibility
        if (rotationNorthButton != null) rotationNorthButton.visible = isConfiguringRotation;
        if (rotationSouthButton != null) rotationSouthButton.visible = isConfiguringRotation;
        if (rotationEastButton != null) rotationEastButton.visible = isConfiguringRotation;
        if (rotationWestButton != null) rotationWestButton.visible = isConfiguringRotation;
        if (rotationUpButton != null) rotationUpButton.visible = isConfiguringRotation;
        if (rotationDownButton != null) rotationDownButton.visible = isConfiguringRotation;
        // Property button visibility is managed by applyRotationPropertyVisibility
        if (rotationConfirmButton != null) rotationConfirmButton.visible = isConfiguringRotation;
        if (rotationResetButton != null) rotationResetButton.visible = isConfiguringRotation;
        
        // Hide reset and equal buttons when in any configuration mode
        boolean hideBottomSection = isConfiguringRotation || isConfiguringCopycat || isConfiguringFramed;
        if (resetButton != null) resetButton.visible = !hideBottomSection;
        if (equalButton != null) equalButton.visible = !hideBottomSection;
        // Undo is only forced hidden here. Outside configuration modes its visibility follows the
        // building mode below.
        if (undoButton != null && hideBottomSection) undoButton.visible = false;
        
        // Hide universal palette buttons (Replace, Gradient) when in any configuration mode
        if (replaceToggle != null) replaceToggle.visible = !hideBottomSection;
        if (gradientButton != null) gradientButton.visible = !hideBottomSection;
        
        // Update button states
        createButton.active = trowelData.getPalettes().size() < ConfigHelper.getMaxPalettes();
        deleteButton.active = trowelData.getPalettes().size() > 1;
        
        // Update percentage bars visibility and state
        // We need to get the current palette from the TrowelData to ensure we have the latest slot positions
        this.trowelData = menu.getTrowelData();
        this.currentPalette = trowelData.getActivePalette();
        for (int i = 0; i < percentageBars.size(); i++) {
            // Check if the container has a real item
            ItemStack containerItem = menu.paletteContainer.getItem(i);
            boolean hasBlock = !containerItem.isEmpty() && containerItem.getItem() instanceof BlockItem;
            
            if (hasBlock && currentPalette != null) {
                PaletteData.WeightedBlock paletteBlock = PaletteEditing.blockAtSlot(currentPalette, i);
                if (paletteBlock != null) {
                    percentageBars.get(i).setVisible(true);
                    percentageBars.get(i).active = true;
                    int percentage = Math.round(paletteBlock.getWeight());
                    percentageBars.get(i).setPercentage(percentage);
                    percentageBars.get(i).setLocked(paletteBlock.isLocked());
                    // Lock state is inverted: the toggle shows locked when the block is disabled.
                    lockButtons.get(i).setLocked(!paletteBlock.isEnabled()); // Update lock button state (inverted)
                    lockButtons.get(i).visible = true; // Make lock button visible
                } else {
                    // Block is in container but NOT in palette yet (e.g., still being placed)
                    // Show bar with temporary percentage based on existing slots
                    int existingBlockCount = currentPalette.getBlocks().size();
                    // A block that is in the container but not yet in the palette shows an even
                    // share, as if it had been added. With 3 existing blocks that is 100 / 4 = 25;
                    // with none it is 100.
                    int tempPercentage = existingBlockCount > 0 ? (100 / (existingBlockCount + 1)) : 100;
                    
                    percentageBars.get(i).setVisible(true);
                    percentageBars.get(i).active = true;
                    percentageBars.get(i).setPercentage(tempPercentage);
                    percentageBars.get(i).setLocked(false);
                    lockButtons.get(i).setLocked(false);
                    lockButtons.get(i).visible = true;
                }
            } else {
                // No block in container
                percentageBars.get(i).setPercentage(0);
                percentageBars.get(i).setVisible(false); // Hidden when empty
                percentageBars.get(i).active = false; // Inactive when empty
                lockButtons.get(i).visible = false; // Hidden when empty
            }
        }
        
        // Update toggle states (only if not configuring rotation - toggle states don't apply)
        if (replaceToggle != null && !isConfiguringRotation) {
            replaceToggle.setToggled(trowelData.isReplaceMode());
        }
        if (gradientButton != null && !isConfiguringRotation) {
            gradientButton.setToggled(!trowelData.getGradientData().getSections().isEmpty() && trowelData.isGradientEnabled());
            updateGradientButtonTooltip();
        }
        
        // Update undo button visibility based on building mode (only if not configuring rotation)
        if (undoButton != null && !isConfiguringRotation) {
            boolean shouldShowUndo = trowelData.getBuildingMode() == TrowelData.BuildingMode.WAND;
            undoButton.visible = shouldShowUndo;
        }
        
        isUpdatingUI = false;
    }
    
    private void onPercentageChanged(int slot, int newPercentage) {
        // Check if this is a text input change from the percentage bar itself
        boolean isTextInputChange = false;
        if (slot < percentageBars.size()) {
            isTextInputChange = percentageBars.get(slot).isInTextInputMode();
        }
        
        // Allow changes from text input even during UI updates
        if (currentPalette == null || (isUpdatingUI && !isTextInputChange)) {
            return;
        }
        
        // Convert slot to palette index
        int paletteIndex = PaletteEditing.indexAtSlot(currentPalette, slot);
        
        // For empty slots, we don't have a palette entry yet
        if (paletteIndex < 0) {
            return;
        }
        
        // Get the block directly instead of using index
        PaletteData.WeightedBlock targetBlock = currentPalette.getBlocks().get(paletteIndex);
        
        // Clamp to valid range (minimum 1%)
        newPercentage = Math.max(1, Math.min(100, newPercentage));
        
        // The stored weight is a float and is compared rounded, so 33.4 counts as 33.
        int oldPercentage = Math.round(targetBlock.getWeight());
        if (oldPercentage != newPercentage) {
            // The balancer redistributes the other blocks and returns the percentage this block
            // actually got. That can differ from the request when locked blocks leave too little
            // room.
            int applied = PaletteBalancer.handlePercentageChange(currentPalette, paletteIndex, oldPercentage, newPercentage);
            // If the requested percentage cannot be applied exactly (e.g., due to locks), snap the
            // visual bar to the value that will actually be applied.
            if (applied != newPercentage && slot < percentageBars.size()) {
                percentageBars.get(slot).setPercentage(applied);
            }
            
            // Update UI to reflect the newly balanced percentages, but only if this is not
            // a transient change that originated from the percentage bar itself.
            if (!isUpdatingUI) {
                // The other bars are refreshed from the rebalanced weights. The edited bar is
                // skipped because it already shows the requested or snapped value.
                for (int i = 0; i < percentageBars.size(); i++) {
                    if (i != slot) { // Skip the changed block as it's already updated
                        // Check if the container has a real item
                        ItemStack containerItem = menu.paletteContainer.getItem(i);
                        boolean hasBlock = !containerItem.isEmpty() && containerItem.getItem() instanceof BlockItem;
                        
                        if (hasBlock && currentPalette != null) {
                            PaletteData.WeightedBlock paletteBlock = PaletteEditing.blockAtSlot(currentPalette, i);
                            if (paletteBlock != null) {
                                int balancedPercentage = Math.round(paletteBlock.getWeight());
                                percentageBars.get(i).setPercentage(balancedPercentage);
                            }
                        }
                    }
                }
            }
            
            // Saving happens only when the rounded old weight differs from the clamped new one.
            // Equal values send nothing.
            savePalette();
        }
    }
    
    private void onLockToggled(int slot, boolean locked) {
        // Ignore changes made while the UI is being refreshed
        if (currentPalette == null || isUpdatingUI) {
            return;
        }
        
        // Get fresh data from trowel to ensure we have slot positions
        this.trowelData = menu.getTrowelData();
        this.currentPalette = trowelData.getActivePalette();
        
        if (currentPalette == null) return;
        
        // Find the WeightedBlock directly by slot position
        PaletteData.WeightedBlock targetBlock = PaletteEditing.blockAtSlot(currentPalette, slot);
        
        if (targetBlock == null) {
            return;
        }
        
        // Update the lock state
        targetBlock.setLocked(locked);
        
        // Update the visual lock state of the percentage bar
        if (slot < percentageBars.size()) {
            percentageBars.get(slot).setLocked(locked);
        }
        
        savePalette();
    }
    
    private void onEnableToggled(int slot, boolean enabled) {
        // Ignore changes made while the UI is being refreshed
        if (currentPalette == null || isUpdatingUI) {
            return;
        }
        
        // Get fresh data from trowel to ensure we have slot positions
        this.trowelData = menu.getTrowelData();
        this.currentPalette = trowelData.getActivePalette();
        
        if (currentPalette == null) return;
        
        // Find the WeightedBlock directly by slot position
        PaletteData.WeightedBlock targetBlock = PaletteEditing.blockAtSlot(currentPalette, slot);
        
        if (targetBlock == null) {
            return;
        }
        
        // Update the enabled state
        targetBlock.setEnabled(enabled);
        
        // Update the visual state of the lock button
        if (slot < lockButtons.size()) {
            // Locked state represents disabled (inverse of enabled)
            lockButtons.get(slot).setLocked(!enabled);
        }
        
        savePalette();
    }
    
    
    private void createNewPalette() {
        if (trowelData.getPalettes().size() < ConfigHelper.getMaxPalettes()) {
            CompoundTag nameTag = new CompoundTag();
            // The suggested name counts existing palettes, so with 2 palettes the new one is
            // "Palette 3". Nothing changes locally; containerTick picks up the new palette from
            // the sync.
            nameTag.putString("name", "Palette " + (trowelData.getPalettes().size() + 1));
            PacketSender.sendTrowelPacket(TrowelPacket.Action.CREATE_PALETTE, 0, nameTag);
            // Wait for TrowelData sync to update
        }
    }
    
    private void startRename() {
        isRenaming = true;
        isDeleting = false;
        // Close dropdown if open
        if (paletteSelector != null && paletteSelector.isOpen()) {
            paletteSelector.close();
        }
        renameBox.setValue(currentPalette.getName());
        renameBox.setFocused(true);
        // A highlight at 0 with the cursor at the end selects the whole name, so typing replaces
        // it.
        renameBox.setHighlightPos(0);
        renameBox.setCursorPosition(renameBox.getValue().length());
        
        // Initialize icon with current palette icon
        if (currentPalette.getIconBlock() != null) {
            selectedIconBlock = currentPalette.getIconBlock();
            ItemStack iconStack = new ItemStack(selectedIconBlock.getBlock());
            iconContainer.setItem(0, iconStack);
        } else {
            selectedIconBlock = null;
            iconContainer.setItem(0, ItemStack.EMPTY);
        }
        updateUI();
    }
    
    private void finishRename() {
        if (isRenaming && currentPalette != null) {
            String newName = renameBox.getValue().trim();
            // A blank name falls back to the palette's position, so index 0 becomes "Palette 1".
            if (newName.isEmpty()) {
                newName = "Palette " + (currentPaletteIndex + 1);
            }
            
            isRenaming = false;
            
            boolean nameChanged = !newName.equals(currentPalette.getName());
            // The icon counts as changed when a different block is chosen or when an existing icon
            // was removed.
            boolean iconChanged = (selectedIconBlock != null && !selectedIconBlock.equals(currentPalette.getIconBlock())) ||
                                  (selectedIconBlock == null && currentPalette.getIconBlock() != null);
            
            // No packet is sent when neither the name nor the icon changed. An icon is sent as a
            // block state, and a removed icon as the clearIcon flag.
            if (nameChanged || iconChanged) {
                CompoundTag nameTag = new CompoundTag();
                nameTag.putString("name", newName);
                if (selectedIconBlock != null) {
                    nameTag.put("iconBlock", NbtUtils.writeBlockState(selectedIconBlock));
                } else if (currentPalette.getIconBlock() != null && selectedIconBlock == null) {
                    // Explicitly clearing the icon
                    nameTag.putBoolean("clearIcon", true);
                }
                PacketSender.sendTrowelPacket(TrowelPacket.Action.RENAME_PALETTE, currentPaletteIndex, nameTag);
            }
            // Clear the icon container and selected block after processing
            selectedIconBlock = null;
            iconContainer.setItem(0, ItemStack.EMPTY);
            updateUI();
            // Force refresh the dropdown to show new name/icon immediately
            if (paletteSelector != null) {
                paletteSelector.refreshDisplay();
            }
        }
    }
    
    private void cancelRename() {
        isRenaming = false;
        selectedIconBlock = null;
        // Clear the icon container when canceling
        iconContainer.setItem(0, ItemStack.EMPTY);
        updateUI();
        // Refresh dropdown to ensure it's in a clean state
        if (paletteSelector != null) {
            paletteSelector.refreshDisplay();
        }
    }
    
    private void startDelete() {
        if (trowelData.getPalettes().size() > 1) {
            isDeleting = true;
            isRenaming = false;
            // Close dropdown if open
            if (paletteSelector != null && paletteSelector.isOpen()) {
                paletteSelector.close();
            }
            updateUI();
            // The delete dialog will be rendered in the dropdown area
            // Button positions are already correctly set by initPaletteButtons
        }
    }
    
    private void confirmDelete() {
        if (trowelData.getPalettes().size() > 1 && isDeleting) {
            // Only the packet and the flag change here. The widgets stay as they are until
            // containerTick sees the palette count drop.
            PacketSender.sendTrowelPacket(TrowelPacket.Action.DELETE_PALETTE, currentPaletteIndex, new CompoundTag());
            isDeleting = false;
            // TrowelData sync will update our state
        }
    }
    
    private void cancelDelete() {
        isDeleting = false;
        updateUI();
    }
    
    private void resetPalette() {
        if (currentPalette == null || currentPalette.isEmpty()) return;
        
        // Disable button to prevent multiple clicks
        if (resetButton != null) {
            resetButton.active = false;
        }
        
        // Get fresh data from the trowel
        this.trowelData = menu.getTrowelData();
        this.currentPalette = trowelData.getActivePalette();
        
        if (currentPalette == null || currentPalette.isEmpty()) return;
        
        // Handle everything client-side
        PaletteEditing.reset(currentPalette);
        
        // Sync the menu to populate slots with items
        menu.syncContainerWithPalette();
        
        // Update UI
        for (int i = 0; i < currentPalette.getBlocks().size(); i++) {
            // Bars and lock toggles are indexed by grid slot, so each block's slot position is
            // used, not its list index.
            int slot = currentPalette.getBlocks().get(i).getSlotPosition();
            if (slot < percentageBars.size()) {
                percentageBars.get(slot).setLocked(false);
                percentageBars.get(slot).setPercentage(Math.round(currentPalette.getBlocks().get(i).getWeight()));
            }
            if (slot < lockButtons.size()) {
                lockButtons.get(slot).setLocked(false);
            }
        }
        
        // Always save if we have a valid palette
        savePalette();
        
        // Re-enable button after operation completes
        if (resetButton != null) {
            resetButton.active = true;
        }
    }
    
    private void equalDistribution() {
        if (currentPalette == null || currentPalette.isEmpty()) return;
        
        // Disable button to prevent multiple clicks
        if (equalButton != null) {
            equalButton.active = false;
        }
        
        // Get fresh data from the menu
        this.trowelData = menu.getTrowelData();
        this.currentPalette = trowelData.getActivePalette();
        
        if (currentPalette == null || currentPalette.isEmpty()) return;
        
        // Handle everything client-side
        PaletteBalancer.equalDistribution(currentPalette, true);
        
        // Update UI immediately
        updateUI();
        
        // Always save if we have a valid palette
        savePalette();
        
        // Re-enable button after operation completes
        if (equalButton != null) {
            equalButton.active = true;
        }
    }
    
    /**
     * The edited palette is written into the menu's current TrowelData and saved to the trowel
     * stack. The SAVE_PALETTE packet is sent even when the index is out of range for that data.
     */
    private void savePalette() {
        if (currentPalette != null) {
            // Get fresh TrowelData from menu to avoid saving stale data
            TrowelData freshTrowelData = menu.getTrowelData();
            
            // Only replace the palette if the index is valid
            if (currentPaletteIndex >= 0 && currentPaletteIndex < freshTrowelData.getPalettes().size()) {
                // Update the palette in the fresh data
                freshTrowelData.getPalettes().set(currentPaletteIndex, currentPalette);
            }
            
            // Save our changes to the menu's data instance
            freshTrowelData.save(menu.getTrowelStack());
            
            // Sync container updates from the menu
            menu.broadcastChanges();
            
            // Send palette update to server for persistence
            CompoundTag paletteTag = new CompoundTag();
            currentPalette.save(paletteTag);
            PacketSender.sendTrowelPacket(TrowelPacket.Action.SAVE_PALETTE, currentPaletteIndex, paletteTag);
        }
    }
    
    
    
    private void openGradientScreen() {
        PacketSender.sendTrowelPacket(TrowelPacket.Action.OPEN_GRADIENT_GUI, 0, null);
    }
    
    private void updateGradientButtonTooltip() {
        if (gradientButton == null) return;
        
        List<Component> tooltipLines = new ArrayList<>();
        tooltipLines.add(Component.translatable("gui.mechtrowel.palette.gradient_settings").withStyle(ChatFormatting.WHITE));
        
        boolean hasGradientConfigured = !trowelData.getGradientData().getSections().isEmpty();
        
        if (hasGradientConfigured) {
            // Show state
            if (trowelData.isGradientEnabled()) {
                tooltipLines.add(Component.translatable("gui.mechtrowel.palette.active").withStyle(ChatFormatting.GREEN));
            } else {
                tooltipLines.add(Component.translatable("gui.mechtrowel.palette.disabled").withStyle(ChatFormatting.RED));
            }
            
            // Add separator and controls
            tooltipLines.add(Component.empty());
            tooltipLines.add(Component.translatable("gui.mechtrowel.palette.left_click", 
                Component.translatable("gui.mechtrowel.palette.configure_settings").withStyle(ChatFormatting.GRAY)).withStyle(ChatFormatting.DARK_GRAY));
            tooltipLines.add(Component.translatable("gui.mechtrowel.palette.right_click", 
                Component.translatable("gui.mechtrowel.palette.toggle_on_off").withStyle(ChatFormatting.GRAY)).withStyle(ChatFormatting.DARK_GRAY));
        } else {
            // Not configured
            tooltipLines.add(Component.translatable("gui.mechtrowel.palette.not_configured").withStyle(ChatFormatting.GRAY));
            
            // Add separator and control - only configuration available
            tooltipLines.add(Component.empty());
            tooltipLines.add(Component.translatable("gui.mechtrowel.palette.left_click", 
                Component.translatable("gui.mechtrowel.palette.configure_settings").withStyle(ChatFormatting.GRAY)).withStyle(ChatFormatting.DARK_GRAY));
        }
        
        // Combine lines into a single tooltip
        Component combinedTooltip = tooltipLines.get(0);
        for (int i = 1; i < tooltipLines.size(); i++) {
            combinedTooltip = Component.empty().append(combinedTooltip).append("\n").append(tooltipLines.get(i));
        }
        
        gradientButton.setTooltip(Tooltip.create(combinedTooltip));
    }
    
    /**
     * Drawing order is the background, the visible row strips, the inventory, then the rotation
     * panels. super then draws the widgets and slots on top of them.
     */
    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        // Calculate style guide background position
        int bgX = this.leftPos + (this.imageWidth - PALETTE_TEX_WIDTH) / 2;
        
        // Use small palette texture for very small configs (2 rows or less)
        if (visibleRows <= 2) {
            graphics.blit(RenderPipelines.GUI_TEXTURED, PALETTE_TEXTURE_SMALL,
                bgX, this.topPos,
                0, 0, PALETTE_TEX_WIDTH, PALETTE_TEX_HEIGHT_SMALL,
                PALETTE_TEX_WIDTH, PALETTE_TEX_HEIGHT_SMALL);
        } else {
            // Use full palette texture for normal configs
            graphics.blit(RenderPipelines.GUI_TEXTURED, PALETTE_TEXTURE,
                bgX, this.topPos,
                0, 0, PALETTE_TEX_WIDTH, PALETTE_TEX_HEIGHT,
                PALETTE_TEX_WIDTH, PALETTE_TEX_HEIGHT);
        }
        
        // Calculate palette row background position (centered)
        int rowTexX = this.leftPos + (this.imageWidth - PALETTE_ROW_TEX_WIDTH) / 2;
        
        // Draw palette row backgrounds for visible rows only
        int rowsToDraw = Math.min(visibleRows, menu.paletteRows - scrollOffset);
        for (int row = 0; row < rowsToDraw; row++) {
            int rowY = calculatedGridY + row * 34;
            graphics.blit(RenderPipelines.GUI_TEXTURED, PALETTE_ROW_TEXTURE,
                rowTexX, rowY,
                0, 0, PALETTE_ROW_TEX_WIDTH, PALETTE_ROW_TEX_HEIGHT,
                PALETTE_ROW_TEX_WIDTH, PALETTE_ROW_TEX_HEIGHT);
        }
        
        // Draw inventory background with consistent Y position (centered)
        int invTexX = this.leftPos + (this.imageWidth - INVENTORY_TEX_WIDTH) / 2;
        graphics.blit(RenderPipelines.GUI_TEXTURED, INVENTORY_TEXTURE,
            invTexX, calculatedInventoryY,
            0, 0, INVENTORY_TEX_WIDTH, INVENTORY_TEX_HEIGHT,
            INVENTORY_TEX_WIDTH, INVENTORY_TEX_HEIGHT);
        
        // Draw matching background panels for rotation config when buttons are visible
        if (isConfiguringRotation) {
            renderRotationConfigBackgrounds(graphics);
        }
        
        // Call super to draw all widgets and slots
        super.extractContents(graphics, mouseX, mouseY, partialTicks);
    }
    
    /**
     * Render background panels for rotation config mode
     */
    private void renderRotationConfigBackgrounds(GuiGraphicsExtractor graphics) {
        int bgColor = 0xFFAFAFAF;
        int borderTopLeft = 0xFF8B8B8B;
        int borderBottomRight = 0xFFFFFFFF;
        
        // Background width - centered
        int bgWidth = 203;
        int bgX = this.leftPos + (this.imageWidth - bgWidth) / 2;
        
        // Top background: covers direction buttons (3x2 grid + padding)
        int topBgY = dropdownY + 2;
        int topBgHeight = 49; // 2 rows of 20px buttons + 3px spacing + 4px top/bottom padding
        
        // Draw filled rectangle
        graphics.fill(bgX, topBgY, bgX + bgWidth, topBgY + topBgHeight, bgColor);
        
        // Draw borders
        RenderHelper.hLine(graphics, bgX, bgX + bgWidth - 1, topBgY, borderTopLeft); // Top
        RenderHelper.vLine(graphics, bgX, topBgY, topBgY + topBgHeight - 1, borderTopLeft); // Left
        RenderHelper.hLine(graphics, bgX, bgX + bgWidth - 1, topBgY + topBgHeight - 1, borderBottomRight); // Bottom
        RenderHelper.vLine(graphics, bgX + bgWidth - 1, topBgY, topBgY + topBgHeight - 1, borderBottomRight); // Right
        
        // Bottom background: only if we have property toggles
        if (rotationBlockHasProperties) {
            int bottomBgY = calculatedControlsY - 2;
            // With the 24 px row spacing this panel is 49 px tall and starts 2 px above the
            // controls row, matching the height of the top panel.
            int bottomBgHeight = calculatedGlobalY - calculatedControlsY + 20 + 5;
            
            // Draw filled rectangle
            graphics.fill(bgX, bottomBgY, bgX + bgWidth, bottomBgY + bottomBgHeight, bgColor);
            
            // Draw borders
            RenderHelper.hLine(graphics, bgX, bgX + bgWidth - 1, bottomBgY, borderTopLeft); // Top
            RenderHelper.vLine(graphics, bgX, bottomBgY, bottomBgY + bottomBgHeight - 1, borderTopLeft); // Left
            RenderHelper.hLine(graphics, bgX, bgX + bgWidth - 1, bottomBgY + bottomBgHeight - 1, borderBottomRight); // Bottom
            RenderHelper.vLine(graphics, bgX + bgWidth - 1, bottomBgY, bottomBgY + bottomBgHeight - 1, borderBottomRight); // Right
        }
    }
    
    private void drawSlot(GuiGraphicsExtractor graphics, int x, int y) {
        // Draw shadow
        graphics.fill(x, y, x + 18, y + 1, 0xFF373737);
        graphics.fill(x, y, x + 1, y + 18, 0xFF373737);
        // Draw highlight
        graphics.fill(x + 1, y + 17, x + 18, y + 18, 0xFFFFFFFF);
        graphics.fill(x + 17, y + 1, x + 18, y + 18, 0xFFFFFFFF);
    }
    
    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Position "Inventory" label above the inventory grid (centered)
        int invLabelX = (this.imageWidth - INVENTORY_TEX_WIDTH) / 2 + 8;
        // Convert absolute Y position back to relative coordinates for text rendering
        int invLabelY = calculatedInventoryY - this.topPos + 6;
        graphics.text(font, playerInventoryTitle, invLabelX, invLabelY, 0xFF404040, false);
    }
    
    
    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // If the palette selector dropdown is open, don't render any tooltips
        if (paletteSelector != null && paletteSelector.isOpen()) {
            return;
        }
        // Render normal tooltips
        super.extractTooltip(graphics, mouseX, mouseY);
    }
    
    /**
     * Widgets are repositioned for the current scroll before super draws them.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        // Apply scroll to all widgets before rendering
        applyScrollToWidgets();
        
        // Call super to render everything
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
        
        int x = this.leftPos;
        int y = this.topPos;
        
        // Calculate the grid layout
        int unitWidth = 23;
        int totalWidth = unitWidth * 7 + 36;
        int startX = x + (this.imageWidth - totalWidth) / 2; // Center on GUI instead of table
        int gridY = calculatedGridY;
        
        // Set up scissor test for clipping (only if scrolling is enabled)
        if (canScroll) {
            int scissorLeft = startX - 5;
            int scissorRight = startX + totalWidth + 5;
            int scissorTop = gridY - 2;
            // Only extend to the actual visible area - prevent any overlap
            int scissorBottom = gridY + visibleRows * 34;
            
            graphics.enableScissor(scissorLeft, scissorTop, scissorRight, scissorBottom);
        }
        
        if (canScroll) {
            // Disable scissor test
            graphics.disableScissor();
        }
        
        // Draw scroll bar if scrolling is possible
        if (canScroll) {
            drawScrollBar(graphics, mouseX, mouseY);
        }
        
        // Draw rename UI overlays
        if (isRenaming) {
            // Draw icon slot background
            int remainingSpace = this.leftPos + this.imageWidth - (renameBox.getX() + renameBox.getWidth());
            // The rename box ends at leftPos + 180, leaving 50 px. The 18 px slot is centred in
            // that space at 196 px from leftPos.
            int slotX = renameBox.getX() + renameBox.getWidth() + (remainingSpace - 18) / 2;
            int slotY = renameBox.getY() + 1;
            // Use standard drawSlot method
            drawSlot(graphics, slotX - 1, slotY - 1);
            // Render the icon item if there is one
            if (!iconContainer.getItem(0).isEmpty()) {
                graphics.item(iconContainer.getItem(0), slotX, slotY);
            }
        }
        
        // Draw delete confirmation overlay
        if (isDeleting && currentPalette != null) {
            // Draw a background box over the dropdown area
            int boxX = paletteSelector.getX();
            int boxY = paletteSelector.getY();
            int boxWidth = 210;
            int boxHeight = paletteSelector.getHeight();
            
            // Draw dropdown-style box
            // Background
            graphics.fill(boxX, boxY, boxX + boxWidth, boxY + boxHeight, 0xFF3C3C3C);
            // Border
            graphics.fill(boxX, boxY, boxX + boxWidth, boxY + 1, 0xFF1E1E1E);
            graphics.fill(boxX, boxY, boxX + 1, boxY + boxHeight, 0xFF1E1E1E);
            graphics.fill(boxX + 1, boxY + boxHeight - 1, boxX + boxWidth, boxY + boxHeight, 0xFF5A5A5A);
            graphics.fill(boxX + boxWidth - 1, boxY + 1, boxX + boxWidth, boxY + boxHeight, 0xFF5A5A5A);
            // Translucent red overlay
            graphics.fill(boxX + 1, boxY + 1, boxX + boxWidth - 1, boxY + boxHeight - 1, 0x20FF0000);
            
            MutableComponent deleteText = Component.translatable("gui.mechtrowel.palette.delete_prompt.start").withStyle(ChatFormatting.RED);
            int textX = boxX + 5;
            int textY = boxY + 6;
            
            if (currentPalette.getIconBlock() != null) {
                // If there's an icon, we need to draw text with an inline icon
                // First, draw the initial text
                graphics.text(font, deleteText, textX, textY, 0xFFFFFFFF, false);
                textX += font.width(deleteText);
                
                // Now draw the icon
                ItemStack iconStack = new ItemStack(currentPalette.getIconBlock().getBlock());
                graphics.pose().pushMatrix();
                graphics.pose().translate(textX, boxY + 2);
                // The 16 px item is scaled to 12 px to fit inline with the text. textX then
                // advances 14 px.
                graphics.pose().scale(0.75f, 0.75f);
                graphics.item(iconStack, 0, 0);
                graphics.pose().popMatrix();
                textX += 14; // Icon width plus a little padding
                
                // Draw palette name and ending text
                Component nameAndQuote = Component.literal(currentPalette.getName()).withStyle(ChatFormatting.WHITE)
                    .append(Component.translatable("gui.mechtrowel.palette.delete_prompt.end").withStyle(ChatFormatting.RED));
                graphics.text(font, nameAndQuote, textX, textY, 0xFFFFFFFF, false);
            } else {
                // No icon, render everything as one component
                Component fullMessage = deleteText
                    .append(Component.literal(currentPalette.getName()).withStyle(ChatFormatting.WHITE))
                    .append(Component.translatable("gui.mechtrowel.palette.delete_prompt.end").withStyle(ChatFormatting.RED));
                graphics.text(font, fullMessage, textX, textY, 0xFFFFFFFF, false);
            }
        }
        
        // Icon slot tooltip during rename mode
        if (isRenaming) {
            int remainingSpace = this.leftPos + this.imageWidth - (renameBox.getX() + renameBox.getWidth());
            int slotX = renameBox.getX() + renameBox.getWidth() + (remainingSpace - 18) / 2;
            int slotY = renameBox.getY() + 1;
            // The hover area is the 18 px frame drawn at slotX - 1, the same square that
            // mouseClicked tests.
            if (mouseX >= slotX - 1 && mouseX < slotX + 17 && 
                mouseY >= slotY - 1 && mouseY < slotY + 17) {
                List<Component> tooltip = new ArrayList<>();
                if (iconContainer.getItem(0).isEmpty()) {
                    tooltip.add(Component.translatable("gui.mechtrowel.palette.click_to_set_icon"));
                    tooltip.add(Component.translatable("gui.mechtrowel.palette.left_click_any_block").withStyle(ChatFormatting.GRAY));
                } else {
                    tooltip.add(iconContainer.getItem(0).getHoverName());
                    tooltip.add(Component.translatable("gui.mechtrowel.palette.right_click_to_remove").withStyle(ChatFormatting.GRAY));
                }
                graphics.setTooltipForNextFrame(Component.empty().append(tooltip.get(0)).append("\n").append(tooltip.get(1)), mouseX, mouseY);
            }
        }
        
        // Draw dropdown overlay last so it appears above everything
        if (paletteSelector != null) {
            // This is drawn after everything else so the open list covers widgets and slots.
            paletteSelector.renderDropdownOverlay(graphics, mouseX, mouseY);
        }
    }
    
    @Override
    public boolean keyPressed(KeyEvent event) {
        boolean isEnter = event.isConfirmation();
        boolean isEscape = event.isEscape();
        
        // First check if any percentage bar is in text input mode
        for (InteractivePercentageBar bar : percentageBars) {
            // A bar in text input mode receives every key, and the event stops there, ahead of the
            // rename and delete handling.
            if (bar.isInTextInputMode()) {
                if (!isEnter && !isEscape) {
                    // Only pass non-Enter/non-Escape keys to the text field
                    bar.keyPressed(event);
                    return true;
                }
                // For Enter/Escape, let the bar handle it but also consume the event
                bar.keyPressed(event);
                return true;
            }
        }
        if (isRenaming) {
            if (isEnter) {
                finishRename();
                return true;
            } else if (isEscape) {
                cancelRename();
                return true;
            }
            // Let the EditBox handle other keys
            renameBox.keyPressed(event);
            return true;
        }
        if (isDeleting) {
            if (isEscape) {
                cancelDelete();
                return true;
            }
            // Every key is consumed during delete confirmation. Only Escape (cancel) acts, and no
            // key reaches the default handling.
            return true; // Block all other keys during delete confirmation
        }
        if (isConfiguringRotation) {
            if (isEscape) {
                // Escape applies the working rotation config to all selected slots rather than
                // discarding it.
                finishRotationConfig();
                return true;
            }
        }
        if (isEscape && paletteSelector != null && paletteSelector.isOpen()) {
            paletteSelector.close();
            return true;
        }
        return super.keyPressed(event);
    }
    
    @Override
    public boolean charTyped(CharacterEvent event) {
        // First check if any percentage bar is in text input mode
        for (InteractivePercentageBar bar : percentageBars) {
            if (bar.isInTextInputMode()) {
                bar.charTyped(event);
                return true;
            }
        }
        
        if (isRenaming) {
            renameBox.charTyped(event);
            return true;
        }
        return super.charTyped(event);
    }
    
    @Override
    protected void containerTick() {
        super.containerTick();
        
        // Skip updates when dropdown is open to avoid stutter
        if (paletteSelector != null && paletteSelector.isOpen()) {
            return;
        }
        
        // Check if our TrowelData has changed (from sync packets)
        TrowelData latestData = menu.getTrowelData();
        
        // Check for palette-level changes
        boolean dataChanged = false;
        // A change in palette count or active index means a palette was created, deleted or
        // switched. This is how create, delete and the dropdown selection reach this screen.
        if (trowelData.getPalettes().size() != latestData.getPalettes().size()) {
            dataChanged = true;
        }
        if (trowelData.getActivePaletteIndex() != latestData.getActivePaletteIndex()) {
            dataChanged = true;
        }
        
        // Check if current palette changed
        if (currentPalette != null && currentPaletteIndex < latestData.getPalettes().size()) {
            PaletteData latestPalette = latestData.getPalettes().get(currentPaletteIndex);
            
            // Check name changes
            if (!currentPalette.getName().equals(latestPalette.getName())) {
                dataChanged = true;
            }
            
            // Check icon changes
            boolean iconChanged = (currentPalette.getIconBlock() == null && latestPalette.getIconBlock() != null) ||
                                 (currentPalette.getIconBlock() != null && latestPalette.getIconBlock() == null) ||
                                 (currentPalette.getIconBlock() != null && latestPalette.getIconBlock() != null &&
                                  !currentPalette.getIconBlock().equals(latestPalette.getIconBlock()));
            if (iconChanged) {
                dataChanged = true;
            }
            
            // Check block changes
            if (currentPalette.getBlocks().size() != latestPalette.getBlocks().size()) {
                dataChanged = true;
            }
            
            // Check individual block properties
            for (int i = 0; i < latestPalette.getBlocks().size(); i++) {
                // Only blocks present in both lists are compared one by one. A difference in list
                // length was already caught by the size check above.
                if (i >= currentPalette.getBlocks().size()) {
                    continue;
                }
                PaletteData.WeightedBlock currentBlock = currentPalette.getBlocks().get(i);
                PaletteData.WeightedBlock latestBlock = latestPalette.getBlocks().get(i);
                
                // Check slot/weight changes
                if (currentBlock.getSlotPosition() != latestBlock.getSlotPosition() ||
                    Math.abs(currentBlock.getWeight() - latestBlock.getWeight()) > 0.1f) {
                    dataChanged = true;
                    break;
                }
            }
        }
        
        if (dataChanged) {
            // Data has changed from the server - sync our state
            this.trowelData = latestData;
            this.currentPaletteIndex = trowelData.getActivePaletteIndex();
            // The synced active palette replaces the local one. Rename, delete and copycat modes
            // are left, while framed and rotation modes are kept.
            this.currentPalette = trowelData.getActivePalette();
            
            // Exit rename mode if data changed
            if (isRenaming) {
                isRenaming = false;
            }
            
            // Exit delete mode if data changed
            if (isDeleting) {
                isDeleting = false;
            }
            
            // Exit copycat config if data changed (likely palette switched)
            if (isConfiguringCopycat) {
                isConfiguringCopycat = false;
                copycatConfigSlot = -1;
                workingCopycatConfig = null;
            }
            
            // If dropdown is open, only update its icon provider without changing visibility or stored selection
            if (paletteSelector != null && paletteSelector.isOpen()) {
                paletteSelector.setIconProvider(idx -> {
                    if (idx >= 0 && idx < trowelData.getPalettes().size()) {
                        return trowelData.getPalettes().get(idx).getIconBlock();
                    }
                    return null;
                });
            } else {
                // Full UI update when dropdown is not open
                updateUI();
            }
            
            // Refresh the dropdown display to show updated name/icon
            if (paletteSelector != null) {
                paletteSelector.refreshDisplay();
            }
        }
        
        // Check if container contents have changed (to update percentage bars)
        boolean containerChanged = false;
        if (currentPalette != null) {
            // Count how many filled slots we have in the container vs palette
            int containerBlockCount = 0;
            for (int i = 0; i < menu.paletteSlots; i++) {
                ItemStack containerItem = menu.paletteContainer.getItem(i);
                if (!containerItem.isEmpty() && containerItem.getItem() instanceof BlockItem) {
                    containerBlockCount++;
                }
            }
            
            // If container and palette block counts differ, we definitely have changes
            if (containerBlockCount != currentPalette.getBlocks().size()) {
                containerChanged = true;
                trowelData = latestData;
                currentPalette = trowelData.getActivePalette();
            }
            
            // Check whether each slot's contents match the bar visibility
            for (int i = 0; i < menu.paletteSlots; i++) {
                ItemStack containerItem = menu.paletteContainer.getItem(i);
                boolean hasBlock = !containerItem.isEmpty() && containerItem.getItem() instanceof BlockItem;
                // percentageBars holds one bar per palette slot, because initPaletteGrid loops
                // over the same paletteSlots range, so this index stays in bounds.
                boolean barVisible = percentageBars.get(i).visible;
                
                // If container status doesn't match UI visibility, we need to update
                if (hasBlock != barVisible) {
                    containerChanged = true;
                    break;
                }
            }
        }
        
        if (containerChanged || dataChanged) {
            // Refresh our data to get the latest state (only needed when changes occurred)
            this.trowelData = menu.getTrowelData();
            this.currentPalette = trowelData.getActivePalette();
            
            if (paletteSelector != null && paletteSelector.isOpen()) {
                // When dropdown is open, only update the percentage bars without calling expensive updateUI
                for (int i = 0; i < percentageBars.size(); i++) {
                    ItemStack containerItem = menu.paletteContainer.getItem(i);
                    boolean hasBlock = !containerItem.isEmpty() && containerItem.getItem() instanceof BlockItem;
                    
                    if (hasBlock && currentPalette != null) {
                        PaletteData.WeightedBlock paletteBlock = PaletteEditing.blockAtSlot(currentPalette, i);
                        if (paletteBlock != null) {
                            percentageBars.get(i).setVisible(true);
                            percentageBars.get(i).active = true;
                            percentageBars.get(i).setPercentage(Math.round(paletteBlock.getWeight()));
                            percentageBars.get(i).setLocked(paletteBlock.isLocked());
                            lockButtons.get(i).setLocked(!paletteBlock.isEnabled()); // Update lock button state (inverted)
                            lockButtons.get(i).visible = true; // Make lock button visible
                        } else {
                            // Block is in container but not in palette yet
                            percentageBars.get(i).setPercentage(0);
                            percentageBars.get(i).setVisible(false);
                            percentageBars.get(i).active = false;
                            lockButtons.get(i).visible = false;
                        }
                    } else {
                        percentageBars.get(i).setPercentage(0);
                        percentageBars.get(i).setVisible(false);
                        percentageBars.get(i).active = false;
                        lockButtons.get(i).visible = false;
                    }
                }
            } else {
                // Dropdown is closed, safe to update the entire UI and refresh widgets
                updateUI();
            }
            
            // Refresh the dropdown display to ensure it shows current state
            if (paletteSelector != null) {
                paletteSelector.refreshDisplay();
            }
        }
    }
    
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // Check scroll bar first (highest priority UI element)
        if (canScroll && button == 1) { // Right-click
            int scrollBarWidth = 6;
            int scrollBarX = leftPos + imageWidth - scrollBarWidth - 6;
            int scrollBarTop = calculatedGridY;
            int scrollBarHeight = visibleRows * 34;
            
            if (mouseX >= scrollBarX && mouseX < scrollBarX + scrollBarWidth &&
                mouseY >= scrollBarTop && mouseY < scrollBarTop + scrollBarHeight) {
                isScrolling = true;
                return true;
            }
        }
        
        // If dropdown is open, let it handle all clicks first
        if (paletteSelector != null && paletteSelector.isOpen()) {
            // Let the dropdown handle the click
            boolean handled = paletteSelector.mouseClicked(event, isDoubleClick);
            if (!handled) {
                // If click wasn't on dropdown item, close it
                paletteSelector.close();
            }
            // Always return true to prevent click-through
            return true;
        }
        
        // Handle rotation config - right-click on palette slots
        if (button == 1 && !isRenaming && !isDeleting) {
            int unitWidth = 23;
            int totalWidth = unitWidth * 7 + 36;
            int startX = leftPos + (imageWidth - totalWidth) / 2;
            
            for (int row = 0; row < visibleRows; row++) {
                // Hit testing uses on-screen rows, while the slot index uses the scrolled row.
                // With scrollOffset 1, row 0 column 3 is slot 10.
                int actualRow = row + scrollOffset;
                if (actualRow >= menu.paletteRows) break;
                
                for (int col = 0; col < 7; col++) {
                    int slotIndex = actualRow * 7 + col;
                    if (slotIndex >= menu.paletteSlots) break;
                    
                    int slotX = startX + col * (unitWidth + 6);
                    int slotY = calculatedGridY + row * 34;
                    
                    if (mouseX >= slotX && mouseX < slotX + 18 &&
                        mouseY >= slotY && mouseY < slotY + 18) {
                        
                        ItemStack slotItem = menu.paletteContainer.getItem(slotIndex);
                        if (!slotItem.isEmpty() && slotItem.getItem() instanceof BlockItem blockItem) {
                            // Clear focus and open rotation config
                            setFocused(null);
                            openRotationConfig(slotIndex);
                            return true;
                        }
                    }
                }
            }
        }
        
        // Check percentage bars - but only if they're actually over the click point
        for (int i = 0; i < percentageBars.size(); i++) {
            InteractivePercentageBar bar = percentageBars.get(i);
            if (bar.visible) {
                // When in text input mode, the bar needs to handle clicks even outside its bounds
                if (bar.isInTextInputMode()) {
                    if (bar.isMouseOver(mouseX, mouseY)) {
                        return bar.mouseClicked(event, isDoubleClick);
                    }
                    // If not clicking on any bar and in text input mode, return true to prevent click-through
                    // This blocks inventory item pickup
                    return true;
                } else if (bar.active && bar.isMouseOver(mouseX, mouseY)) {
                    return bar.mouseClicked(event, isDoubleClick);
                }
            }
        }
        
        // Check delete dialog buttons (when not in text input mode)
        if (isDeleting) {
            if (confirmDeleteButton != null && confirmDeleteButton.isHoveredOrFocused()) {
                confirmDelete();
                return true;
            }
            if (cancelDeleteButton != null && cancelDeleteButton.isHoveredOrFocused()) {
                cancelDelete();
                return true;
            }
            // Block clicks elsewhere while in delete mode
            return true;
        }
        
        // Check rename UI elements (when not in text input mode)
        if (isRenaming) {
            // Check icon slot first
            int remainingSpace = leftPos + imageWidth - (renameBox.getX() + renameBox.getWidth());
            int iconSlotX = renameBox.getX() + renameBox.getWidth() + (remainingSpace - 18) / 2;
            int iconSlotY = renameBox.getY() + 1;
            if (mouseX >= iconSlotX - 1 && mouseX < iconSlotX + 17 && 
                mouseY >= iconSlotY - 1 && mouseY < iconSlotY + 17) {
                
                // Button 3 on the icon slot clears the chosen icon. Other buttons fall through to
                // the checks below.
                if (button == 3) { // Button 3 - remove icon
                    selectedIconBlock = null;
                    iconContainer.setItem(0, ItemStack.EMPTY);
                    return true;
                }
            }
            
            // Check rename box first so it requires focus before other things can be clicked
            if (renameBox != null && renameBox.isMouseOver(mouseX, mouseY)) {
                // First call the EditBox's mouseClicked to handle focus and cursor
                renameBox.mouseClicked(event, isDoubleClick);
                return true; // Always return true to prevent click-through
            }
            
            // Check other UI elements
            if (confirmRenameButton != null && confirmRenameButton.isHoveredOrFocused()) {
                finishRename();
                return true;
            }
            if (cancelRenameButton != null && cancelRenameButton.isHoveredOrFocused()) {
                cancelRename();
                return true;
            }
            
            // Check if clicking on palette slot to set icon
            int unitWidth = 23;
            int totalWidth = unitWidth * 7 + 36;
            int paletteStartX = leftPos + (imageWidth - totalWidth) / 2;
            
            for (int row = 0; row < visibleRows; row++) {
                int actualRow = row + scrollOffset;
                if (actualRow >= menu.paletteRows) break;
                
                for (int col = 0; col < 7; col++) {
                    int slotIndex = actualRow * 7 + col;
                    if (slotIndex >= menu.paletteSlots) break;
                    
                    int checkSlotX = paletteStartX + col * (unitWidth + 6);
                    int checkSlotY = calculatedGridY + row * 34;
                    
                    // Only check slot area, not the percentage bar
                    if (mouseX >= checkSlotX && mouseX < checkSlotX + 18 &&
                        mouseY >= checkSlotY && mouseY < checkSlotY + 18) {
                        
                        ItemStack slotItem = menu.paletteContainer.getItem(slotIndex);
                        if (!slotItem.isEmpty() && slotItem.getItem() instanceof BlockItem blockItem) {
                            // The icon is the block's default state, whatever state data the stack
                            // carries.
                            selectedIconBlock = blockItem.getBlock().defaultBlockState();
                            iconContainer.setItem(0, new ItemStack(blockItem));
                            return true;
                        }
                    }
                }
            }
            
            // Also allow setting from main inventory when renaming
            for (int i = 0; i < menu.slots.size(); i++) {
                Slot slot = menu.slots.get(i);
                // Slot x and y are relative to the GUI origin. isHovering adds leftPos and topPos
                // before testing the 16 px square.
                if (slot.container instanceof Inventory && isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) {
                    ItemStack stack = slot.getItem();
                    if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                        selectedIconBlock = blockItem.getBlock().defaultBlockState();
                        iconContainer.setItem(0, new ItemStack(blockItem));
                        return true;
                    }
                }
            }
        }
        
        if (paletteSelector != null && paletteSelector.isOpen()) {
            return false;
        }
        
        // If nothing else handled the click, call super
        return super.mouseClicked(event, isDoubleClick);
    }
    
    @Override
    protected void slotClicked(Slot slot, int slotId, int mouseButton, ContainerInput type) {
        // Handle ghost slots specially
        if (slot instanceof GhostSlot) {
            // Let vanilla handle the click
            super.slotClicked(slot, slotId, mouseButton, type);
            // For now, we'll let normal container sync handle palette updates
            return;
        }
        // Don't block - let vanilla handle it naturally
        super.slotClicked(slot, slotId, mouseButton, type);
        
        // Update percentage bar visibility and state if this was a container slot click
        if (slotId >= 0 && slotId < menu.paletteSlots) {
            // Refresh our palette reference from the menu's trowel data
            trowelData = menu.getTrowelData();
            currentPalette = trowelData.getActivePalette();
            updateUI();
        }
    }
    
    
    @Override
    public void onClose() {
        super.onClose();
    }
    
    private void calculateVisibleRows() {
        // Start with up to 4 rows and reduce if needed
        visibleRows = Math.min(4, menu.paletteRows);
        // The limit comes from the scaled GUI height, so it changes with the GUI scale.
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();
        
        // Ensure minimum of 2 rows for visual consistency
        while (visibleRows > 2) {
            // Fixed layout heights (palette top area, controls and spacing, inventory)
            int fixedHeight = 98 + PaletteLayoutConstants.getInventoryOffset(visibleRows) + INVENTORY_TEX_HEIGHT;
            int paletteHeight = visibleRows * 34;
            // Example with an inventory offset of 0: 4 rows need 98 + 100 + 136 + 40 = 374 px. A
            // 360 px scaled window therefore drops to 3 rows, which need 340 px.
            int totalHeight = fixedHeight + paletteHeight + 40; // Some padding
            
            if (totalHeight <= screenHeight) {
                break;
            }
            visibleRows--;
        }
        
    }
    
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Check if mouse is over any percentage bar that's in text input mode or being dragged
        for (int i = 0; i < percentageBars.size(); i++) {
            InteractivePercentageBar bar = percentageBars.get(i);
            int row = i / 7;
            // Only check visible bars
            if (row >= scrollOffset && row < scrollOffset + visibleRows) {
                // The bars already sit at their scrolled screen positions (applyScrollToWidgets).
                if (bar.visible && bar.active && bar.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
                    return true;
                }
            }
        }
        
        // Check if dropdown is open and handle scrolling
        if (paletteSelector != null && paletteSelector.isOpen()) {
            return paletteSelector.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        
        // Handle palette scrolling
        if (canScroll && isMouseInPaletteArea(mouseX, mouseY)) {
            double delta = scrollY;
            
            // The result is truncated toward zero after clamping. From offset 2, a delta of 0.5
            // gives 1, while -0.5 gives 2.5 and stays at 2.
            scrollOffset = (int)Math.max(0, Math.min(maxScrollOffset, scrollOffset - delta));
            menu.updateScrollOffset(scrollOffset);
            applyScrollToWidgets();
            return true;
        }
        
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
    
    private boolean isMouseInPaletteArea(double mouseX, double mouseY) {
        // Check if mouse is within the palette grid area
        int paletteTop = calculatedGridY;
        int paletteBottom = calculatedGridY + visibleRows * 34;
        
        return mouseX >= leftPos && mouseX < leftPos + imageWidth &&
               mouseY >= paletteTop && mouseY < paletteBottom;
    }
    
    private void drawScrollBar(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int scrollBarWidth = 6;
        int scrollBarX = leftPos + imageWidth - scrollBarWidth - 6; // 6 pixels from right edge of GUI
        int scrollBarTop = calculatedGridY + 1; // 1 pixel lower for visual alignment
        int scrollBarHeight = visibleRows * 34 - 2; // 2 pixels shorter (1 top + 1 bottom)
        
        // Track colors
        int borderColor = 0xFF373737;
        int trackColor = 0xFF1E1E1E;
        
        // Draw scroll bar background (style guide track) with thin border
        graphics.fill(scrollBarX - 1, scrollBarTop - 1, scrollBarX + scrollBarWidth + 1, scrollBarTop + scrollBarHeight + 1, borderColor); // Border
        graphics.fill(scrollBarX, scrollBarTop, scrollBarX + scrollBarWidth, scrollBarTop + scrollBarHeight, trackColor); // Background
        
        // Calculate thumb size and position
        float scrollPercentage = maxScrollOffset > 0 ? (float) scrollOffset / maxScrollOffset : 0;
        // Thumb height follows the visible share of rows, with a 16 px minimum. 4 of 8 rows on a
        // 134 px track gives 67 px.
        int thumbHeight = Math.max(16, 
            (int)((float)visibleRows / menu.paletteRows * scrollBarHeight));
        // Offset 0 puts the thumb at the top, and an offset equal to maxScrollOffset puts it at
        // the bottom.
        int thumbY = scrollBarTop + (int)((scrollBarHeight - thumbHeight) * scrollPercentage);
        
        // Check if mouse is over scroll bar or if we're scrolling
        boolean isHovering = mouseX >= scrollBarX && mouseX < scrollBarX + scrollBarWidth &&
                           mouseY >= thumbY && mouseY < thumbY + thumbHeight;
        boolean showActive = isHovering || isScrolling;
        
        // Draw scroll bar thumb with 3D effect (style guide)
        // Pattern: button, highlight (top/left), shadow (bottom/right)
        
        // Base color for the thumb (light gray when active, medium gray when inactive)
        int buttonColor = showActive ? 0xFFC6C6C6 : 0xFF8B8B8B;
        
        // Fill the main thumb area
        graphics.fill(scrollBarX, thumbY, scrollBarX + scrollBarWidth, thumbY + thumbHeight, buttonColor);
        
        // Top and left highlight (white when active, light gray when inactive)
        int highlightColor = showActive ? 0xFFFFFFFF : 0xFFC6C6C6;
        graphics.fill(scrollBarX, thumbY, scrollBarX + scrollBarWidth, thumbY + 1, highlightColor); // Top
        graphics.fill(scrollBarX, thumbY, scrollBarX + 1, thumbY + thumbHeight, highlightColor); // Left
        
        // Bottom and right shadow (medium gray when active, dark gray when inactive)
        int shadowColor = showActive ? 0xFF8B8B8B : 0xFF555555;
        graphics.fill(scrollBarX, thumbY + thumbHeight - 1, scrollBarX + scrollBarWidth, thumbY + thumbHeight, shadowColor); // Bottom
        graphics.fill(scrollBarX + scrollBarWidth - 1, thumbY, scrollBarX + scrollBarWidth, thumbY + thumbHeight, shadowColor); // Right
    }
    
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        double mouseY = event.y();
        // Let dropdown handle drag first if open
        if (paletteSelector != null && paletteSelector.isOpen()) {
            if (paletteSelector.mouseDragged(event, dragX, dragY)) {
                return true;
            }
        }
        
        // Handle scroll bar dragging
        if (isScrolling && canScroll) {
            int scrollBarTop = calculatedGridY;
            int scrollBarHeight = visibleRows * 34;
            // The drag math uses the full track height and a 20 px minimum thumb. The track is at
            // least 68 px (2 rows) and fewer rows are visible than exist, so scrollRange stays
            // positive.
            int thumbHeight = Math.max(20, (int)((float)visibleRows / menu.paletteRows * scrollBarHeight));
            
            // Calculate scroll percentage based on mouse position
            double scrollRange = scrollBarHeight - thumbHeight;
            // The thumb centre follows the cursor. The position is clamped to 0..1 and truncated,
            // so with maxScrollOffset 4 a position of 0.6 gives offset 2.
            double mousePosInBar = mouseY - scrollBarTop - (thumbHeight / 2.0);
            double scrollPercentage = mousePosInBar / scrollRange;
            
            // Clamp to valid range
            scrollPercentage = Math.max(0, Math.min(1.0, scrollPercentage));
            
            scrollOffset = (int)(scrollPercentage * maxScrollOffset);
            menu.updateScrollOffset(scrollOffset);
            applyScrollToWidgets();
            return true;
        }
        
        return super.mouseDragged(event, dragX, dragY);
    }
    
    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        int button = event.button();
        // Let dropdown handle mouse release first
        if (paletteSelector != null) {
            paletteSelector.mouseReleased(event);
        }
        
        // Stop scroll bar dragging
        if (button == 1) { // Right-click
            // Any release of button 1 ends a scroll bar drag, wherever the cursor is.
            isScrolling = false;
        }
        
        return super.mouseReleased(event);
    }
    
    /**
     * Runs before every frame from extractRenderState, and also after init and scrolling, so the
     * visibility set here wins over what updateUI set. A bar is shown only when its slot holds a
     * BlockItem and the palette has a block at that slot. Menu slot i is assumed to be the ghost
     * slot for palette slot i, and a slot with a negative y is treated as scrolled out of view.
     */
    private void applyScrollToWidgets() {
        // Update positions of percentage bars and lock buttons based on scroll offset
        for (int i = 0; i < percentageBars.size() && i < lockButtons.size() && i < menu.slots.size(); i++) {
            Slot slot = menu.slots.get(i);
            
            if (slot instanceof GhostSlot) {
                InteractivePercentageBar bar = percentageBars.get(i);
                VerticalLockToggle lock = lockButtons.get(i);
                
                if (slot.y < 0) {
                    // Hidden slots (when scrolled out of view)
                    bar.visible = false;
                    lock.visible = false;
                } else {
                    // Update positions for visible slots
                    int screenX = leftPos + slot.x;
                    int screenY = topPos + slot.y;
                    
                    // The bar sits one pixel left of the slot and 18 px below its top, and the
                    // lock sits at the slot's right edge minus one. Example: a slot at relative
                    // (16, 55) with leftPos 100 and topPos 20 puts the bar at (115, 93) and the
                    // lock at (133, 75).
                    bar.setX(screenX - 1);
                    bar.setY(screenY + 18 + 2 - 1 - 1);
                    
                    lock.setX(screenX + 18 - 1);
                    lock.setY(screenY + 0);
                    
                    // Update visibility based on whether there's an item
                    ItemStack containerItem = menu.paletteContainer.getItem(i);
                    boolean hasBlock = !containerItem.isEmpty() && containerItem.getItem() instanceof BlockItem;
                    
                    if (hasBlock && currentPalette != null) {
                        PaletteData.WeightedBlock paletteBlock = PaletteEditing.blockAtSlot(currentPalette, i);
                        if (paletteBlock != null) {
                            bar.visible = true;
                            lock.visible = true;
                        } else {
                            bar.visible = false;
                            lock.visible = false;
                        }
                    } else {
                        bar.visible = false;
                        lock.visible = false;
                    }
                }
            }
        }
    }
    
    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind this screen in single player.
        return false;
    }
    
    // ========== GETTER METHODS ==========
    
    /**
     * Get the left position (top-left X coordinate) of the GUI.
     */
    public int getLeftPos() {
        return leftPos;
    }
    
    /**
     * Get the top position (top-left Y coordinate) of the GUI.
     */
    public int getTopPos() {
        return topPos;
    }
    
    /**
     * Get the GUI width.
     */
    public int getImageWidth() {
        return imageWidth;
    }
    
    /**
     * Get the GUI height.
     */
    public int getImageHeight() {
        return imageHeight;
    }
    
    /**
     * Get the current scroll offset (number of rows scrolled).
     */
    public int getScrollOffset() {
        return scrollOffset;
    }
    
    /**
     * Get the number of visible rows.
     */
    public int getVisibleRows() {
        return visibleRows;
    }
    
    /**
     * Get the calculated Y position of the palette grid.
     */
    public int getCalculatedGridY() {
        return calculatedGridY;
    }
    
    /**
     * Helper method to hide all framed config buttons.
     */
    private void hideFramedConfigButtons() {
        if (framedRotationButton != null) framedRotationButton.visible = false;
        if (configDoneButton != null) configDoneButton.visible = false;
    }
    
    /**
     * Finish framed block configuration and return to normal mode.
     */
    private void finishFramedConfig() {
        isConfiguringFramed = false;
        framedConfigSlot = -1;
        workingFramedConfig = null;
        
        // Hide button
        hideFramedConfigButtons();
        
        // Return to normal palette UI
        updateUI();
    }
    
    /**
     * Get whether the GUI is in rename mode.
     */
    public boolean isRenaming() {
        return isRenaming;
    }
    
    /**
     * Get whether the GUI is in copycat configuration mode.
     */
    public boolean isConfiguringCopycat() {
        return isConfiguringCopycat;
    }

    public boolean isConfiguringFramed() {
        return isConfiguringFramed;
    }

    public CopycatBlockConfig getWorkingCopycatConfig() {
        return (CopycatBlockConfig) workingCopycatConfig;
    }

    public FramedBlockConfig getWorkingFramedConfig() {
        return (FramedBlockConfig) workingFramedConfig;
    }

    /**
     * Shows the copycat option buttons only while a copycat entry is being configured.
     */
    public void updateCopycatConfigButtons() {
        for (Button button : new Button[] {copycatLitButton, copycatAxisButton, copycatRotationButton}) {
            if (button != null) button.visible = isConfiguringCopycat;
        }
    }
    
    /**
     * Get the rename edit box.
     */
    public EditBox getRenameBox() {
        return renameBox;
    }
    
    /**
     * Set the selected icon block for palette renaming.
     */
    public void setSelectedIconBlock(BlockState blockState) {
        this.selectedIconBlock = blockState;
    }
    
    /**
     * Get the icon container (for item rendering).
     */
    public SimpleContainer getIconContainer() {
        return iconContainer;
    }
    
    /**
     * Get the dropdown Y position.
     */
    public int getDropdownY() {
        return dropdownY;
    }
    
    // ==================== Unified Block Rotation Config ====================
    
    /**
     * Open the unified rotation/state configuration UI for a palette slot.
     * Uses PaletteEditing.blockAtSlot + BlockRotationConfig.
     */
    private void openRotationConfig(int slot) {
        openRotationConfig(slot, false);
    }
    
    private void openRotationConfig(int slot, boolean addToSelection) {
        if (isRenaming || isDeleting) return;
        
        // Get the palette block at this slot
        PaletteData.WeightedBlock paletteBlock = null;
        if (currentPalette != null) {
            paletteBlock = PaletteEditing.blockAtSlot(currentPalette, slot);
        }
        
        if (paletteBlock == null) {
            // No palette block at this slot - can't configure
            return;
        }
        
        // If adding to selection
        if (addToSelection && isConfiguringRotation && !rotationConfigSlots.isEmpty()) {
            // Toggle slot in selection
            if (rotationConfigSlots.contains(slot)) {
                rotationConfigSlots.remove(slot);
                // If we removed the last one, cancel config
                if (rotationConfigSlots.isEmpty()) {
                    cancelRotationConfig();
                    return;
                }
            } else {
                rotationConfigSlots.add(slot);
            }
            
            // Update property buttons for new selection
            updateRotationPropertyButtonsForSelection();
            
            // Recalculate positions since the property section may have changed
            updateRotationButtonPositions();
            
            updateUI();
            return;
        }
        
        // If changing selection, save the config to the old selection first
        if (isConfiguringRotation && !rotationConfigSlots.isEmpty() && workingRotationConfig != null) {
            for (int selectedSlot : rotationConfigSlots) {
                onRotationConfigChanged(selectedSlot, workingRotationConfig);
            }
        }
        
        // Start configuration
        isConfiguringRotation = true;
        rotationConfigSlots.clear();
        rotationConfigSlots.add(slot);
        
        // Close dropdown if open
        if (paletteSelector != null && paletteSelector.isOpen()) {
            paletteSelector.close();
        }
        
        // Clone existing config or create new
        if (paletteBlock.getRotationConfig() != null) {
            // Edits go to a separate BlockRotationConfig. The block keeps its own config until
            // onRotationConfigChanged replaces it.
            workingRotationConfig = new BlockRotationConfig(paletteBlock.getRotationConfig());
        } else {
            workingRotationConfig = new BlockRotationConfig();
        }
        
        // Update button states to reflect current config
        updateRotationDirectionButtonStates();
        
        // Use helper to determine visible property buttons (consistent with multi-select)
        updateRotationPropertyButtonsForSelection();
        updateRotationPropertyButtonStates();
        
        // Update stair link button state
        if (rotationStairLinkButton != null) {
            rotationStairLinkButton.setToggled(workingRotationConfig.isStairLink());
        }
        
        // Update button positions for the current property layout
        updateRotationButtonPositions();
        
        updateUI();
    }
    
    /**
     * Cancel rotation configuration.
     */
    private void cancelRotationConfig() {
        isConfiguringRotation = false;
        rotationConfigSlots.clear();
        workingRotationConfig = null;
        rotationBlockHasProperties = false;
        
        // Hide property buttons
        hideRotationPropertyButtons();
        
        updateUI();
    }
    
    /**
     * Update the visibility and state of property toggle buttons based on block type.
     */
    private void updateRotationPropertyButtons(Block block) {
        applyRotationPropertyVisibility(PaletteEditing.properties(block));
    }

    // Apply property button visibility for the given block properties.
    private void applyRotationPropertyVisibility(PaletteEditing.Properties props) {
        boolean isStair = props.stairs();
        boolean isSlab = props.slabs();
        boolean isOpenable = props.openable();

        // Any of the three property types puts the action buttons on the global settings row.
        // Property buttons appear only while configuring.
        rotationBlockHasProperties = isStair || isSlab || isOpenable;

        if (rotationStairAutoButton != null) rotationStairAutoButton.visible = isConfiguringRotation && isStair;
        if (rotationStairTopButton != null) rotationStairTopButton.visible = isConfiguringRotation && isStair;
        if (rotationStairBottomButton != null) rotationStairBottomButton.visible = isConfiguringRotation && isStair;

        if (rotationSlabAutoButton != null) rotationSlabAutoButton.visible = isConfiguringRotation && isSlab;
        if (rotationSlabTopButton != null) rotationSlabTopButton.visible = isConfiguringRotation && isSlab;
        if (rotationSlabBottomButton != null) rotationSlabBottomButton.visible = isConfiguringRotation && isSlab;

        if (rotationOpenAutoButton != null) rotationOpenAutoButton.visible = isConfiguringRotation && isOpenable;
        if (rotationOpenOpenButton != null) rotationOpenOpenButton.visible = isConfiguringRotation && isOpenable;
        if (rotationOpenClosedButton != null) rotationOpenClosedButton.visible = isConfiguringRotation && isOpenable;

        if (rotationStairLinkButton != null) rotationStairLinkButton.visible = isConfiguringRotation && isStair;

        if (workingRotationConfig != null) {
            updateRotationPropertyButtonStates();
        }
    }

    // Aggregate property visibility for all selected slots in multi-selection mode.
    private void updateRotationPropertyButtonsForSelection() {
        if (rotationConfigSlots.isEmpty() || currentPalette == null) {
            rotationBlockHasProperties = false;
            hideRotationPropertyButtons();
            return;
        }
        // With several slots selected, only the properties they all share are offered.
        applyRotationPropertyVisibility(PaletteEditing.commonProperties(currentPalette, rotationConfigSlots));
    }
    
    /**
     * Finish rotation configuration and save to all selected slots.
     */
    private void finishRotationConfig() {
        // With no working config or no selected slots, nothing is saved and the mode is simply
        // cancelled.
        if (workingRotationConfig != null && !rotationConfigSlots.isEmpty()) {
            // Save to all selected slots
            for (int slot : rotationConfigSlots) {
                onRotationConfigChanged(slot, workingRotationConfig);
            }
            isConfiguringRotation = false;
            rotationConfigSlots.clear();
            workingRotationConfig = null;
            rotationBlockHasProperties = false;
            
            // Hide property buttons
            hideRotationPropertyButtons();
            
            updateUI();
        } else {
            cancelRotationConfig();
        }
    }
    
    /**
     * Hide all rotation property buttons.
     */
    private void hideRotationPropertyButtons() {
        // Direction buttons (3x2 grid)
        if (rotationNorthButton != null) rotationNorthButton.visible = false;
        if (rotationSouthButton != null) rotationSouthButton.visible = false;
        if (rotationEastButton != null) rotationEastButton.visible = false;
        if (rotationWestButton != null) rotationWestButton.visible = false;
        if (rotationUpButton != null) rotationUpButton.visible = false;
        if (rotationDownButton != null) rotationDownButton.visible = false;
        
        // Action buttons
        if (rotationConfirmButton != null) rotationConfirmButton.visible = false;
        if (rotationResetButton != null) rotationResetButton.visible = false;
        
        // Property toggle buttons
        if (rotationStairAutoButton != null) rotationStairAutoButton.visible = false;
        if (rotationStairTopButton != null) rotationStairTopButton.visible = false;
        if (rotationStairBottomButton != null) rotationStairBottomButton.visible = false;
        if (rotationSlabAutoButton != null) rotationSlabAutoButton.visible = false;
        if (rotationSlabTopButton != null) rotationSlabTopButton.visible = false;
        if (rotationSlabBottomButton != null) rotationSlabBottomButton.visible = false;
        if (rotationOpenAutoButton != null) rotationOpenAutoButton.visible = false;
        if (rotationOpenOpenButton != null) rotationOpenOpenButton.visible = false;
        if (rotationOpenClosedButton != null) rotationOpenClosedButton.visible = false;
        if (rotationStairLinkButton != null) rotationStairLinkButton.visible = false;
    }
    
    
    /**
     * Handle rotation config change - update the palette block and send to server.
     */
    private void onRotationConfigChanged(int slot, BlockRotationConfig config) {
        if (currentPalette == null) return;
        
        // Find the palette block at this slot
        PaletteData.WeightedBlock paletteBlock = null;
        paletteBlock = PaletteEditing.blockAtSlot(currentPalette, slot);
        
        if (paletteBlock != null) {
            // Every selected slot receives the same config object. savePalette sends the whole
            // palette, and the packet below also sends this slot's config on its own.
            paletteBlock.setRotationConfig(config);
            savePalette();
            
            // Send packet to server
            CompoundTag updateTag = new CompoundTag();
            updateTag.putInt("slot", slot);
            CompoundTag configTag = new CompoundTag();
            config.save(configTag);
            updateTag.put("config", configTag);
            PacketSender.sendTrowelPacket(
                TrowelPacket.Action.UPDATE_BLOCK_ROTATION_CONFIG,
                currentPaletteIndex,
                updateTag
            );
        }
    }
    
    /**
     * Get whether the GUI is in rotation configuration mode.
     */
    public boolean isConfiguringRotation() {
        return isConfiguringRotation;
    }
}
