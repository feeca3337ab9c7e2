package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.compat.ae2.AE2Compat;
import com.valdetia.mechtrowel.compat.chipped.ChippedCompat;
import com.valdetia.mechtrowel.compat.rechiseled.RechiseledCompat;
import com.valdetia.mechtrowel.compat.rs.RSCompat;
import com.valdetia.mechtrowel.compat.travelersbackpack.TravelersBackpackCompat;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.item.MechTrowelItem;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.jetbrains.annotations.Nullable;

/**
 * Helper class to find and consume blocks from various inventory types.
 * Searches in priority order:
 * 1. Player inventory and hotbar
 * 2. Regular shulker boxes
 * 3. Armor slots and backpacks (modded backpack items with inventories)
 * 4. Other modded container items
 * 5. Travelers Backpack (if loaded, including shulkers inside backpacks)
 * 6. Standing variant of the requested block
 * 7. The ME or RS network the trowel is bound to, while its upgrade and link are on
 */
public class InventorySearchHelper {
    
    /**
     * Result of a block search, containing the found item and its location info.
     */
    public static class SearchResult {
        public final ItemStack stack;           // The block item stack
        public final SearchLocation location;   // Where it was found
        public final int slot;                  // Slot index (within container)
        public final ItemStack container;       // Container if in shulker/backpack (null otherwise)
        public int curiosSlot;                  // Curios slot index (-1 if not a curio item)
        
        // Chipped conversion info - set when a variant of the requested block is being used
        public boolean isChippedConversion;
        public Block chippedVariantBlock;       // The actual Chipped variant being converted from
        
        /**
         * Results start as non-curio (-1) and as non-conversion. The fallback search sets the
         * conversion fields afterwards.
         */
        public SearchResult(ItemStack stack, SearchLocation location, int slot, @Nullable ItemStack container) {
            this.stack = stack;
            this.location = location;
            this.slot = slot;
            this.container = container;
            this.curiosSlot = -1;
            this.isChippedConversion = false;
            this.chippedVariantBlock = null;
        }
        
        /**
         * Changes this instance and returns it, so it can be chained on a fresh result.
         */
        public SearchResult withCuriosSlot(int curiosSlot) {
            this.curiosSlot = curiosSlot;
            return this;
        }
    }
    
    public enum SearchLocation {
        AE2_STORAGE,
        RS_STORAGE,
        PLAYER_INVENTORY,
        SHULKER_BOX,
        SOPHISTICATED_BACKPACK,         // Items inside Sophisticated Backpack
        SOPHISTICATED_BACKPACK_SHULKER,  // Shulker inside Sophisticated Backpack
        BACKPACKED,
        TRAVELERS_BACKPACK,
        TRAVELERS_BACKPACK_SHULKER,
        CURIOS_SLOT,                     // Items from curios slots
        ARMOR_SLOT,                      // Items from armor slots
        OTHER_CONTAINER,                 // Items from other containers (modded backpacks, etc.)
        OTHER_CONTAINER_SHULKER          // Shulker inside other containers
    }
    
    /**
     * Find a block in player inventory (hotbar, main inventory, shulker boxes, armor slots, modded backpacks, Travelers Backpack).
     * Priority: player inventory first, then shulker boxes, then armor slots, then modded containers, then travelers backpack.
     * 
     * Note: Blocks with custom data attachments are excluded to prevent 
     * using specially prepared blocks for normal placement.
     */
    @Nullable
    public static SearchResult findBlockInAllInventories(Player player, Block block) {
        ItemStack trowel = findTrowelInInventory(player);
        // Tutaj sprawdzamy NORMALNE inventory (hotbar, pancerz, backpacki, Travelers Backpack)
        
        // 1. Check player inventory (hotbar + main)
        SearchResult result = findInPlayerInventory(player, block);
        // The first hit ends the search, so the hotbar and main inventory are used before any
        // container is opened.
        if (result != null) return result;
        
        // 2. Check regular shulker boxes
        result = findInShulkerBoxes(player, block);
        if (result != null) return result;
        
        // 3. Check armor slots and backpacks (modded backpacks that are items directly in slots)
        result = findInArmorSlots(player, block);
        if (result != null) return result;
        
        // 4. Check modded container items
        result = findInModdedContainers(player, block);
        if (result != null) return result;
        
        // 5. Check Travelers Backpack if loaded
        if (TravelersBackpackCompat.isTravelersBackpackLoaded()) {
            result = findInTravelersBackpack(player, block);
            if (result != null) return result;
        }
        
        // 6. If no exact match, try the standing variant of the block
        Block standingVariant = BlockTransformHelper.getStandingVariant(block);
        // A standing variant is retried through the full search, including this step. The
        // recursion ends only when getStandingVariant maps the variant to itself.
        if (standingVariant != block) {
            return findBlockInAllInventories(player, standingVariant);
        }
        
        // 7. Nothing carried: the bound ME network, then the bound RS network
        result = findInAE2Storage(player, trowel, block);
        if (result != null) return result;
        return findInRSStorage(player, trowel, block);
    }
    
    /**
     * Consume a block from any inventory in priority order.
     * Checks player inventory first, then shulker boxes and other containers.
     * @return true if block was found and consumed
     */
    public static boolean consumeBlock(Player player, Block block, boolean simulate) {
        SearchResult result = findBlockInAllInventories(player, block);
        if (result != null) {
            // Unlike the variant-fallback path, creative mode here still needs the block to be
            // present somewhere, since the search runs first.
            if (simulate) return true;
            
            // Skip extraction in creative mode - blocks are unlimited
            if (player.isCreative()) {
                return true;
            }
            
            ItemStack extracted = extractResult(player, result);
            
            // Record consumption for PlacementTransaction
            PlacementTransaction.recordConsumption(player, extracted);
            
            // Success means something was actually removed. An empty extraction reports failure.
            return !extracted.isEmpty();
        }
        
        return false;
    }
    
    /**
     * Count all blocks of the given type in player inventory and containers.
     * @return total count of matching blocks
     */
    public static int countBlocksInAllInventories(Player player, Block block) {
        int count = 0;
        
        ItemStack trowel = findTrowelInInventory(player);
        // Tutaj liczymy NORMALNE inventory (hotbar, pancerz, backpacki, Travelers Backpack)
        
        // 1. Count in player inventory (hotbar + main)
        count += countInPlayerInventory(player, block);
        
        // 2. Count in regular shulker boxes
        count += countInShulkerBoxes(player, block);
        
        // 3. Count in armor slots and backpacks
        count += countInArmorSlots(player, block);
        
        // 4. Count in other modded containers
        count += countInModdedContainers(player, block);
        
        // 5. Count in Travelers Backpack if loaded
        if (TravelersBackpackCompat.isTravelersBackpackLoaded()) {
            // Both the equipped backpack and the backpacks carried in the inventory add to the
            // total.
            count += TravelersBackpackCompat.countBlocksInBackpack(player, block);
            count += TravelersBackpackCompat.countBlocksInShulkersInBackpack(player, block);
            
            // Check backpacks in player inventory (including shulkers inside them)
            List<ItemStack> inventoryBackpacks = TravelersBackpackCompat.findBackpacksInInventory(player);
            for (ItemStack backpack : inventoryBackpacks) {
                count += TravelersBackpackCompat.countBlocksInBackpackItem(backpack, block);
            }
        }
        
        // 6. Count in the bound ME and RS networks
        count += countInAE2Storage(player, trowel, block) + countInRSStorage(player, trowel, block);
        
        // This total has no standing-variant step, so it can be 0 while findBlockInAllInventories
        // still finds the standing variant.
        return count;
    }
    
    /**
     * Count all blocks of the given type in player inventory and containers.
     * This is a convenience method that wraps countBlocksInAllInventories.
     * @return total count of matching blocks
     */
    public static int countBlocks(Player player, Block block) {
        return countBlocksInAllInventories(player, block);
    }
    
    /**
     * Count blocks with Chipped/Rechiseled variant fallback.
     * If the exact block is not found and Chipped conversion is active,
     * counts the base block of a Chipped/Rechiseled variant instead.
     * @return total count of matching blocks (including base block fallback)
     */
    public static int countBlocksWithVariantFallback(Player player, Block block, TrowelData trowelData) {
        // First try exact block count
        int exactCount = countBlocksInAllInventories(player, block);
        // An exact match wins outright. Base-block stacks are never added to it.
        if (exactCount > 0) {
            return exactCount;
        }
        
        // Only check fallbacks if Chipped conversion is enabled
        if (trowelData == null || !trowelData.isChippedConversionEnabled() || !trowelData.isChippedConversionActive()) {
            return 0;
        }
        
        // If it's a Chipped/Rechiseled variant, try counting base block
        boolean isChippedVariant = ChippedCompat.isChippedLoaded() && ChippedCompat.isChippedVariant(block);
        boolean isRechiseledVariant = RechiseledCompat.isRechiseledLoaded() && RechiseledCompat.isRechiseledVariant(block);
        
        if (isChippedVariant || isRechiseledVariant) {
            Block baseBlock = null;
            
            // Chipped takes precedence. Rechiseled is asked only when Chipped gives no base block.
            if (isChippedVariant) {
                baseBlock = ChippedCompat.getBaseBlock(block);
            }
            if (baseBlock == null && isRechiseledVariant) {
                baseBlock = RechiseledCompat.getBaseBlock(block);
            }
            
            // A base equal to the block itself would just repeat the exact count, which was
            // already 0.
            if (baseBlock != null && baseBlock != block) {
                return countBlocksInAllInventories(player, baseBlock);
            }
        }
        
        return 0;
    }
    
    // ===== PRIVATE HELPER METHODS =====
    
    @Nullable
    private static SearchResult findInPlayerInventory(Player player, Block block) {
        Inventory inv = player.getInventory();
        
        // Search entire inventory
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                // Exclude blocks with custom data attachments
                if (blockItem.getBlock() == block && !ItemStackDataHelper.carriesData(stack)) {
                    return new SearchResult(stack, SearchLocation.PLAYER_INVENTORY, i, null);
                }
            }
        }
        
        return null;
    }
    
    private static int countInPlayerInventory(Player player, Block block) {
        int count = 0;
        Inventory inv = player.getInventory();
        
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                // Exclude blocks with custom data attachments
                if (blockItem.getBlock() == block && !ItemStackDataHelper.carriesData(stack)) {
                    count += stack.getCount();
                }
            }
        }
        
        return count;
    }
    
    @Nullable
    private static SearchResult findInShulkerBoxes(Player player, Block block) {
        Inventory inv = player.getInventory();
        
        // Search player inventory for shulker boxes
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                // Any ShulkerBoxBlock item counts, whatever its colour. The first box holding a
                // match wins.
                if (blockItem.getBlock() instanceof ShulkerBoxBlock) {
                    SearchResult result = findInShulkerBox(stack, block);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        
        return null;
    }
    
    private static int countInShulkerBoxes(Player player, Block block) {
        int count = 0;
        Inventory inv = player.getInventory();
        
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                if (blockItem.getBlock() instanceof ShulkerBoxBlock) {
                    count += countInShulkerBox(stack, block);
                }
            }
        }
        
        return count;
    }
    
    @Nullable
    private static SearchResult findInShulkerBox(ItemStack shulkerBox, Block block) {
        ItemContainerContents contents = shulkerBox.get(DataComponents.CONTAINER);
        
        if (contents != null) {
            // itemCopies() yields copies, so the returned stack cannot be changed to consume from
            // the box. Extraction must go through the box stack and the index i, which is the
            // position in the component's item list.
            List<ItemStack> items = contents.itemCopies().toList();
            
            for (int i = 0; i < items.size(); i++) {
                ItemStack stack = items.get(i);
                if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                    // Exclude blocks with custom data attachments
                    if (blockItem.getBlock() == block && !ItemStackDataHelper.carriesData(stack)) {
                        return new SearchResult(stack, SearchLocation.SHULKER_BOX, i, shulkerBox);
                    }
                }
            }
        }
        
        return null;
    }
    
    private static int countInShulkerBox(ItemStack shulkerBox, Block block) {
        int count = 0;
        ItemContainerContents contents = shulkerBox.get(DataComponents.CONTAINER);
        
        if (contents != null) {
            for (ItemStack stack : contents.itemCopies().toList()) {
                if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                    // Exclude blocks with custom data attachments
                    if (blockItem.getBlock() == block && !ItemStackDataHelper.carriesData(stack)) {
                        count += stack.getCount();
                    }
                }
            }
        }
        
        return count;
    }
    
    /**
     * Find a block in equipped armor slots.
     * This handles backpacks equipped in armor slots (the item itself is in the slot).
     * IMPORTANT: This method is non-destructive - it searches backpack inventories without modifying slots.
     * Extraction happens later in extractResult().
     * 
     * If a backpack is equipped, its inventory is also searched.
     */
    @Nullable
    private static SearchResult findInArmorSlots(Player player, Block block) {
        // Check all armor slots
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Only the four humanoid armor slots are checked. Hands and other equipment slots are
            // skipped.
            if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) continue;
            
            ItemStack stack = player.getItemBySlot(slot);
            if (stack.isEmpty()) continue;
            
            // Check if this is a backpack (modded backpack with inventory)
            if (isBackpack(stack)) {
                // A container in an armor slot is searched inside, and is never itself matched as
                // a block.
                SearchResult result = findInModdedContainer(stack, block);
                if (result != null) {
                    // Return backpack reference WITHOUT modifying the slot here.
                    // The extraction happens in extractResult().
                    return result;
                }
            } else {
                // For non-backpack armor pieces, check if it's a block item
                if (stack.getItem() instanceof BlockItem blockItem) {
                    if (blockItem.getBlock() == block && !ItemStackDataHelper.carriesData(stack)) {
                        // Slot -1 because extraction splits the live armor stack directly.
                        return new SearchResult(stack, SearchLocation.ARMOR_SLOT, -1, null);
                    }
                }
            }
        }
        
        return null;
    }
    
    private static int countInArmorSlots(Player player, Block block) {
        int count = 0;
        
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) continue;
            
            ItemStack stack = player.getItemBySlot(slot);
            if (stack.isEmpty() || findContainerSlotInPlayerInventory(player, stack) >= 0) continue;
            
            if (isBackpack(stack)) {
                count += countInModdedContainer(stack, block);
            } else {
                if (stack.getItem() instanceof BlockItem blockItem) {
                    if (blockItem.getBlock() == block && !ItemStackDataHelper.carriesData(stack)) {
                        count += stack.getCount();
                    }
                }
            }
        }
        
        return count;
    }
    
    /**
     * Find a block in modded container items (backpacks, bags and other items with inventories).
     */
    @Nullable
    private static SearchResult findInModdedContainers(Player player, Block block) {
        Inventory inv = player.getInventory();
        
        // Search player inventory for modded container items (excluding shulker boxes - handled separately)
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty()) continue;
            
            if (isModdedContainer(stack)) {
                SearchResult result = findInModdedContainer(stack, block);
                if (result != null) {
                    return result;
                }
            }
        }
        
        // Also check armor slots
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) continue;
            
            ItemStack stack = player.getItemBySlot(slot);
            if (!stack.isEmpty() && isModdedContainer(stack)) {
                SearchResult result = findInModdedContainer(stack, block);
                if (result != null) {
                    return result;
                }
            }
        }
        
        return null;
    }
    
    private static int countInModdedContainers(Player player, Block block) {
        int count = 0;
        Inventory inv = player.getInventory();
        
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty()) continue;
            
            if (isModdedContainer(stack)) {
                count += countInModdedContainer(stack, block);
            }
        }
        
        return count;
    }
    
    /**
     * Check if item is a modded container (not vanilla shulker, but has item storage).
     * Uses the item handler capability to check if the stack contains an item storage.
     */
    private static boolean isModdedContainer(ItemStack stack) {
        // Skip shulker boxes
        if (stack.getItem() instanceof BlockItem blockItem && blockItem.getBlock() instanceof ShulkerBoxBlock) {
            // Shulker boxes and Travelers Backpacks are excluded first, so they are only searched
            // by their own steps and not twice.
            return false;
        }
        
        // Skip Travelers Backpack - it has its own compatibility layer
        if (TravelersBackpackCompat.isTravelersBackpackItem(stack)) {
            return false;
        }
        
        // Check if item class is from sophisticatedbackpacks mod
        if (PlatformUtil.isModLoaded("sophisticatedbackpacks")) {
            String itemClass = stack.getItem().getClass().getName();
            if (itemClass.contains("sophisticatedbackpacks")) {
                return true;
            }
        }
        
        // Check if item class name suggests backpack/bag (generic check)
        String itemClass = stack.getItem().getClass().getName().toLowerCase();
        String itemId = stack.getItem().toString().toLowerCase();
        String registryName = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().toLowerCase();
        
        boolean hasBackpackName = 
            itemClass.contains("backpack") || itemClass.contains("bag") || itemClass.contains("pouch") ||
            itemId.contains("backpack") || itemId.contains("bag") || itemId.contains("pouch") ||
            registryName.contains("backpack") || registryName.contains("bag") || registryName.contains("pouch");
        
        // Try checking if it has DataComponent CONTAINER first
        net.minecraft.world.item.component.ItemContainerContents contents = stack.get(DataComponents.CONTAINER);
        // Any item with a CONTAINER component counts, whatever its name.
        if (contents != null) {
            return true;
        }
        
        // Check using the item handler capability - this will work with containers from any mod.
        // The lookup only tests whether any item storage is exposed.
        var storage = stack.getCapability(Capabilities.ItemHandler.ITEM);
        if (storage != null) {
            return true;
        }
        
        // If it has a backpack-like name but no inventory yet, treat it as a container candidate.
        return hasBackpackName;
    }

    private static boolean isBackpack(ItemStack stack) {
        return isModdedContainer(stack);
    }
    
    /**
     * Find a block in a modded container item.
     * Checks both top-level slots and inside nested shulker boxes.
     */
    @Nullable
    private static SearchResult findInModdedContainer(ItemStack container, Block block) {
        // Check if this is a Sophisticated Backpack
        boolean isSophBackpack = container.getItem().getClass().getName().contains("sophisticatedbackpacks");
        
        // Try accessing via DataComponent CONTAINER first
        net.minecraft.world.item.component.ItemContainerContents contents = container.get(DataComponents.CONTAINER);
        
        if (contents != null) {
            List<ItemStack> items = contents.itemCopies().toList();
            
            // First pass: Check direct blocks in slots
            for (int i = 0; i < items.size(); i++) {
                ItemStack stack = items.get(i);
                if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                    if (blockItem.getBlock() == block && !ItemStackDataHelper.carriesData(stack)) {
                        return new SearchResult(stack, SearchLocation.OTHER_CONTAINER, i, container);
                    }
                }
            }
            
            // Second pass: Check inside shulker boxes nested in the container
            for (int i = 0; i < items.size(); i++) {
                ItemStack stack = items.get(i);
                if (!stack.isEmpty() && stack.getItem() instanceof BlockItem bi) {
                    if (bi.getBlock() instanceof ShulkerBoxBlock) {
                        // Found a shulker - search inside it
                        ItemStack block2 = findBlockInShulkerContents(stack, block);
                        if (!block2.isEmpty()) {
                            // Here slot i is the shulker's slot in the container, not the block's
                            // slot inside the shulker. The *_SHULKER location tells extraction to
                            // look one level deeper.
                            return new SearchResult(block2, SearchLocation.OTHER_CONTAINER_SHULKER, i, container);
                        }
                    }
                }
            }
        }
        
        // Fallback: try accessing via the item handler capability
        var storage = container.getCapability(Capabilities.ItemHandler.ITEM);
        
        if (storage != null) {
            // First pass: Check direct blocks in slots
            for (int slot = 0; slot < storage.getSlots(); slot++) {
                ItemStack stack = storage.getStackInSlot(slot);
                if (!stack.isEmpty()) {
                    if (stack.getItem() instanceof BlockItem blockItem) {
                        if (blockItem.getBlock() == block && !ItemStackDataHelper.carriesData(stack)) {
                            // Check if this is a Sophisticated Backpack
                            SearchLocation location = isSophBackpack ? 
                                SearchLocation.SOPHISTICATED_BACKPACK : 
                                SearchLocation.OTHER_CONTAINER;
                            
                            return new SearchResult(stack, location, slot, container);
                        }
                    }
                }
            }
            
            // Second pass: Check inside nested shulker boxes
            for (int slot = 0; slot < storage.getSlots(); slot++) {
                ItemStack stack = storage.getStackInSlot(slot);
                if (!stack.isEmpty()) {
                    if (stack.getItem() instanceof BlockItem bi) {
                        if (bi.getBlock() instanceof ShulkerBoxBlock) {
                            // Found a shulker - search inside it
                            ItemStack block2 = findBlockInShulkerContents(stack, block);
                            if (!block2.isEmpty()) {
                                SearchLocation location = isSophBackpack ? 
                                    SearchLocation.SOPHISTICATED_BACKPACK_SHULKER : 
                                    SearchLocation.OTHER_CONTAINER_SHULKER;
                                
                                return new SearchResult(block2, location, slot, container);
                            }
                        }
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Find a block inside a shulker box stack's DataComponent contents.
     * @return the block found, or empty if not found
     */
    private static ItemStack findBlockInShulkerContents(ItemStack shulkerStack, Block block) {
        net.minecraft.world.item.component.ItemContainerContents contents = shulkerStack.get(DataComponents.CONTAINER);
        if (contents != null) {
            List<ItemStack> items = contents.itemCopies().toList();
            for (ItemStack item : items) {
                if (!item.isEmpty() && item.getItem() instanceof BlockItem blockItem) {
                    if (blockItem.getBlock() == block && !ItemStackDataHelper.carriesData(item)) {
                        return item;
                    }
                }
            }
        }
        return ItemStack.EMPTY;
    }
    
    private static int countInModdedContainer(ItemStack container, Block block) {
        int count = 0;
        
        // Try accessing via DataComponent CONTAINER first
        net.minecraft.world.item.component.ItemContainerContents contents = container.get(DataComponents.CONTAINER);
        if (contents != null) {
            List<ItemStack> items = contents.itemCopies().toList();
            for (ItemStack stack : items) {
                if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                    if (blockItem.getBlock() == block && !ItemStackDataHelper.carriesData(stack)) {
                        count += stack.getCount();
                    } else if (blockItem.getBlock() instanceof ShulkerBoxBlock) {
                        count += countInShulkerBox(stack, block);
                    }
                }
            }
            // If the component already gave matches, the item handler is skipped, so items
            // seen through both are not counted twice. With zero matches the storage is still
            // consulted.
            if (count > 0) return count;
        }
        
        // Fallback: try accessing via the item handler capability
        var storage = container.getCapability(Capabilities.ItemHandler.ITEM);
        
        if (storage != null) {
            // Iterate over the handler's slots
            for (int slot = 0; slot < storage.getSlots(); slot++) {
                ItemStack stack = storage.getStackInSlot(slot);
                if (!stack.isEmpty()) {
                    if (stack.getItem() instanceof BlockItem blockItem) {
                        if (blockItem.getBlock() == block && !ItemStackDataHelper.carriesData(stack)) {
                            count += stack.getCount();
                        } else if (blockItem.getBlock() instanceof ShulkerBoxBlock) {
                            count += countInShulkerBox(stack, block);
                        }
                    }
                }
            }
        }
        
        return count;
    }
    
    @Nullable
    private static SearchResult findInTravelersBackpack(Player player, Block block) {
        if (!TravelersBackpackCompat.isTravelersBackpackLoaded()) {
            return null;
        }
        
        // 1. Check equipped Travelers Backpack directly
        ItemStack found = TravelersBackpackCompat.findBlockInBackpack(player, block);
        if (!found.isEmpty()) {
            ItemStack backpack = TravelersBackpackCompat.getEquippedBackpack(player);
            // Slot -1: Travelers extraction finds the block by type, not by slot.
            return new SearchResult(found, SearchLocation.TRAVELERS_BACKPACK, -1, backpack);
        }
        
        // 2. Check shulkers inside equipped backpack
        found = TravelersBackpackCompat.findBlockInShulkersInBackpack(player, block);
        if (!found.isEmpty()) {
            ItemStack backpack = TravelersBackpackCompat.getEquippedBackpack(player);
            return new SearchResult(found, SearchLocation.TRAVELERS_BACKPACK_SHULKER, -1, backpack);
        }
        
        // 3. Check Travelers Backpacks in player inventory (including shulkers inside them)
        List<ItemStack> inventoryBackpacks = TravelersBackpackCompat.findBackpacksInInventory(player);
        for (ItemStack backpack : inventoryBackpacks) {
            found = TravelersBackpackCompat.findBlockInBackpackItem(backpack, block);
            if (!found.isEmpty()) {
                // Backpacks carried in the inventory report TRAVELERS_BACKPACK. Extraction
                // recognises them by locating the same stack object in the inventory.
                return new SearchResult(found, SearchLocation.TRAVELERS_BACKPACK, -1, backpack);
            }
        }
        
        return null;
    }
    
    /**
     * Find a block with Chipped variant fallback if Chipped conversion is active.
     * 
     * Search order:
     * 1. First, search for the actual requested block in all inventories
     * 2. If not found and Chipped conversion is active:
     *    - For Chipped/Rechiseled variant blocks: search for the base block
     * 
     * @param player The player whose inventories to search
     * @param block The requested block
     * @param trowelData Trowel data containing Chipped conversion settings
     * @return SearchResult if found, null otherwise
     */
    @Nullable
    public static SearchResult findBlockWithVariantFallback(Player player, Block block, TrowelData trowelData) {
        // First, try finding the exact requested block
        SearchResult result = findBlockInAllInventories(player, block);
        if (result != null) {
            return result;
        }
        
        // If Chipped conversion is not active, no fallback
        if (trowelData == null || !trowelData.isChippedConversionEnabled() || !trowelData.isChippedConversionActive()) {
            return null;
        }
        
        // Check if this is a Chipped/Rechiseled variant block - if so, try to find the base block
        boolean isChippedVariant = ChippedCompat.isChippedLoaded() && ChippedCompat.isChippedVariant(block);
        boolean isRechiseledVariant = RechiseledCompat.isRechiseledLoaded() && RechiseledCompat.isRechiseledVariant(block);
        
        if (isChippedVariant || isRechiseledVariant) {
            Block baseBlock = null;
            
            if (isChippedVariant) {
                baseBlock = ChippedCompat.getBaseBlock(block);
            }
            if (baseBlock == null && isRechiseledVariant) {
                baseBlock = RechiseledCompat.getBaseBlock(block);
            }
            
            if (baseBlock != null && baseBlock != block) {
                // Search for base block instead
                result = findBlockInAllInventories(player, baseBlock);
                if (result != null) {
                    // Mark this result as a Chipped conversion (variant block being used)
                    result.isChippedConversion = true;
                    result.chippedVariantBlock = block;
                    return result;
                }
            }
            return null;
        }
        
        return null;
    }
    
    /**
     * Consume a block with Chipped variant fallback support.
     * 
     * @param player The player
     * @param block The requested block
     * @param simulate If true, only simulate (don't actually remove items)
     * @param trowelData Trowel data with Chipped conversion settings
     * @return true if block was found and consumed (or would be in simulate mode)
     */
    public static boolean consumeBlockWithVariantFallback(Player player, Block block, boolean simulate, TrowelData trowelData) {
        // Simulation returns before the creative check, so it still requires the block or its base
        // to be present. A real call in creative succeeds without searching at all.
        if (simulate) {
            // In simulate mode, just check if we can find it
            return findBlockWithVariantFallback(player, block, trowelData) != null;
        }
        
        // Skip extraction in creative mode - blocks are unlimited
        if (player.isCreative()) {
            return true;
        }
        
        // Actually extract the block
        ItemStack extracted = extractBlockWithVariantFallback(player, block, trowelData);
        
        // Record consumption for PlacementTransaction
        PlacementTransaction.recordConsumption(player, extracted);
        
        return !extracted.isEmpty();
    }
    
    /**
     * Extract a block with Chipped variant fallback.
     * 
     * @param player The player
     * @param block The requested block
     * @param trowelData Trowel data with Chipped conversion settings
     * @return The extracted ItemStack (can be empty if failed)
     */
    public static ItemStack extractBlockWithVariantFallback(Player player, Block block, TrowelData trowelData) {
        SearchResult result = findBlockWithVariantFallback(player, block, trowelData);
        if (result == null) {
            return ItemStack.EMPTY;
        }
        
        return extractResult(player, result);
    }
    
    /**
     * Extract a block from the search result location.
     */
    private static ItemStack extractResult(Player player, SearchResult result) {
        // The result is checked again before any removal, so a stack that has emptied, or that now
        // carries data, is never taken.
        if (result.stack.isEmpty() || !(result.stack.getItem() instanceof BlockItem source)
                || ItemStackDataHelper.carriesData(result.stack)) {
            return ItemStack.EMPTY;
        }
        Block block = source.getBlock();
        // This one-count copy is the template passed to the container extractors and the value
        // returned for Travelers backpacks.
        ItemStack one = result.stack.copyWithCount(1);

        switch (result.location) {
            case PLAYER_INVENTORY:
            case ARMOR_SLOT:
                // For these two locations result.stack is the live stack taken from the slot, so
                // split(1) shrinks it in place and no write-back is needed.
                return result.stack.split(1);
            case SHULKER_BOX:
                // 27 is the slot count of a shulker box. The box stack stored in the result is the
                // live inventory stack, so the extraction acts on the box the player holds.
                return ContainerStacks.extract(result.container, result.slot, one, 27);
            case SOPHISTICATED_BACKPACK:
            case SOPHISTICATED_BACKPACK_SHULKER:
            case OTHER_CONTAINER:
            case OTHER_CONTAINER_SHULKER: {
                // Container locations cannot be extracted without the container stack.
                if (result.container == null) return ItemStack.EMPTY;
                // Nested locations make the extractor take the block from inside the shulker
                // stored at result.slot.
                boolean nested = result.location == SearchLocation.SOPHISTICATED_BACKPACK_SHULKER
                        || result.location == SearchLocation.OTHER_CONTAINER_SHULKER;
                boolean curios = false;
                int invSlot = curios ? -1 : findContainerSlotInPlayerInventory(player, result.container);
                ItemStack cp = result.container;
                ItemStack ext = ContainerExtraction.extract(cp, result.slot, one, nested);
                // A failed extraction leaves the container and the inventory untouched.
                if (ext.isEmpty()) return ItemStack.EMPTY;
                // The changed container goes back into the slot it was found in as a fresh copy.
                // After this the old reference no longer matches the slot, so a SearchResult must
                // not be reused for a second extraction. If the container was not in these slots
                // (invSlot -1), nothing is written back.
                if (invSlot >= 0) player.getInventory().setItem(invSlot, cp.copy());
                return ext;
            }
            case TRAVELERS_BACKPACK:
            case TRAVELERS_BACKPACK_SHULKER: {
                boolean ok;
                if (result.container != null && !result.container.isEmpty()
                        && findContainerSlotInPlayerInventory(player, result.container) >= 0) {
                    // A backpack found in the inventory (matched by reference) is consumed from
                    // that item. Otherwise the equipped backpack paths are used, picked by
                    // location.
                    ok = TravelersBackpackCompat.consumeBlockFromBackpackItem(result.container, block);
                } else if (result.location == SearchLocation.TRAVELERS_BACKPACK_SHULKER) {
                    ok = TravelersBackpackCompat.consumeBlockFromShulkersInBackpack(player, block);
                } else {
                    ok = TravelersBackpackCompat.consumeBlockFromBackpack(player, block);
                }
                // On success the caller gets the one-count copy made above, not a stack taken out
                // of the backpack.
                return ok ? one : ItemStack.EMPTY;
            }
            case AE2_STORAGE:
                // The result's container is the trowel, whose binding names the network.
                return AE2Compat.extractBlockFromME(player, result.container, block, 1);
            case RS_STORAGE:
                return RSCompat.extractBlockFromRS(player, result.container, block, 1);
            case CURIOS_SLOT:
                if (result.container != null && result.slot >= 0) {
                    return ContainerExtraction.extract(result.container, result.slot, one, false);
                }
                return ItemStack.EMPTY;
            default:
                return ItemStack.EMPTY;
        }
    }
    
    /**
     * Find which inventory slot contains the given ItemStack.
     */
    private static int findContainerSlotInPlayerInventory(Player player, ItemStack container) {
        // A null or empty container is never looked up and gives -1.
        if (container == null || container.isEmpty()) return -1;

        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            // The comparison is by reference, not by item equality, so only the very stack object
            // held in the inventory matches. A look-alike copy, or a container outside these
            // slots, gives -1.
            if (inv.getItem(i) == container) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Hands are checked before the inventory. If no trowel is held or carried, EMPTY is returned.
     */
    private static ItemStack findTrowelInInventory(Player player) {
        // Check hands first
        if (player.getMainHandItem().getItem() instanceof MechTrowelItem) {
            return player.getMainHandItem();
        }
        if (player.getOffhandItem().getItem() instanceof MechTrowelItem) {
            return player.getOffhandItem();
        }
        // Check inventory
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.getItem() instanceof MechTrowelItem) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * The block in the ME network the trowel is bound to, while its AE2 upgrade and link are on.
     * The result's container is the trowel.
     */
    private static SearchResult findInAE2Storage(Player player, ItemStack trowel, Block block) {
        if (countInAE2Storage(player, trowel, block) <= 0) return null;
        return new SearchResult(new ItemStack(block), SearchLocation.AE2_STORAGE, -1, trowel);
    }

    private static int countInAE2Storage(Player player, ItemStack trowel, Block block) {
        if (trowel.isEmpty()) return 0;
        TrowelData data = TrowelData.getOrCreate(trowel);
        return data.isAE2Enabled() && data.isAE2Active() ? AE2Compat.countBlocksInME(player, trowel, block) : 0;
    }

    /** The same for the Refined Storage network the trowel is bound to. */
    private static SearchResult findInRSStorage(Player player, ItemStack trowel, Block block) {
        if (countInRSStorage(player, trowel, block) <= 0) return null;
        return new SearchResult(new ItemStack(block), SearchLocation.RS_STORAGE, -1, trowel);
    }

    private static int countInRSStorage(Player player, ItemStack trowel, Block block) {
        if (trowel.isEmpty()) return 0;
        TrowelData data = TrowelData.getOrCreate(trowel);
        return data.isRSEnabled() && data.isRSActive() ? RSCompat.countBlocksInRS(player, trowel, block) : 0;
    }

}
