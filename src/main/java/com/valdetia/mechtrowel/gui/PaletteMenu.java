package com.valdetia.mechtrowel.gui;

import com.valdetia.mechtrowel.config.ConfigHelper;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.gui.widget.GhostSlot;
import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.valdetia.mechtrowel.network.TrowelPacketTarget;
import com.valdetia.mechtrowel.registry.ModRegistry;
import com.valdetia.mechtrowel.util.PaletteBalancer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Editor for the trowel's active palette. Menu slots 0 to paletteSlots-1 are palette ghost slots
 * and the 36 player inventory slots follow them. The palette container only ever holds count-1
 * copies, so no real items move through it.
 */
public class PaletteMenu extends AbstractContainerMenu {

    public final int paletteSlots;
    public final int paletteRows;
    private int visibleRows = 4;
    private final int trowelSlot;
    private final ItemStack boundTrowel;
    private final Inventory playerInventory;
    private TrowelData trowelData;
    private CompoundTag lastKnownNBT;
    public final SimpleContainer paletteContainer;
    protected Player player;

    public static final int PALETTE_COLUMNS = 7;

    // Flag to indicate when we're still initializing slots
    private boolean isInitializing = false;

    /**
     * Custom data key that marks barrier placeholders made by ghostItemFor. A barrier without this
     * key is not a placeholder and is handled like any other block item.
     */
    private static final String MISSING_ENTRY_TAG = "mechtrowel_missing_entry";

    // Constructor that locates the trowel stack in the player's inventory
    public PaletteMenu(int windowId, Inventory playerInventory, ItemStack trowelStack) {
        super(ModRegistry.PALETTE_MENU.get(), windowId);
        this.playerInventory = playerInventory;
        this.trowelSlot = TrowelPacketTarget.findSlot(playerInventory, trowelStack);
        // stillValid on the server compares this exact instance. Replacing the stack in the slot,
        // even with an equal copy, closes the menu.
        this.boundTrowel = trowelStack;

        this.trowelData = TrowelData.getOrCreate(this.getTrowelStack());
        // Snapshot that getTrowelData compares against, so it can tell when the trowel's custom
        // data has changed.
        this.lastKnownNBT = getTrowelStack().getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().copy();

        int maxPalettes = ConfigHelper.getMaxPalettes();
        // With maxPalettes 10, this gives (10 + 6) / 7 = 2 rows and 14 slots. Slots past
        // maxPalettes still exist and accept ghosts.
        this.paletteRows = (maxPalettes + PALETTE_COLUMNS - 1) / PALETTE_COLUMNS; // Ceiling division
        this.paletteSlots = paletteRows * PALETTE_COLUMNS;

        // Container edits made while isInitializing is true skip slotsChanged, so filling the
        // container from saved data never rebuilds or re-saves the palette from half-filled slots.
        this.paletteContainer = new SimpleContainer(paletteSlots) {
            @Override
            public void setChanged() {
                super.setChanged();
                if (!isInitializing) {
                    slotsChanged(this);
                }
            }
        };

        // Must be set before initializePaletteContainer, which reads player.level().
        this.player = playerInventory.player;

        // Set initializing flag while we add slots and populate data
        this.isInitializing = true;

        // Initialize container from TrowelData active palette FIRST (before adding slots)
        initializePaletteContainer();

        // Now add slots after data is populated
        addScrolledPaletteSlots(0); // Start with no scroll
        addPlayerInventory(playerInventory);

        // Clear initializing flag
        this.isInitializing = false;
    }

    // Main constructor
    public PaletteMenu(int windowId, Inventory playerInventory, int trowelSlot) {
        super(ModRegistry.PALETTE_MENU.get(), windowId);
        this.playerInventory = playerInventory;
        this.trowelSlot = trowelSlot;
        this.boundTrowel = playerInventory.getItem(trowelSlot);

        this.trowelData = TrowelData.getOrCreate(this.getTrowelStack());
        this.lastKnownNBT = getTrowelStack().getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().copy();

        int maxPalettes = ConfigHelper.getMaxPalettes();
        this.paletteRows = (maxPalettes + PALETTE_COLUMNS - 1) / PALETTE_COLUMNS; // Ceiling division
        this.paletteSlots = paletteRows * PALETTE_COLUMNS;

        this.paletteContainer = new SimpleContainer(paletteSlots) {
            @Override
            public void setChanged() {
                super.setChanged();
                if (!isInitializing) {
                    slotsChanged(this);
                }
            }
        };

        this.player = playerInventory.player;

        // Set initializing flag while we add slots and populate data
        this.isInitializing = true;

        // Initialize container from TrowelData active palette FIRST (before adding slots)
        initializePaletteContainer();

        // Now add slots after data is populated
        addScrolledPaletteSlots(0); // Start with no scroll
        addPlayerInventory(playerInventory);

        // Clear initializing flag
        this.isInitializing = false;
    }

    // Initialize the palette container with items from active palette
    private void initializePaletteContainer() {
        PaletteData activePalette = trowelData.getActivePalette();
        if (activePalette != null) {
            List<PaletteData.WeightedBlock> blocks = activePalette.getBlocks();

            // Use a Set to track which blocks have been assigned
            HashSet<PaletteData.WeightedBlock> assignedBlocks = new HashSet<>();

            // Phase 1: Place blocks that already have slot positions (persistence)
            for (PaletteData.WeightedBlock block : blocks) {
                int currentPos = block.getSlotPosition();
                // Check if slot position is valid and empty
                if (currentPos >= 0 && currentPos < paletteSlots) {
                    if (paletteContainer.getItem(currentPos).isEmpty()) {
                        ItemStack ghostStack = ghostItemFor(block);
                        paletteContainer.setItem(currentPos, ghostStack);
                        assignedBlocks.add(block); // Mark as assigned
                    }
                }
            }

            // Phase 2: Place blocks without valid/assigned slot positions using sequential filling
            int nextFreeSlot = 0;
            for (PaletteData.WeightedBlock block : blocks) {
                if (!assignedBlocks.contains(block)) {
                    // Find next free slot
                    while (nextFreeSlot < paletteSlots && !paletteContainer.getItem(nextFreeSlot).isEmpty()) {
                        nextFreeSlot++;
                    }

                    // If we found a free slot, place the block
                    if (nextFreeSlot < paletteSlots) {
                        ItemStack ghostStack = ghostItemFor(block);
                        paletteContainer.setItem(nextFreeSlot, ghostStack);
                        block.setSlotPosition(nextFreeSlot);
                        nextFreeSlot++;
                    }
                }
            }

            // Only the server writes the new slot positions back to the stack.
            if (!player.level().isClientSide()) {
                trowelData.save(getTrowelStack());
            }
        }
    }

    /**
     * Inventory indices 9-35 are the main grid and 0-8 the hotbar, added in that order after the
     * palette slots. The hotbar sits 76 px down: 18 + 3 rows of 18 = 72, plus a 4 px gap.
     */
    private void addPlayerInventory(Inventory playerInventory) {
        // Calculate vertical position using the unified layout constants
        int startY = PaletteLayoutConstants.calculateInventoryY(0, visibleRows);

        // Player inventory slots
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9,
                        35 + col * 18, startY + 18 + row * 18));
            }
        }

        // Player hotbar
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 35 + col * 18, startY + 76));
        }
    }


    /**
     * Rebuilds the palette's block list from the container, in slot order, on the server only.
     * Entries are matched by Block, not by full state. A block moved to another slot keeps its
     * existing entry; only a Block with no unused entry gets a new one. Stacks that are not block
     * items are dropped, and so is any entry whose ghost was cleared.
     */
    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container); // Call super like in other menus

        if (container == paletteContainer && player != null && !player.level().isClientSide() && !isInitializing) {
            // Only process changes on the server side and if we're not initializing
            if (!stillValid(player)) return; // Validate player still has trowel

            // Ensure we have the current trowel data
            trowelData = TrowelData.getOrCreate(getTrowelStack());
            PaletteData activePalette = trowelData.getActivePalette();

            if (activePalette != null) {
                HashMap<Block, List<PaletteData.WeightedBlock>> oldBlocksByBlock = new HashMap<>();
                for (PaletteData.WeightedBlock block : activePalette.getBlocks()) {
                    oldBlocksByBlock.computeIfAbsent(block.getState().getBlock(), k -> new ArrayList<>()).add(block);
                }

                HashSet<PaletteData.WeightedBlock> usedBlocks = new HashSet<>();
                List<PaletteData.WeightedBlock> newBlocksList = new ArrayList<>();

                // First pass: try to match blocks by block type and slot position
                for (int i = 0; i < paletteSlots; i++) {
                    ItemStack stack = paletteContainer.getItem(i);
                    // A placeholder keeps only the unavailable entry stored at this same index. If
                    // none matches, the slot adds nothing.
                    if (isMissingEntryPlaceholder(stack)) {
                        for (PaletteData.WeightedBlock block : activePalette.getBlocks()) {
                            if (!block.isAvailable() && block.getSlotPosition() == i && !usedBlocks.contains(block)) {
                                newBlocksList.add(block);
                                usedBlocks.add(block);
                                break;
                            }
                        }
                        continue;
                    }
                    if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                        // Only the default state is stored, so any state carried by the item is
                        // not kept.
                        BlockState state = blockItem.getBlock().defaultBlockState();
                        PaletteData.WeightedBlock bestMatch = null;

                        List<PaletteData.WeightedBlock> candidates = oldBlocksByBlock.get(state.getBlock());
                        if (candidates != null) {
                            // Try to find match by slot position first
                            for (PaletteData.WeightedBlock block : candidates) {
                                if (block.getSlotPosition() == i && !usedBlocks.contains(block)) {
                                    bestMatch = block;
                                    break;
                                }
                            }
                            // If no slot match, just take any available block of same type
                            if (bestMatch == null) {
                                for (PaletteData.WeightedBlock block : candidates) {
                                    if (!usedBlocks.contains(block)) {
                                        bestMatch = block;
                                        break;
                                    }
                                }
                            }
                        }

                        if (bestMatch != null) {
                            bestMatch.setSlotPosition(i); // Update position
                            newBlocksList.add(bestMatch);
                            usedBlocks.add(bestMatch);
                        } else {
                            // New block
                            PaletteData.WeightedBlock newBlock = new PaletteData.WeightedBlock(state, 1.0f, false, i);
                            newBlocksList.add(newBlock);
                        }
                    }

                }

                // Preserve unavailable modded/custom blocks which are represented by barrier placeholders in the GUI.
                for (PaletteData.WeightedBlock block : activePalette.getBlocks()) {
                    int slotPosition = block.getSlotPosition();
                    // Unavailable entries with no slot on screen are kept so they are never lost.
                    // One whose in-range placeholder was cleared is dropped.
                    if (!block.isAvailable() && !usedBlocks.contains(block) && (slotPosition < 0 || slotPosition >= paletteSlots)) {
                        newBlocksList.add(block);
                    }
                }

                // The palette's own list is changed in place rather than replaced.
                activePalette.getBlocks().clear();
                activePalette.getBlocks().addAll(newBlocksList);

                // Redistribute percentages after block changes
                if (!activePalette.isEmpty()) {
                    PaletteBalancer.redistributeAfterBlockChange(activePalette);
                }

                trowelData.save(getTrowelStack());

                // Force sync all slots immediately
                if (player instanceof ServerPlayer serverPlayer) {
                    serverPlayer.getInventory().setChanged();

                    // Force immediate sync of the trowel item itself
                    int trowelSlot = serverPlayer.getInventory().findSlotMatchingItem(getTrowelStack());
                    if (trowelSlot >= 0) {
                        // Convert player inventory slot to container slot
                        int containerSlot = trowelSlot < 9 ? trowelSlot + 36 : trowelSlot;
                        if (containerSlot < serverPlayer.inventoryMenu.slots.size()) {
                            serverPlayer.inventoryMenu.getSlot(containerSlot).setChanged();
                        }
                    }

                    // Also sync the inventory menu and the open menu
                    serverPlayer.inventoryMenu.broadcastFullState();
                    broadcastChanges();
                    serverPlayer.containerMenu.sendAllDataToRemote();
                }
            }
        }
    }

    /**
     * Shift-click never moves real items. From the inventory, a count-1 copy of a block item goes
     * into the first empty palette slot and the player's stack is left untouched. From the
     * palette, the ghost is cleared. A full palette or a non-block item does nothing. Returning
     * EMPTY always ends vanilla's repeat loop.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        Slot slot = this.slots.get(slotIndex);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stackInSlot = slot.getItem();
        ItemStack originalStack = stackInSlot.copy();
        if (slotIndex >= paletteSlots) {
            // From player inventory to palette (block items only)
            if (stackInSlot.getItem() instanceof BlockItem bi) {
                for (int i = 0; i < paletteSlots; i++) {
                    if (paletteContainer.getItem(i).isEmpty()) {
                        ItemStack copy = stackInSlot.copy();
                        copy.setCount(1); // Always place 1 item as ghost
                        paletteContainer.setItem(i, copy);
                        slotsChanged(paletteContainer);
                        broadcastChanges();
                        return ItemStack.EMPTY;
                    }
                }
            }
        } else if (slotIndex < paletteSlots) {
            // From palette to player inventory - just clear ghost (can't actually take items out)
            slot.set(ItemStack.EMPTY);
            slotsChanged(paletteContainer);
            broadcastChanges();
        }
        return ItemStack.EMPTY;
    }

    /**
     * Palette ghost slots never put anything on the cursor and never use up the carried stack. A
     * left click with a stack that mayPlace rejects falls through to the final return and does
     * nothing. Negative ids, such as clicks outside the window, go to vanilla.
     */
    @Override
    public void clicked(int slotId, int button, ContainerInput clickType, Player player) {
        if (slotId >= 0 && slotId < paletteSlots) {
            Slot slot = this.slots.get(slotId);
            if (slot instanceof GhostSlot) {
                ItemStack carried = getCarried();
                if (clickType == ContainerInput.PICKUP_ALL) {
                    // Disabled double-click collection for palette ghost slots
                    return;
                } else if (clickType == ContainerInput.PICKUP) {
                    if (button == 0) {
                        // Left click: place ghost if possible
                        if (!carried.isEmpty() && slot.mayPlace(carried)) {
                            ItemStack ghost = carried.copy();
                            ghost.setCount(1); // Always place 1 item as ghost
                            slot.set(ghost);
                            return;
                        }
                        // Left click with empty cursor on ghost: do nothing (never steal ghosts)
                        if (carried.isEmpty() && slot.hasItem()) {
                            return;
                        }
                        // No item in slot and no item carried: do nothing
                        if (carried.isEmpty() && !slot.hasItem()) {
                            return;
                        }
                    } else if (button == 1) {
                        // Right click: clear ghost
                        slot.set(ItemStack.EMPTY);
                        return;
                    }
                } else if (clickType == ContainerInput.QUICK_CRAFT) {
                    // Drag: place ghost
                    if (!carried.isEmpty() && slot.mayPlace(carried)) {
                        ItemStack ghost = carried.copy();
                        ghost.setCount(1); // Always place 1 item as ghost
                        slot.set(ghost);
                    }
                    return;
                }
                // Other click types on ghost slots: ignore
                return;
            }
        }
        // Vanilla for all other slots
        super.clicked(slotId, button, clickType, player);
    }

    /**
     * On the client only the item type is checked, so a client-side stack swapped in by a sync
     * does not close the screen.
     */
    @Override
    public boolean stillValid(Player player) {
        ItemStack current = getTrowelStack();

        // Must be a MechTrowel item
        boolean isTrowel = current.getItem() instanceof MechTrowelItem;

        if (player instanceof ServerPlayer) {
            // On server: must be the same stack instance
            return isTrowel && current == boundTrowel;
        } else {
            // On client: just check it's a trowel
            return isTrowel;
        }
    }

    /**
     * The cached TrowelData is reused until the stack's custom data differs from the snapshot.
     * Changes made to the cached object and not saved stay visible until then.
     */
    public TrowelData getTrowelData() {
        ItemStack currentStack = getTrowelStack();
        CompoundTag currentNBT = currentStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

        if (trowelData == null || !currentNBT.equals(lastKnownNBT)) {
            trowelData = TrowelData.getOrCreate(currentStack);
            lastKnownNBT = currentNBT.copy();
        }
        return trowelData;
    }

    /**
     * Reads the live slot on every call. An out-of-range index gives EMPTY, which makes stillValid
     * fail.
     */
    public ItemStack getTrowelStack() {
        if (trowelSlot >= 0 && trowelSlot < playerInventory.getContainerSize()) {
            return playerInventory.getItem(trowelSlot);
        }
        return ItemStack.EMPTY;
    }

    public void setVisibleRows(int rows) {
        this.visibleRows = rows;
        // Recreate all slots with new visibility
        recreateSlots(0);
    }

    public void updateScrollOffset(int scrollOffset) {
        // Recreate slots with new scroll offset
        recreateSlots(scrollOffset);
    }

    /**
     * Slots are rebuilt in the same order, palette first, so slot indices used by clicked and
     * quickMoveStack keep their meaning. The restore goes through setItem with isInitializing
     * false, so on the server it also runs slotsChanged.
     */
    private void recreateSlots(int scrollOffset) {

        // Save current container contents before recreating slots
        java.util.List<ItemStack> tempItems = new java.util.ArrayList<>();
        for (int i = 0; i < paletteSlots; i++) {
            tempItems.add(paletteContainer.getItem(i).copy());
        }

        // Clear all existing slots
        this.slots.clear();

        // Recreate palette slots with scroll offset
        addScrolledPaletteSlots(scrollOffset);
        // Recreate player inventory
        addPlayerInventory(playerInventory);

        // Restore container contents
        for (int i = 0; i < tempItems.size() && i < paletteSlots; i++) {
            paletteContainer.setItem(i, tempItems.get(i));
        }
    }

    /**
     * paletteUnit 23 gives paletteWidth 23 * 7 + 36 = 197 and startX (230 - 197) / 2 = 16. Columns
     * are 29 px apart, from x 17 to x 191. Visible rows are 34 px apart.
     */
    private void addScrolledPaletteSlots(int scrollOffset) {
        int slotSize = 18;
        int paletteGap = 5;
        int paletteUnit = slotSize + paletteGap;
        int paletteWidth = paletteUnit * PALETTE_COLUMNS + 36;
        int imageWidth = 230;
        int startX = (imageWidth - paletteWidth) / 2;

        // Use unified layout system
        int startY = PaletteLayoutConstants.calculateGridY(0);

        for (int displayRow = 0; displayRow < paletteRows; displayRow++) {
            for (int col = 0; col < PALETTE_COLUMNS; col++) {
                int slotIndex = displayRow * PALETTE_COLUMNS + col;
                if (slotIndex < paletteSlots) {
                    int x = startX + col * (paletteUnit + 6) + 1;
                    int y;

                    // Only show slots that are within the visible window
                    if (displayRow >= scrollOffset && displayRow < scrollOffset + visibleRows) {
                        int visualRow = displayRow - scrollOffset;
                        y = startY + visualRow * 34 + 3 + 1;
                    } else {
                        // Position hidden slots off-screen
                        y = -1000;
                    }

                    this.addSlot(new GhostSlot(paletteContainer, slotIndex, x, y));
                }
            }
        }
    }

    /**
     * An available block gives a plain item of that block. An unavailable one gives a tagged
     * barrier with a red name built from its unavailable id and a grey hint line.
     */
    static ItemStack ghostItemFor(PaletteData.WeightedBlock weightedBlock) {
        if (weightedBlock.isAvailable()) {
            return new ItemStack(weightedBlock.getState().getBlock());
        }

        ItemStack placeholder = new ItemStack(Items.BARRIER);
        Component name = Component.translatable("gui.mechtrowel.palette.missing_block", weightedBlock.getUnavailableId())
                .withStyle(ChatFormatting.RED);
        CompoundTag placeholderTag = new CompoundTag();
        placeholderTag.putBoolean(MISSING_ENTRY_TAG, true);
        placeholder.set(DataComponents.CUSTOM_DATA, CustomData.of(placeholderTag));
        placeholder.set(DataComponents.ITEM_NAME, name);
        placeholder.set(DataComponents.LORE, new ItemLore(List.of(
                Component.translatable("gui.mechtrowel.palette.missing_block.hint").withStyle(ChatFormatting.GRAY)
        )));
        return placeholder;
    }

    static boolean isMissingEntryPlaceholder(ItemStack stack) {
        if (!stack.is(Items.BARRIER)) {
            return false;
        }
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        return customData != null && customData.copyTag().contains(MISSING_ENTRY_TAG);
    }

    // Rebuilds the container content from the active palette, honouring stored slot positions
    public void syncContainerWithPalette() {
        // Set initializing flag during sync
        this.isInitializing = true;

        // Get fresh trowel data
        this.trowelData = getTrowelData();

        // Clear current container
        paletteContainer.clearContent();

        // Get current palette and populate with default positions
        PaletteData activePalette = this.trowelData.getActivePalette();
        if (activePalette != null) {
            List<PaletteData.WeightedBlock> blocks = activePalette.getBlocks();

            // Use a Set to track which blocks have been assigned
            HashSet<PaletteData.WeightedBlock> assignedBlocks = new HashSet<>();

            // Phase 1: Place blocks that already have slot positions (persistence)
            for (PaletteData.WeightedBlock block : blocks) {
                int currentPos = block.getSlotPosition();
                // Check if slot position is valid and empty
                if (currentPos >= 0 && currentPos < paletteSlots && paletteContainer.getItem(currentPos).isEmpty()) {
                    ItemStack ghostStack = ghostItemFor(block);
                    paletteContainer.setItem(currentPos, ghostStack);
                    assignedBlocks.add(block); // Mark as assigned
                }
            }

            // Phase 2: Place blocks without valid/assigned slot positions using sequential filling
            int nextFreeSlot = 0;
            for (PaletteData.WeightedBlock block : blocks) {
                if (!assignedBlocks.contains(block)) {
                    // Find next free slot
                    while (nextFreeSlot < paletteSlots && !paletteContainer.getItem(nextFreeSlot).isEmpty()) {
                        nextFreeSlot++;
                    }

                    // If we found a free slot, place the block
                    if (nextFreeSlot < paletteSlots) {
                        ItemStack ghostStack = ghostItemFor(block);
                        paletteContainer.setItem(nextFreeSlot, ghostStack);
                        block.setSlotPosition(nextFreeSlot);
                        nextFreeSlot++;
                    }
                }
            }

            if (!player.level().isClientSide()) {
                this.trowelData.save(getTrowelStack());
            }
        }

        // Clear initializing flag
        this.isInitializing = false;

        // Broadcast changes to client
        broadcastChanges();
    }

    /**
     * slotIndex is checked against all menu slots, but palette data changes only for indices below
     * paletteSlots. An entry is added only when no entry of the same Block exists anywhere in the
     * palette, whatever its slot.
     */
    public void updateGhostSlot(int slotIndex, ItemStack stack) {
        if (!stillValid(player)) return; // Validate before allowing operations

        if (slotIndex < 0 || slotIndex >= this.slots.size()) return;

        Slot slot = this.slots.get(slotIndex);
        if (!(slot instanceof GhostSlot)) return;

        // Set the visual placeholder
        slot.set(stack);

        // If we're placing a block item in a ghost slot, immediately add it to the palette data
        TrowelData trowelData = getTrowelData();
        PaletteData activePalette = trowelData.getActivePalette();

        if (activePalette != null && slotIndex < paletteSlots && !stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
            BlockState state = blockItem.getBlock().defaultBlockState();

            // Check if this block already exists in the palette
            boolean found = false;
            for (PaletteData.WeightedBlock existingBlock : activePalette.getBlocks()) {
                if (existingBlock.getState().getBlock() == state.getBlock()) {
                    found = true;
                    break;
                }
            }

            // If block doesn't exist, add it immediately
            if (!found) {
                // Starts at weight 10.0, unlike the 1.0 used in slotsChanged, and is then
                // rebalanced.
                PaletteData.WeightedBlock newBlock = new PaletteData.WeightedBlock(state, 10.0f, false, slotIndex);
                activePalette.getBlocks().add(newBlock);

                // Redistribute percentages for the new block
                PaletteBalancer.redistributeAfterBlockChange(activePalette);
                trowelData.save(getTrowelStack());

                // Force immediate sync
                player.getInventory().setChanged();
            }
        }

        broadcastChanges();
    }
}
