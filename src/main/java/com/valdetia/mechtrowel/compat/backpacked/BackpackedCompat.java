/*
 * Lets the mod read and consume blocks from backpacks of the backpacked mod while reaching that
 * mod only through reflection. Whether the mod is loaded is read once in the static initializer.
 * The first inventory query runs initialize() once, which finds on Player either a method
 * returning a stream of backpack inventories or an indexed getter. Container accessors (size, get,
 * set, setChanged) are resolved from the first inventory object that reaches initContainerMethods
 * and are cached in static fields shared by all callers. The find, count and consume methods match
 * stacks whose BlockItem places exactly the given block and that ItemStackDataHelper reports as
 * carrying no data. Reflection failures are swallowed and reported as empty, zero or false.
 */
package com.valdetia.mechtrowel.compat.backpacked;

import com.valdetia.mechtrowel.util.ItemStackDataHelper;
import com.valdetia.mechtrowel.util.PlatformUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * 背包联动兼容层
 * - 获取玩家装备的背包
 * - 从背包中获取/消耗方块
 * - 所有代码仅在 backpacked mod 加载时运行
 */
public class BackpackedCompat {
    private static final String MOD_ID = "backpacked";
    /**
     * Fixed by the static block when the class loads; every public entry point returns its empty
     * result early when this is false.
     */
    private static boolean BACKPACKED_LOADED = false;
    private static boolean INITIALIZED = false;
    /**
     * INITIALIZED means the lookup already ran; INIT_FAILED means it ran and found nothing usable.
     * Either one makes initialize() a no-op.
     */
    private static boolean INIT_FAILED = false;
    
    static {
        BACKPACKED_LOADED = PlatformUtil.isModLoaded(MOD_ID);
    }
    
    private static void initialize() {
        if (INITIALIZED || INIT_FAILED) {
            return;
        }
        // Set before any lookup, so an unloaded mod or a failing lookup is never retried.
        INITIALIZED = true;

        if (!BACKPACKED_LOADED) {
            return;
        }
        
        try {
            Class<?> playerClass = Player.class;

            try {
                // Tries the exact name first. If it is absent, the first public Player method
                // whose name contains either substring is used.
                STREAM_BACKPACK_INVENTORIES_METHOD = playerClass.getMethod(
                    "backpacked$streamNonNullBackpackInventories"
                );
            } catch (NoSuchMethodException e) {
                // 尝试其他可能的方法名
                for (Method m : playerClass.getMethods()) {
                    if (m.getName().contains("streamNonNullBackpackInventories") ||
                        m.getName().contains("streamBackpackInventories")) {
                        STREAM_BACKPACK_INVENTORIES_METHOD = m;
                        break;
                    }
                }
            }

            try {
                GET_BACKPACK_INVENTORY_METHOD = playerClass.getMethod(
                    "backpacked$GetBackpackInventory",
                    int.class
                );
            } catch (NoSuchMethodException e) {
                // 尝试其他可能的方法名
                for (Method m : playerClass.getMethods()) {
                    // Requires exactly one parameter, because getBackpackInventories invokes it
                    // with an int slot index.
                    if (m.getName().contains("GetBackpackInventory") &&
                        m.getParameterCount() == 1) {
                        GET_BACKPACK_INVENTORY_METHOD = m;
                        break;
                    }
                }
            }

            // 至少需要一个方法可用
            if (STREAM_BACKPACK_INVENTORIES_METHOD == null && GET_BACKPACK_INVENTORY_METHOD == null) {
                INIT_FAILED = true;
            }

        } catch (Exception e) {
            INIT_FAILED = true;
        }
    }

    /**
     * Returns at once once the size method is known, so all later inventories reuse Methods taken
     * from the first inventory's class. If a later getMethod here throws, the fields resolved
     * before it stay set and the lookup does not run again.
     */
    private static void initContainerMethods(Object inventory) {
        if (GET_CONTAINER_SIZE_METHOD != null) {
            return;
        }

        try {
            Class<?> invClass = inventory.getClass();
            GET_CONTAINER_SIZE_METHOD = invClass.getMethod("getContainerSize");
            GET_ITEM_METHOD = invClass.getMethod("getItem", int.class);
            SET_ITEM_METHOD = invClass.getMethod("setItem", int.class, ItemStack.class);
            SET_CHANGED_METHOD = invClass.getMethod("setChanged");
        } catch (Exception e) {
        }
    }
    
    // 缓存的方法
    private static Method STREAM_BACKPACK_INVENTORIES_METHOD = null;
    private static Method GET_BACKPACK_INVENTORY_METHOD = null;
    private static Method GET_CONTAINER_SIZE_METHOD = null;
    private static Method GET_ITEM_METHOD = null;
    private static Method SET_ITEM_METHOD = null;
    private static Method SET_CHANGED_METHOD = null;
    
    /**
     * 检查 backpacked mod 是否加载
     */
    public static boolean isBackpackedLoaded() {
        return BACKPACKED_LOADED;
    }
    
    /**
     * 检查物品是否是背包
     * 检查物品ID是否以 backpacked: 开头
     */
    public static boolean isBackpackedItem(ItemStack stack) {
        // Matches only by the registry namespace prefix; empty stacks and an unloaded mod give
        // false.
        if (!BACKPACKED_LOADED || stack.isEmpty()) {
            return false;
        }
        
        String registryName = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        return registryName.startsWith("backpacked:");
    }
    
    /**
     * 获取玩家装备背包的库存列表
     */
    @SuppressWarnings("unchecked")
    private static List<Object> getBackpackInventories(Player player) {
        // The result is never null; failures yield an empty or partial list.
        List<Object> inventories = new ArrayList<>();
        
        if (!BACKPACKED_LOADED) {
            return inventories;
        }
        
        initialize();
        
        if (INIT_FAILED) {
            return inventories;
        }
        
        try {
            // 优先尝试 streamNonNullBackpackInventories
            if (STREAM_BACKPACK_INVENTORIES_METHOD != null) {
                // If the stream method returns something other than a Stream, control falls
                // through to the indexed getter instead of returning.
                Object streamObj = STREAM_BACKPACK_INVENTORIES_METHOD.invoke(player);
                if (streamObj instanceof Stream) {
                    Stream<Object> stream = (Stream<Object>) streamObj;
                    stream.forEach(inventories::add);
                    return inventories;
                }
            }
            
            // 回退到逐个获取
            if (GET_BACKPACK_INVENTORY_METHOD != null) {
                // Probes indices 0 to 3 and skips nulls. An exception at any index ends the loop,
                // keeping the inventories already collected.
                for (int i = 0; i < 4; i++) {
                    Object inv = GET_BACKPACK_INVENTORY_METHOD.invoke(player, i);
                    if (inv != null) {
                        inventories.add(inv);
                    }
                }
            }
            
        } catch (Exception e) {
            // 静默失败
        }
        
        return inventories;
    }
    
    /**
     * 获取玩家装备的背包 ItemStack
     */
    public static ItemStack getEquippedBackpack(Player player) {
        if (!BACKPACKED_LOADED) {
            return ItemStack.EMPTY;
        }
        
        List<Object> inventories = getBackpackInventories(player);
        if (inventories.isEmpty()) {
            return ItemStack.EMPTY;
        }
        
        try {
            // 获取第一个背包inventory，然后获取其getBackpackStack
            Object inventory = inventories.get(0);
            Method getBackpackStackMethod = inventory.getClass().getMethod("getBackpackStack");
            Object result = getBackpackStackMethod.invoke(inventory);
            if (result instanceof ItemStack) {
                return (ItemStack) result;
            }
        } catch (Exception e) {
            // 静默失败
        }
        
        return ItemStack.EMPTY;
    }
    
    /**
     * 从背包中查找指定方块
     * @param player 玩家
     * @param block 目标方块
     * @return 找到的方块物品，找不到返回空
     */
    public static ItemStack findBlockInBackpack(Player player, Block block) {
        if (!BACKPACKED_LOADED) {
            return ItemStack.EMPTY;
        }
        
        List<Object> inventories = getBackpackInventories(player);
        
        // Inventories are scanned in list order and slots in index order. The first match is
        // returned as the same object getItem produced.
        for (Object inventory : inventories) {
            try {
                initContainerMethods(inventory);
                
                if (GET_CONTAINER_SIZE_METHOD == null || GET_ITEM_METHOD == null) continue;
                
                // An exception partway through skips only the rest of this inventory; the scan
                // continues with the next one.
                int size = (int) GET_CONTAINER_SIZE_METHOD.invoke(inventory);
                
                for (int i = 0; i < size; i++) {
                    ItemStack stack = (ItemStack) GET_ITEM_METHOD.invoke(inventory, i);
                    if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                        // 检查是否是目标方块，且不携带特殊数据
                        if (blockItem.getBlock() == block && !ItemStackDataHelper.carriesData(stack)) {
                            return stack;
                        }
                    }
                }
            } catch (Exception e) {
                // 静默失败
            }
        }
        
        return ItemStack.EMPTY;
    }
    
    /**
     * 统计背包中某种方块的数量
     * @param player 玩家
     * @param block 目标方块
     * @return 数量
     */
    public static int countBlocksInBackpack(Player player, Block block) {
        if (!BACKPACKED_LOADED) {
            return 0;
        }
        
        int count = 0;
        List<Object> inventories = getBackpackInventories(player);
        
        for (Object inventory : inventories) {
            try {
                initContainerMethods(inventory);
                
                if (GET_CONTAINER_SIZE_METHOD == null || GET_ITEM_METHOD == null) continue;
                
                int size = (int) GET_CONTAINER_SIZE_METHOD.invoke(inventory);
                
                for (int i = 0; i < size; i++) {
                    ItemStack stack = (ItemStack) GET_ITEM_METHOD.invoke(inventory, i);
                    if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                        if (blockItem.getBlock() == block && !ItemStackDataHelper.carriesData(stack)) {
                            // Sums across every inventory and slot; for example, matching slots of
                            // 64 and 10 give 74.
                            count += stack.getCount();
                        }
                    }
                }
            } catch (Exception e) {
                // 静默失败
            }
        }
        
        return count;
    }
    
    /**
     * 从背包中消耗指定方块
     * @param player 玩家
     * @param block 目标方块
     * @return 是否成功消耗
     */
    public static boolean consumeBlockFromBackpack(Player player, Block block) {
        if (!BACKPACKED_LOADED) {
            return false;
        }
        
        List<Object> inventories = getBackpackInventories(player);
        
        for (Object inventory : inventories) {
            try {
                initContainerMethods(inventory);
                
                // Unlike the read-only scans, this one also needs setItem, since a slot emptied by
                // removing its last block is written back as EMPTY.
                if (GET_CONTAINER_SIZE_METHOD == null || GET_ITEM_METHOD == null || SET_ITEM_METHOD == null) continue;
                
                int size = (int) GET_CONTAINER_SIZE_METHOD.invoke(inventory);
                
                for (int i = 0; i < size; i++) {
                    ItemStack stack = (ItemStack) GET_ITEM_METHOD.invoke(inventory, i);
                    if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                        if (blockItem.getBlock() == block && !ItemStackDataHelper.carriesData(stack)) {
                            // 消耗一个
                            stack.shrink(1);
                            if (stack.isEmpty()) {
                                SET_ITEM_METHOD.invoke(inventory, i, ItemStack.EMPTY);
                            }
                            
                            // 标记变化
                            if (SET_CHANGED_METHOD != null) {
                                SET_CHANGED_METHOD.invoke(inventory);
                            }
                            
                            // Removes exactly one block per call, from the first matching slot
                            // found.
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                // 静默失败
            }
        }
        
        return false;
    }
}
