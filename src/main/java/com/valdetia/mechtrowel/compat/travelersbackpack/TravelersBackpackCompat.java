package com.valdetia.mechtrowel.compat.travelersbackpack;

import com.valdetia.mechtrowel.util.ItemStackDataHelper;
import com.valdetia.mechtrowel.util.PlatformUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ShulkerBoxBlock;

/**
 * Compatibility layer for Traveler's Backpack mod.
 * Searches worn or stored backpacks for blocks via reflection.
 */
public class TravelersBackpackCompat {
    private static final String MOD_ID = "travelersbackpack";
    /**
     * Read once, when the class is loaded. Every public entry point returns its empty result when
     * this is false, before any reflection happens.
     */
    private static boolean TB_LOADED = PlatformUtil.isModLoaded(MOD_ID);
    
    // Cached reflection resources
    private static boolean INITIALIZED = false;
    private static boolean INIT_FAILED = false;
    
    // Main utility class for retrieving backpacks
    private static Class<?> COMPONENT_UTILS_CLASS = null;
    private static Method IS_WEARING_BACKPACK_METHOD = null;
    private static Method GET_WEARING_BACKPACK_METHOD = null;
    private static Method GET_BACKPACK_WRAPPER_METHOD = null;
    
    // Backpack wrapper methods (cached separately for reuse)
    private static Method GET_STORAGE_METHOD = null;
    private static Method GET_TOOLS_METHOD = null;
    
    // Handler methods (cached separately for reuse)
    private static Method GET_SLOTS_METHOD = null;
    private static Method GET_STACK_IN_SLOT_METHOD = null;
    private static Method SET_STACK_IN_SLOT_METHOD = null;
    
    // fromStack() method for working with stored backpack items
    private static Method FROM_STACK_METHOD = null;
    private static Class<?> BACKPACK_WRAPPER_CLASS = null;

    /**
     * Initialize reflection resources for component-based backpack access.
     */
    private static void initialize() {
        if (INITIALIZED || INIT_FAILED) return;
        // INITIALIZED is set before any lookup, so initialize() runs its body at most once. When
        // the mod is absent, it returns with INIT_FAILED still false and every method reference
        // still null, which is why callers also test the method for null.
        INITIALIZED = true;
        
        if (!TB_LOADED) return;
        
        try {
            // Try multiple possible helper class names
            String[] possibleClassNames = {
                "com.tiviacz.travelersbackpack.component.ComponentUtils",
                "com.tiviacz.travelersbackpack.attachment.AttachmentUtils"
            };
            
            boolean classFound = false;
            for (String className : possibleClassNames) {
                try {
                    Class<?> utilsClass = Class.forName(className);
                    
                    // Verify it has the methods we need
                    IS_WEARING_BACKPACK_METHOD = utilsClass.getMethod("isWearingBackpack", Player.class);
                    COMPONENT_UTILS_CLASS = utilsClass;
                    classFound = true;
                    break;
                } catch (ClassNotFoundException | NoSuchMethodException e) {
                    // Continue to next class name
                    continue;
                }
            }
            
            if (!classFound) {
                // Thrown only to reach the outer catch, which marks initialization as failed. A
                // class is accepted only if it declares isWearingBackpack(Player); the candidates
                // are tried in array order.
                throw new ClassNotFoundException("Traveler's Backpack helpers");
            }
            
            // Cache main methods
            GET_WEARING_BACKPACK_METHOD = COMPONENT_UTILS_CLASS.getMethod("getWearingBackpack", Player.class);
            
            // Try getBackpackWrapper(Player, ItemStack) first
            try {
                // Either overload may be cached here. getBackpackWrapper later picks the calling
                // form from the parameter count of whichever one was found.
                GET_BACKPACK_WRAPPER_METHOD = COMPONENT_UTILS_CLASS.getMethod("getBackpackWrapper", Player.class, ItemStack.class);
            } catch (NoSuchMethodException e) {
                // Fall back to the signature without ItemStack parameter
                GET_BACKPACK_WRAPPER_METHOD = COMPONENT_UTILS_CLASS.getMethod("getBackpackWrapper", Player.class);
            }
        } catch (Exception e) {
            // Mark as failed so later calls skip reflection
            INIT_FAILED = true;
        }
    }
    
    /**
     * Initialize wrapper methods from a BackpackWrapper instance.
     */
    private static void initWrapperMethods(Object wrapper) {
        // The methods are cached from the class of the first wrapper passed in and reused for
        // every later wrapper. GET_STORAGE_METHOD doubles as the "done" flag, so a failed lookup
        // is retried on the next call. If getStorage resolves but getTools does not,
        // GET_TOOLS_METHOD stays null for good and tools are skipped everywhere.
        if (GET_STORAGE_METHOD != null) return; // Already initialized
        if (wrapper == null) return;
        
        try {
            Class<?> wrapperClass = wrapper.getClass();
            GET_STORAGE_METHOD = wrapperClass.getMethod("getStorage");
            GET_TOOLS_METHOD = wrapperClass.getMethod("getTools");
        } catch (Exception e) {
            // Ignore
        }
    }
    
    /**
     * Initialize handler methods when we find an actual handler object.
     */
    private static void initHandlerMethods(Object handler) {
        // The methods come from the first handler seen, storage or tools, and are reused for all
        // later handlers. GET_SLOTS_METHOD is the "done" flag. If getSlots and getStackInSlot
        // resolve but setStackInSlot does not, reads keep working while every consume path returns
        // false.
        if (GET_SLOTS_METHOD != null) return; // Already initialized
        if (handler == null) return;
        
        try {
            Class<?> handlerClass = handler.getClass();
            GET_SLOTS_METHOD = handlerClass.getMethod("getSlots");
            GET_STACK_IN_SLOT_METHOD = handlerClass.getMethod("getStackInSlot", int.class);
            SET_STACK_IN_SLOT_METHOD = handlerClass.getMethod("setStackInSlot", int.class, ItemStack.class);
        } catch (Exception e) {
            // Ignore - different version might have different method names
        }
    }

    /**
     * Check if Traveler's Backpack mod is loaded.
     */
    public static boolean isTravelersBackpackLoaded() {
        return TB_LOADED;
    }

    /**
     * Check if an ItemStack is a Traveler's Backpack.
     * Returns false if mod is not loaded (safe for all players).
     */
    public static boolean isTravelersBackpackItem(ItemStack stack) {
        // The stack must be non-null; only emptiness is checked. Any item id in the mod's
        // namespace passes, so this is a namespace test rather than a check for a backpack item
        // type.
        if (!TB_LOADED || stack.isEmpty()) return false;
        
        // Any item in the travelersbackpack namespace
        String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        return itemId.startsWith("travelersbackpack:");
    }

    /**
     * Check if player is wearing a Traveler's Backpack.
     */
    public static boolean isWearingBackpack(Player player) {
        if (!TB_LOADED) return false;
        initialize();
        if (INIT_FAILED || IS_WEARING_BACKPACK_METHOD == null) return false;
        
        try {
            Object result = IS_WEARING_BACKPACK_METHOD.invoke(null, player);
            // A null result or a non-Boolean result counts as not wearing a backpack.
            return result instanceof Boolean && (Boolean) result;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Get the backpack item equipped on player.
     * 
     * @return ItemStack of the backpack, or EMPTY if not wearing one
     */
    public static ItemStack getEquippedBackpack(Player player) {
        if (!TB_LOADED) return ItemStack.EMPTY;
        initialize();
        if (INIT_FAILED || GET_WEARING_BACKPACK_METHOD == null) return ItemStack.EMPTY;
        
        try {
            Object result = GET_WEARING_BACKPACK_METHOD.invoke(null, player);
            
            // A null result or a non-ItemStack result from the mod is reported as EMPTY, so
            // callers never receive null.
            if (result instanceof ItemStack) {
                return (ItemStack) result;
            }
            
            return ItemStack.EMPTY;
        } catch (Exception e) {
            return ItemStack.EMPTY;
        }
    }
    
    /**
     * Get the BackpackWrapper from the equipped backpack.
     */
    private static Object getBackpackWrapper(Player player) {
        if (!TB_LOADED) return null;
        initialize();
        if (INIT_FAILED || GET_BACKPACK_WRAPPER_METHOD == null) return null;
        
        try {
            ItemStack backpack = getEquippedBackpack(player);
            if (backpack.isEmpty()) return null;
            
            // Call with appropriate signature
            Object result;
            // Two parameters means the (Player, ItemStack) overload was cached. Anything else is
            // called with the player alone.
            if (GET_BACKPACK_WRAPPER_METHOD.getParameterCount() == 2) {
                // Signature with ItemStack parameter
                result = GET_BACKPACK_WRAPPER_METHOD.invoke(null, player, backpack);
            } else {
                // Signature without ItemStack parameter
                result = GET_BACKPACK_WRAPPER_METHOD.invoke(null, player);
            }
            
            return result;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Get non-empty items from a handler (storage or tools).
     */
    @SuppressWarnings("unchecked")
    private static List<ItemStack> getItemsFromHandler(Object handler) {
        // Returns the non-empty stacks in slot order. An empty list is returned for a null handler
        // or missing methods. If a reflective call fails midway, the stacks gathered so far are
        // kept.
        List<ItemStack> items = new ArrayList<>();
        if (handler == null) return items;
        
        // Initialize methods if needed
        initHandlerMethods(handler);
        if (GET_SLOTS_METHOD == null || GET_STACK_IN_SLOT_METHOD == null) return items;
        
        try {
            // Get number of slots
            int slots = (int) GET_SLOTS_METHOD.invoke(handler);
            // The (int) cast unboxes the Integer returned by invoke. A non-integer result throws
            // and ends the scan.
            for (int i = 0; i < slots; i++) {
                ItemStack stack = (ItemStack) GET_STACK_IN_SLOT_METHOD.invoke(handler, i);
                if (!stack.isEmpty()) {
                    items.add(stack);
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        
        return items;
    }
    
    /**
     * Find a specific block in the backpack's storage or tools.
     * Returns the ItemStack if found, otherwise EMPTY.
     */
    public static ItemStack findBlockInBackpack(Player player, Block block) {
        if (!TB_LOADED) return ItemStack.EMPTY;
        if (!isWearingBackpack(player)) return ItemStack.EMPTY;
        
        Object wrapper = getBackpackWrapper(player);
        if (wrapper == null) return ItemStack.EMPTY;
        
        initWrapperMethods(wrapper);
        // Without getStorage the tools handler is not searched either, even if it could have been.
        if (GET_STORAGE_METHOD == null) return ItemStack.EMPTY;
        
        try {
            // Search storage first
            Object storage = GET_STORAGE_METHOD.invoke(wrapper);
            ItemStack found = findBlockInHandler(storage, block);
            if (!found.isEmpty()) return found;
            
            // Search tools if not found in storage
            if (GET_TOOLS_METHOD != null) {
                Object tools = GET_TOOLS_METHOD.invoke(wrapper);
                found = findBlockInHandler(tools, block);
                if (!found.isEmpty()) return found;
            }
        } catch (Exception e) {
            // Ignore
        }
        
        return ItemStack.EMPTY;
    }
    
    /**
     * Find a block in a handler (storage or tools).
     */
    private static ItemStack findBlockInHandler(Object handler, Block block) {
        if (handler == null) return ItemStack.EMPTY;
        
        initHandlerMethods(handler);
        if (GET_SLOTS_METHOD == null || GET_STACK_IN_SLOT_METHOD == null) return ItemStack.EMPTY;
        
        try {
            int slots = (int) GET_SLOTS_METHOD.invoke(handler);
            for (int i = 0; i < slots; i++) {
                ItemStack stack = (ItemStack) GET_STACK_IN_SLOT_METHOD.invoke(handler, i);
                // A match needs the exact Block instance from the BlockItem. Stacks flagged by
                // carriesData are skipped, so the first plain stack in slot order is returned.
                if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                    if (blockItem.getBlock() == block) {
                        // Skip stacks carrying extra data
                        if (ItemStackDataHelper.carriesData(stack)) continue;
                        // Returns the stack read from the slot. The block count is not changed
                        // here.
                        return stack;
                    }
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        
        return ItemStack.EMPTY;
    }
    
    /**
     * Count how many of a specific block the backpack contains.
     */
    public static int countBlocksInBackpack(Player player, Block block) {
        if (!TB_LOADED) return 0;
        if (!isWearingBackpack(player)) return 0;
        
        Object wrapper = getBackpackWrapper(player);
        if (wrapper == null) return 0;
        
        initWrapperMethods(wrapper);
        if (GET_STORAGE_METHOD == null) return 0;
        
        int count = 0;
        try {
            Object storage = GET_STORAGE_METHOD.invoke(wrapper);
            // The worn-backpack count covers loose stacks only. Blocks inside shulker boxes are
            // counted separately by countBlocksInShulkersInBackpack.
            count += countBlocksInHandler(storage, block);
            
            if (GET_TOOLS_METHOD != null) {
                Object tools = GET_TOOLS_METHOD.invoke(wrapper);
                count += countBlocksInHandler(tools, block);
            }
        } catch (Exception e) {
            // Ignore
        }
        return count;
    }
    
    /**
     * Count blocks in a handler.
     */
    private static int countBlocksInHandler(Object handler, Block block) {
        if (handler == null) return 0;
        
        initHandlerMethods(handler);
        if (GET_SLOTS_METHOD == null || GET_STACK_IN_SLOT_METHOD == null) return 0;
        
        int count = 0;
        try {
            int slots = (int) GET_SLOTS_METHOD.invoke(handler);
            for (int i = 0; i < slots; i++) {
                ItemStack stack = (ItemStack) GET_STACK_IN_SLOT_METHOD.invoke(handler, i);
                if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                    if (blockItem.getBlock() == block) {
                        if (ItemStackDataHelper.carriesData(stack)) continue;
                        // The total is the sum of stack counts over matching slots. For example,
                        // slots holding 64 and 10 give 74.
                        count += stack.getCount();
                    }
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        return count;
    }
    
    /**
     * Consume one block from the backpack.
     * Returns true if successfully consumed.
     */
    public static boolean consumeBlockFromBackpack(Player player, Block block) {
        if (!TB_LOADED) return false;
        if (!isWearingBackpack(player)) return false;
        
        Object wrapper = getBackpackWrapper(player);
        if (wrapper == null) return false;
        
        initWrapperMethods(wrapper);
        if (GET_STORAGE_METHOD == null) return false;
        
        try {
            // Try to consume from storage first
            Object storage = GET_STORAGE_METHOD.invoke(wrapper);
            if (consumeBlockFromHandler(storage, block)) return true;
            
            // Try to consume from tools if not found in storage
            if (GET_TOOLS_METHOD != null) {
                Object tools = GET_TOOLS_METHOD.invoke(wrapper);
                if (consumeBlockFromHandler(tools, block)) return true;
            }
        } catch (Exception e) {
            // Ignore
        }
        
        return false;
    }
    
    /**
     * Consume a block from a handler.
     */
    private static boolean consumeBlockFromHandler(Object handler, Block block) {
        if (handler == null) return false;
        
        initHandlerMethods(handler);
        // Consuming also needs setStackInSlot, so a handler that only supports reading always
        // yields false here.
        if (GET_SLOTS_METHOD == null || GET_STACK_IN_SLOT_METHOD == null || SET_STACK_IN_SLOT_METHOD == null) {
            return false;
        }
        
        try {
            int slots = (int) GET_SLOTS_METHOD.invoke(handler);
            for (int i = 0; i < slots; i++) {
                ItemStack stack = (ItemStack) GET_STACK_IN_SLOT_METHOD.invoke(handler, i);
                if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                    if (blockItem.getBlock() == block) {
                        if (ItemStackDataHelper.carriesData(stack)) continue;
                        // Consume one item
                        ItemStack newStack = stack.copy();
                        // A copy is shrunk and written back through setStackInSlot rather than
                        // shrinking the stack returned by the handler. An emptied copy is replaced
                        // with ItemStack.EMPTY.
                        newStack.shrink(1);
                        SET_STACK_IN_SLOT_METHOD.invoke(handler, i, newStack.isEmpty() ? ItemStack.EMPTY : newStack);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        
        return false;
    }

    // ==================== Shulker Box Support ====================
    
    /**
     * Find blocks inside shulker boxes in the backpack.
     * Returns the first matching block stack found inside a shulker box, or EMPTY if not found.
     */
    public static ItemStack findBlockInShulkersInBackpack(Player player, Block block) {
        if (!TB_LOADED) return ItemStack.EMPTY;
        if (!isWearingBackpack(player)) return ItemStack.EMPTY;
        
        Object wrapper = getBackpackWrapper(player);
        if (wrapper == null) return ItemStack.EMPTY;
        
        initWrapperMethods(wrapper);
        if (GET_STORAGE_METHOD == null) return ItemStack.EMPTY;
        
        try {
            Object storage = GET_STORAGE_METHOD.invoke(wrapper);
            ItemStack found = findBlockInShulkersInHandler(storage, block);
            if (!found.isEmpty()) {
                return found;
            }
            
            if (GET_TOOLS_METHOD != null) {
                Object tools = GET_TOOLS_METHOD.invoke(wrapper);
                found = findBlockInShulkersInHandler(tools, block);
                if (!found.isEmpty()) {
                    return found;
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        
        return ItemStack.EMPTY;
    }
    
    /**
     * Find blocks inside shulker boxes in a handler.
     */
    private static ItemStack findBlockInShulkersInHandler(Object handler, Block block) {
        if (handler == null) return ItemStack.EMPTY;
        
        List<ItemStack> items = getItemsFromHandler(handler);
        
        for (ItemStack item : items) {
            // Only stacks whose block is a ShulkerBoxBlock are opened. A box with no CONTAINER
            // component returns null here and is skipped.
            if (item.getItem() instanceof BlockItem blockItem && blockItem.getBlock() instanceof ShulkerBoxBlock) {
                ItemContainerContents contents = item.get(DataComponents.CONTAINER);
                if (contents != null) {
                    for (ItemStack shulkerItem : contents.itemCopies().toList()) {
                        if (!shulkerItem.isEmpty() && shulkerItem.getItem() instanceof BlockItem bi) {
                            if (bi.getBlock() == block) {
                                // shulkerItem comes from itemCopies, so the returned stack is a
                                // copy. Changing it does not alter the box's contents.
                                if (ItemStackDataHelper.carriesData(shulkerItem)) continue;
                                // Return the individual block item (not a copy of the shulker)
                                return shulkerItem;
                            }
                        }
                    }
                }
            }
        }
        
        return ItemStack.EMPTY;
    }
    
    /**
     * Count blocks inside shulker boxes in the backpack.
     */
    public static int countBlocksInShulkersInBackpack(Player player, Block block) {
        if (!TB_LOADED) return 0;
        if (!isWearingBackpack(player)) return 0;
        
        Object wrapper = getBackpackWrapper(player);
        if (wrapper == null) return 0;
        
        initWrapperMethods(wrapper);
        if (GET_STORAGE_METHOD == null) return 0;
        
        int count = 0;
        try {
            Object storage = GET_STORAGE_METHOD.invoke(wrapper);
            count += countBlocksInShulkersInHandler(storage, block);
            
            if (GET_TOOLS_METHOD != null) {
                Object tools = GET_TOOLS_METHOD.invoke(wrapper);
                count += countBlocksInShulkersInHandler(tools, block);
            }
        } catch (Exception e) {
            // Ignore
        }
        return count;
    }
    
    /**
     * Count blocks in shulker boxes in a handler.
     */
    private static int countBlocksInShulkersInHandler(Object handler, Block block) {
        if (handler == null) return 0;
        
        int count = 0;
        List<ItemStack> items = getItemsFromHandler(handler);
        
        for (ItemStack item : items) {
            if (item.getItem() instanceof BlockItem blockItem && blockItem.getBlock() instanceof ShulkerBoxBlock) {
                ItemContainerContents contents = item.get(DataComponents.CONTAINER);
                if (contents != null) {
                    // Every matching stack in every shulker box is summed, skipping those flagged
                    // by carriesData.
                    for (ItemStack shulkerItem : contents.itemCopies().toList()) {
                        if (!shulkerItem.isEmpty() && shulkerItem.getItem() instanceof BlockItem bi) {
                            if (bi.getBlock() == block) {
                                if (ItemStackDataHelper.carriesData(shulkerItem)) continue;
                                count += shulkerItem.getCount();
                            }
                        }
                    }
                }
            }
        }
        
        return count;
    }
    
    /**
     * Consume a block from a shulker box inside the backpack.
     * Returns true if successfully consumed.
     */
    public static boolean consumeBlockFromShulkersInBackpack(Player player, Block block) {
        if (!TB_LOADED) return false;
        if (!isWearingBackpack(player)) return false;
        
        Object wrapper = getBackpackWrapper(player);
        if (wrapper == null) return false;
        
        initWrapperMethods(wrapper);
        if (GET_STORAGE_METHOD == null) return false;
        
        try {
            Object storage = GET_STORAGE_METHOD.invoke(wrapper);
            if (consumeBlockFromShulkersInHandler(storage, block)) return true;
            
            if (GET_TOOLS_METHOD != null) {
                Object tools = GET_TOOLS_METHOD.invoke(wrapper);
                if (consumeBlockFromShulkersInHandler(tools, block)) return true;
            }
        } catch (Exception e) {
            // Ignore
        }
        
        return false;
    }
    
    /**
     * Consume a block from shulker boxes in a handler.
     * Writes an updated copy of the shulker box back into its slot.
     */
    private static boolean consumeBlockFromShulkersInHandler(Object handler, Block block) {
        if (handler == null) return false;
        
        initHandlerMethods(handler);
        if (GET_SLOTS_METHOD == null || GET_STACK_IN_SLOT_METHOD == null || SET_STACK_IN_SLOT_METHOD == null) {
            return false;
        }
        
        try {
            int slots = (int) GET_SLOTS_METHOD.invoke(handler);
            for (int slot = 0; slot < slots; slot++) {
                ItemStack shulkerStack = (ItemStack) GET_STACK_IN_SLOT_METHOD.invoke(handler, slot);
                if (!shulkerStack.isEmpty() && shulkerStack.getItem() instanceof BlockItem blockItem) {
                    if (blockItem.getBlock() instanceof ShulkerBoxBlock) {
                        // Get contents, modify them, and save back
                        ItemContainerContents contents = shulkerStack.get(DataComponents.CONTAINER);
                        if (contents != null) {
                            // Shulker contents are read as copies, so edits to this list reach the
                            // box only through the new CONTAINER component written below. The
                            // padding loop keeps the list at least 27 entries long, the shulker
                            // box slot count, so every index keeps its slot position when the list
                            // is rebuilt with fromItems.
                            List<ItemStack> shulkerItems = new ArrayList<>(contents.itemCopies().toList());
                            // Pad to 27 slots if needed
                            while (shulkerItems.size() < 27) {
                                // Entries are appended only up to 27. A list that is already
                                // longer is left as it is.
                                shulkerItems.add(ItemStack.EMPTY);
                            }
                            
                            for (int i = 0; i < shulkerItems.size(); i++) {
                                ItemStack shulkerItem = shulkerItems.get(i);
                                if (!shulkerItem.isEmpty() && shulkerItem.getItem() instanceof BlockItem bi) {
                                    if (bi.getBlock() == block) {
                                        if (ItemStackDataHelper.carriesData(shulkerItem)) continue;
                                        // Consume one item
                                        ItemStack newShulkerItem = shulkerItem.copy();
                                        newShulkerItem.shrink(1);
                                        // An emptied copy is stored as ItemStack.EMPTY rather than
                                        // a zero-count stack. For example, a slot holding 1 block
                                        // shrinks to 0 and becomes EMPTY, while a slot holding 64
                                        // becomes 63.
                                        shulkerItems.set(i, newShulkerItem.isEmpty() ? ItemStack.EMPTY : newShulkerItem);
                                        
                                        // Update the shulker box contents
                                        ItemContainerContents newContents = ItemContainerContents.fromItems(shulkerItems);
                                        // The shulker stack is copied, given the new contents and
                                        // written back to the same slot. Only the first matching
                                        // item in the first matching shulker loses one block;
                                        // later shulkers are never touched.
                                        ItemStack newShulkerStack = shulkerStack.copy();
                                        newShulkerStack.set(DataComponents.CONTAINER, newContents);
                                        
                                        // Set the modified shulker back into the handler
                                        SET_STACK_IN_SLOT_METHOD.invoke(handler, slot, newShulkerStack);
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        
        return false;
    }
    
    /**
     * Get all shulker box items in the backpack.
     * Useful for reading contents.
     */
    public static List<ItemStack> getShulkerBoxesInBackpack(Player player) {
        List<ItemStack> shulkers = new ArrayList<>();
        
        if (!TB_LOADED) return shulkers;
        if (!isWearingBackpack(player)) return shulkers;
        
        Object wrapper = getBackpackWrapper(player);
        if (wrapper == null) return shulkers;
        
        // Shulker boxes from storage come before those from tools in the returned list. An empty
        // list is returned whenever the backpack cannot be read.
        initWrapperMethods(wrapper);
        if (GET_STORAGE_METHOD == null) return shulkers;
        
        try {
            Object storage = GET_STORAGE_METHOD.invoke(wrapper);
            List<ItemStack> items = getItemsFromHandler(storage);
            
            for (ItemStack item : items) {
                if (item.getItem() instanceof BlockItem blockItem && blockItem.getBlock() instanceof ShulkerBoxBlock) {
                    shulkers.add(item);
                }
            }
            
            if (GET_TOOLS_METHOD != null) {
                Object tools = GET_TOOLS_METHOD.invoke(wrapper);
                items = getItemsFromHandler(tools);
                for (ItemStack item : items) {
                    if (item.getItem() instanceof BlockItem blockItem && blockItem.getBlock() instanceof ShulkerBoxBlock) {
                        shulkers.add(item);
                    }
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        
        return shulkers;
    }
    
    // ==================== Backpack Item Support ====================
    
    /**
     * Initialize the fromStack() method for working with backpack items.
     */
    private static void initFromStackMethod() {
        // A failed lookup leaves FROM_STACK_METHOD null, so the reflection is retried on every
        // call.
        if (FROM_STACK_METHOD != null || !TB_LOADED) return;
        
        try {
            BACKPACK_WRAPPER_CLASS = Class.forName("com.tiviacz.travelersbackpack.inventory.BackpackWrapper");
            FROM_STACK_METHOD = BACKPACK_WRAPPER_CLASS.getMethod("fromStack", ItemStack.class);
        } catch (Exception e) {
            // Ignore - will just not support backpack item operations
        }
    }
    
    /**
     * Save wrapper contents back to backpack ItemStack using reflection.
     * Runs a Runnable saveHandler field if present, otherwise falls back to change-notification methods.
     */
    private static void saveWrapperToStack(Object wrapper) {
        if (wrapper == null) return;
        
        try {
            Field saveHandlerField = null;
            
            // Search class hierarchy for saveHandler field
            Class<?> clazz = wrapper.getClass();
            // saveHandler may be declared on a superclass of the wrapper, so each class up the
            // hierarchy is tried until the field is found or the chain ends at null.
            while (clazz != null && saveHandlerField == null) {
                try {
                    saveHandlerField = clazz.getDeclaredField("saveHandler");
                } catch (NoSuchFieldException e) {
                    clazz = clazz.getSuperclass();
                }
            }
            
            if (saveHandlerField != null) {
                // The field is read through getDeclaredField and may not be public, so it must be
                // made accessible before get().
                saveHandlerField.setAccessible(true);
                Object saveHandler = saveHandlerField.get(wrapper);
                
                // A Runnable saveHandler wins and ends the save. If it is absent or of another
                // type, the first method found among setSlotChanged, markDirty and setChanged
                // runs, and the rest are skipped.
                if (saveHandler instanceof Runnable) {
                    // Execute the save handler to write changes to the ItemStack
                    ((Runnable) saveHandler).run();
                    return;
                }
            }
            
            // No usable saveHandler, try alternative method names
            try {
                // Try setSlotChanged() method
                Method setSlotChanged = wrapper.getClass().getMethod("setSlotChanged");
                setSlotChanged.invoke(wrapper);
            } catch (NoSuchMethodException e1) {
                try {
                    // Try markDirty() method (common in containers)
                    Method markDirty = wrapper.getClass().getMethod("markDirty");
                    markDirty.invoke(wrapper);
                } catch (NoSuchMethodException e2) {
                    try {
                        // Try setChanged() method (alternative)
                        Method setChanged = wrapper.getClass().getMethod("setChanged");
                        setChanged.invoke(wrapper);
                    } catch (NoSuchMethodException e3) {
                        // No save method available
                    }
                }
            }
        } catch (Exception e) {
            // Ignore - changes might not be persisted
        }
    }
    
    /**
     * Get a BackpackWrapper from a backpack item stack via fromStack().
     */
    private static Object getBackpackWrapperFromItem(ItemStack backpackItem) {
        if (!TB_LOADED || backpackItem.isEmpty()) return null;
        // Only non-empty stacks in the mod's namespace are handed to fromStack.
        if (!isTravelersBackpackItem(backpackItem)) return null;
        
        initFromStackMethod();
        if (FROM_STACK_METHOD == null) return null;
        
        try {
            return FROM_STACK_METHOD.invoke(null, backpackItem);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Find a block in a stored backpack item (including shulker boxes inside).
     */
    public static ItemStack findBlockInBackpackItem(ItemStack backpackItem, Block block) {
        if (!TB_LOADED || backpackItem.isEmpty()) return ItemStack.EMPTY;
        
        Object wrapper = getBackpackWrapperFromItem(backpackItem);
        if (wrapper == null) return ItemStack.EMPTY;
        
        initWrapperMethods(wrapper);
        if (GET_STORAGE_METHOD == null) return ItemStack.EMPTY;
        
        try {
            // Search storage first
            Object storage = GET_STORAGE_METHOD.invoke(wrapper);
            ItemStack found = findBlockInHandler(storage, block);
            if (!found.isEmpty()) return found;
            
            // Search tools if not found in storage
            if (GET_TOOLS_METHOD != null) {
                Object tools = GET_TOOLS_METHOD.invoke(wrapper);
                found = findBlockInHandler(tools, block);
                if (!found.isEmpty()) return found;
            }
            
            // Search shulker boxes in storage
            found = findBlockInShulkersInHandler(storage, block);
            // Search order is storage, then tools, then shulker boxes in storage, then shulker
            // boxes in tools. The first hit wins.
            if (!found.isEmpty()) return found;
            
            // Search shulker boxes in tools
            if (GET_TOOLS_METHOD != null) {
                Object tools = GET_TOOLS_METHOD.invoke(wrapper);
                found = findBlockInShulkersInHandler(tools, block);
                if (!found.isEmpty()) return found;
            }
        } catch (Exception e) {
            // Ignore
        }
        
        return ItemStack.EMPTY;
    }
    
    /**
     * Count blocks in a stored backpack item (including shulker boxes inside).
     */
    public static int countBlocksInBackpackItem(ItemStack backpackItem, Block block) {
        if (!TB_LOADED || backpackItem.isEmpty()) return 0;
        
        Object wrapper = getBackpackWrapperFromItem(backpackItem);
        if (wrapper == null) return 0;
        
        initWrapperMethods(wrapper);
        if (GET_STORAGE_METHOD == null) return 0;
        
        int count = 0;
        try {
            Object storage = GET_STORAGE_METHOD.invoke(wrapper);
            count += countBlocksInHandler(storage, block);
            // Unlike the worn-backpack count, a stored backpack's count includes blocks inside its
            // shulker boxes.
            count += countBlocksInShulkersInHandler(storage, block);
            
            if (GET_TOOLS_METHOD != null) {
                Object tools = GET_TOOLS_METHOD.invoke(wrapper);
                count += countBlocksInHandler(tools, block);
                count += countBlocksInShulkersInHandler(tools, block);
            }
        } catch (Exception e) {
            // Ignore
        }
        return count;
    }
    
    /**
     * Consume a block from a stored backpack item.
     * Returns true if a block was consumed.
     */
    public static boolean consumeBlockFromBackpackItem(ItemStack backpackItem, Block block) {
        if (!TB_LOADED || backpackItem.isEmpty()) return false;
        
        Object wrapper = getBackpackWrapperFromItem(backpackItem);
        if (wrapper == null) return false;
        
        initWrapperMethods(wrapper);
        if (GET_STORAGE_METHOD == null) return false;
        
        // Tries storage, tools, shulker boxes in storage, then shulker boxes in tools. Each step
        // runs only if nothing was consumed yet, so at most one block is removed per call.
        boolean consumed = false;
        try {
            // Try to consume from storage first
            Object storage = GET_STORAGE_METHOD.invoke(wrapper);
            if (consumeBlockFromHandler(storage, block)) {
                consumed = true;
            }
            
            // Try to consume from tools if not found in storage
            if (!consumed && GET_TOOLS_METHOD != null) {
                Object tools = GET_TOOLS_METHOD.invoke(wrapper);
                if (consumeBlockFromHandler(tools, block)) {
                    consumed = true;
                }
            }
            
            // Try to consume from shulker boxes in storage
            if (!consumed && consumeBlockFromShulkersInHandler(storage, block)) {
                consumed = true;
            }
            
            // Try to consume from shulker boxes in tools
            if (!consumed && GET_TOOLS_METHOD != null) {
                Object tools = GET_TOOLS_METHOD.invoke(wrapper);
                if (consumeBlockFromShulkersInHandler(tools, block)) {
                    consumed = true;
                }
            }
            
            // Only this stored-item path calls saveWrapperToStack. The save runs only when
            // something was actually consumed, so a failed search leaves the backpack stack
            // untouched.
            if (consumed) {
                // Save wrapper changes back to backpack ItemStack
                saveWrapperToStack(wrapper);
            }
        } catch (Exception e) {
            // Ignore
        }
        
        return consumed;
    }
    
    /**
     * Find backpacks in the player's inventory.
     */
    public static List<ItemStack> findBackpacksInInventory(Player player) {
        List<ItemStack> backpacks = new ArrayList<>();
        if (!TB_LOADED) return backpacks;
        
        // Every slot the player's inventory reports is scanned. Matching stacks are added in slot
        // order.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && isTravelersBackpackItem(stack)) {
                backpacks.add(stack);
            }
        }
        return backpacks;
    }
}
