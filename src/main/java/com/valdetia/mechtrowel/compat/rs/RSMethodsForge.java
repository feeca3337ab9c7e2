/*
 * Connects a trowel item to a Refined Storage network and calls into that mod only through
 * reflection. Binding stores a wireless transmitter's position and dimension in the trowel's
 * TrowelData. Extraction, counting and range checks later read those values back and resolve the
 * transmitter's level. They then gate access by distance, or by an upgrade card in the transmitter
 * node's upgrade slots, and reach the network through the block entity's node. The Action enum
 * constants and the comparison flag are resolved once and kept as shared static state. Each
 * reflective failure ends in ItemStack.f_41583_, zero or false.
 */
package com.valdetia.mechtrowel.compat.rs;

import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.util.PlatformUtil;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * RS Integration using Refined Storage API via reflection
 */
public class RSMethodsForge {
    
    /**
     * Set at the start of the first initReflection call, before any lookup runs, so a failed
     * lookup is never retried on later calls.
     */
    private static boolean reflectionInitialized = false;
    /**
     * True when any lookup in initReflection threw. Extraction and counting then return early,
     * while isInRange does not read this flag.
     */
    private static boolean reflectionFailed = false;
    
    // Reflection caches
    private static Class<?> actionClass = null;
    /**
     * SIMULATE and PERFORM constants of the reflected Action enum, passed as the last argument to
     * extractItem to choose a dry run or a real removal.
     */
    private static Object actionSimulate = null;
    private static Object actionPerform = null;
    /**
     * Flags passed to extractItem and to the stack-list lookup. The value 2 is only a starting
     * value, replaced by the reflected IComparer.COMPARE_NBT when that lookup succeeds.
     */
    private static int COMPARE_NBT = 2;
    
    /**
     * Loads the Action enum constants and the COMPARE_NBT field once. If any class, constant or
     * field is missing, the exception sets reflectionFailed, and the caches keep only what was
     * assigned before the throw.
     */
    private static void initReflection() {
        if (reflectionInitialized) return;
        reflectionInitialized = true;
        
        try {
            // Action enum
            actionClass = Class.forName("com.refinedmods.refinedstorage.api.util.Action");
            // The raw Enum cast is needed because actionClass is only known as Class<?> at compile
            // time.
            actionSimulate = Enum.valueOf((Class<Enum>) actionClass, "SIMULATE");
            actionPerform = Enum.valueOf((Class<Enum>) actionClass, "PERFORM");
            
            // COMPARE_NBT constant
            Class<?> comparerClass = Class.forName("com.refinedmods.refinedstorage.api.util.IComparer");
            // getInt(null) reads a static field, so no IComparer instance is required.
            COMPARE_NBT = comparerClass.getField("COMPARE_NBT").getInt(null);
            
        } catch (Exception e) {
            reflectionFailed = true;
        }
    }
    
    /**
     * Check if trowel is bound to RS
     */
    public static boolean isTrowelBound(ItemStack trowel) {
        TrowelData data = TrowelData.getOrCreate(trowel);
        return data.isRSBound();
    }
    
    /**
     * Extract a block from RS network
     */
    public static ItemStack extractBlockFromRS(Player player, ItemStack trowel, Block block, int amount) {
        // Reflection is checked first, so trowel data and world lookups are skipped entirely when
        // the Action or IComparer classes could not be loaded.
        initReflection();
        if (reflectionFailed) return ItemStack.f_41583_;
        
        TrowelData data = TrowelData.getOrCreate(trowel);
        if (!data.isRSBound()) return ItemStack.f_41583_;
        
        Level level = player.m_9236_();
        BlockPos transmitterPos = data.getRSTransmitterPos();
        ResourceKey<Level> dimension = data.getRSDimension();
        
        // Same-dimension access is limited by range. Cross-dimension access instead requires a
        // dimension card in the transmitter's upgrades and ignores distance.
        boolean sameDimension = level.m_46472_().equals(dimension);
        // Resolved through player.m_20194_() for the stored dimension key. A null result returns
        // early just below.
        Level transmitterLevel = sameDimension ? level : player.m_20194_().m_129880_(dimension);
        
        if (transmitterLevel == null) return ItemStack.f_41583_;
        
        if (!sameDimension && !hasRSDimensionCard(transmitterLevel, transmitterPos)) {
            return ItemStack.f_41583_;
        }
        
        if (sameDimension) {
            // Example: with maxRange 64.0, a player 70.0 away fails the check and nothing is
            // extracted. A player exactly 64.0 away passes, because only a strictly greater
            // distance is rejected.
            double distance = player.m_20182_().m_82554_(Vec3.m_82512_(transmitterPos));
            double maxRange = getWirelessRange(transmitterLevel, transmitterPos);
            if (distance > maxRange) {
                return ItemStack.f_41583_;
            }
        }
        
        // Null when the block entity is gone, exposes no reachable getNode/getNetwork, or its node
        // or network comes back null.
        Object network = getNetworkAt(transmitterLevel, transmitterPos);
        if (network == null) return ItemStack.f_41583_;
        
        try {
            // A fresh stack of the block's item, used only to identify what to match. The
            // requested count comes from amount, not from this stack.
            ItemStack searchStack = new ItemStack(block.m_5456_());
            
            // Simulate extract: network.extractItem(stack, size, flags, action)
            java.lang.reflect.Method extractMethod = network.getClass().getMethod("extractItem", 
                ItemStack.class, int.class, int.class, actionClass);
            
            // Simulating first makes extraction all-or-nothing. For example, with amount 8 and
            // only 5 stored, the simulated count 5 is below 8, so PERFORM is never invoked and
            // nothing leaves the network.
            ItemStack simResult = (ItemStack) extractMethod.invoke(network, searchStack, amount, COMPARE_NBT, actionSimulate);
            if (simResult == null || simResult.m_41619_() || simResult.m_41613_() < amount) {
                return ItemStack.f_41583_;
            }
            
            // Items are removed only here. The returned stack is passed through unchanged, so its
            // count is whatever the network reports for the real extraction.
            ItemStack extracted = (ItemStack) extractMethod.invoke(network, searchStack, amount, COMPARE_NBT, actionPerform);
            return extracted != null ? extracted : ItemStack.f_41583_;
            
        } catch (Exception e) {
            // A missing method, a mismatched signature or an exception thrown inside the network
            // all end here with no stack returned.
            return ItemStack.f_41583_;
        }
    }
    
    /**
     * Count blocks in RS network
     */
    public static int countBlocksInRS(Player player, ItemStack trowel, Block block) {
        // Applies the same gating sequence as extractBlockFromRS: reflection, binding, level
        // lookup, card or range check, then network. Each failed step yields 0 instead of a stack.
        initReflection();
        if (reflectionFailed) return 0;
        
        TrowelData data = TrowelData.getOrCreate(trowel);
        if (!data.isRSBound()) return 0;
        
        Level level = player.m_9236_();
        BlockPos transmitterPos = data.getRSTransmitterPos();
        ResourceKey<Level> dimension = data.getRSDimension();
        
        boolean sameDimension = level.m_46472_().equals(dimension);
        Level transmitterLevel = sameDimension ? level : player.m_20194_().m_129880_(dimension);
        
        if (transmitterLevel == null) return 0;
        
        if (!sameDimension && !hasRSDimensionCard(transmitterLevel, transmitterPos)) {
            return 0;
        }
        
        if (sameDimension) {
            double distance = player.m_20182_().m_82554_(Vec3.m_82512_(transmitterPos));
            double maxRange = getWirelessRange(transmitterLevel, transmitterPos);
            if (distance > maxRange) {
                return 0;
            }
        }
        
        Object network = getNetworkAt(transmitterLevel, transmitterPos);
        if (network == null) return 0;
        
        try {
            // Get stackList from network.getItemStorageCache().getList()
            java.lang.reflect.Method getCacheMethod = network.getClass().getMethod("getItemStorageCache");
            // Reads the network's cached item list directly, so counting needs no simulated
            // extraction and changes nothing.
            Object cache = getCacheMethod.invoke(network);
            if (cache == null) return 0;
            
            java.lang.reflect.Method getListMethod = cache.getClass().getMethod("getList");
            Object stackList = getListMethod.invoke(cache);
            if (stackList == null) return 0;
            
            // Get the stored stack for this block
            ItemStack searchStack = new ItemStack(block.m_5456_());
            java.lang.reflect.Method getMethod = stackList.getClass().getMethod("get", ItemStack.class, int.class);
            // Looks up the cached entry matching the block's item under COMPARE_NBT. The count of
            // the returned stack is the stored total for that item.
            Object result = getMethod.invoke(stackList, searchStack, COMPARE_NBT);
            
            // A null or non-ItemStack result, or an entry for which m_41619_ holds, falls through
            // to 0.
            if (result instanceof ItemStack found && !found.m_41619_()) {
                return found.m_41613_();
            }
            
            return 0;
            
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * Check if in wireless range
     */
    public static boolean isInRange(net.minecraft.world.level.Level level, Player player, ItemStack trowel) {
        // Does not call initReflection, because it reflects only block entity, node and
        // upgrade-slot methods, never the cached Action or COMPARE_NBT values.
        TrowelData data = TrowelData.getOrCreate(trowel);
        if (!data.isRSBound()) return false;
        
        BlockPos transmitterPos = data.getRSTransmitterPos();
        ResourceKey<Level> dimension = data.getRSDimension();
        
        boolean sameDimension = level.m_46472_().equals(dimension);
        Level transmitterLevel = sameDimension ? level : player.m_20194_().m_129880_(dimension);
        
        if (transmitterLevel == null) return false;
        
        // Across dimensions the answer depends only on the dimension card; no distance between
        // different levels is ever computed.
        if (!sameDimension) {
            return hasRSDimensionCard(transmitterLevel, transmitterPos);
        }
        
        double distance = player.m_20182_().m_82554_(Vec3.m_82512_(transmitterPos));
        double maxRange = getWirelessRange(transmitterLevel, transmitterPos);
        // The boundary is inclusive: a distance equal to maxRange counts as in range, matching the
        // strict greater-than rejection in the other two paths.
        return distance <= maxRange;
    }
    
    // ==================== Helper Methods ====================
    
    private static Object getNetworkAt(Level level, BlockPos pos) {
        // Tries two lookups in order. The first goes through the INetworkNodeProvider interface,
        // the second through any public getNode method on the block entity's own class.
        BlockEntity be = level.m_7702_(pos);
        if (be == null) return null;
        
        // Try INetworkNodeProvider interface
        try {
            Class<?> providerClass = Class.forName("com.refinedmods.refinedstorage.api.network.node.INetworkNodeProvider");
            if (providerClass.isInstance(be)) {
                java.lang.reflect.Method getNodeMethod = providerClass.getMethod("getNode");
                Object node = getNodeMethod.invoke(be);
                // If the provider yields a null node, or any step throws, control continues to the
                // direct getNode attempt below rather than returning.
                if (node != null) {
                    java.lang.reflect.Method getNetworkMethod = node.getClass().getMethod("getNetwork");
                    return getNetworkMethod.invoke(node);
                }
            }
        } catch (Exception e) {
            // Fall through
        }
        
        // Try direct getNode
        try {
            java.lang.reflect.Method getNodeMethod = be.getClass().getMethod("getNode");
            Object node = getNodeMethod.invoke(be);
            if (node == null) return null;
            
            java.lang.reflect.Method getNetworkMethod = node.getClass().getMethod("getNetwork");
            return getNetworkMethod.invoke(node);
            
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Resolves a transmitter's range by trying these sources in order. An infinity or dimension
     * card makes it unbounded. Otherwise it uses the node's getRange, then the block entity's
     * getRange, and finally the default of 16.0.
     */
    private static double getWirelessRange(Level level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        if (be == null) return 16.0;
        
        // Double.MAX_VALUE lets every same-dimension distance pass the callers' comparison.
        if (hasRSInfinityCard(level, pos)) return Double.MAX_VALUE;
        
        // Try INetworkNodeProvider first
        try {
            Object node = getNodeFromBlockEntity(be);
            if (node != null) {
                java.lang.reflect.Method getRangeMethod = node.getClass().getMethod("getRange");
                Object result = getRangeMethod.invoke(node);
                // Accepts any Number, so an integer range such as 32 becomes 32.0.
                if (result instanceof Number) {
                    return ((Number) result).doubleValue();
                }
            }
        } catch (Exception e) {
            // Fall through
        }
        
        // Try direct getRange
        try {
            java.lang.reflect.Method method = be.getClass().getMethod("getRange");
            Object result = method.invoke(be);
            if (result instanceof Number) {
                return ((Number) result).doubleValue();
            }
        } catch (Exception e) {
            // Fall through
        }
        
        return 16.0;
    }
    
    /**
     * Returns the node from the first lookup that does not throw, which may be null. A provider
     * that returns null is not retried through the direct path, and callers handle the null.
     */
    private static Object getNodeFromBlockEntity(BlockEntity be) {
        // Try INetworkNodeProvider
        try {
            Class<?> providerClass = Class.forName("com.refinedmods.refinedstorage.api.network.node.INetworkNodeProvider");
            if (providerClass.isInstance(be)) {
                java.lang.reflect.Method getNodeMethod = providerClass.getMethod("getNode");
                return getNodeMethod.invoke(be);
            }
        } catch (Exception e) {
            // Fall through
        }
        
        // Try direct getNode
        try {
            java.lang.reflect.Method getNodeMethod = be.getClass().getMethod("getNode");
            return getNodeMethod.invoke(be);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * True when the transmitter node's upgrade slots hold an infinity card or a dimension card, so
     * either card removes the same-dimension range limit. When the rsinfinitybooster mod is not
     * loaded, it returns false before any reflection.
     */
    private static boolean hasRSInfinityCard(Level level, BlockPos pos) {
        if (!PlatformUtil.isModLoaded("rsinfinitybooster")) return false;
        
        BlockEntity be = level.m_7702_(pos);
        if (be == null) return false;
        
        try {
            Object node = getNodeFromBlockEntity(be);
            if (node == null) return false;
            
            java.lang.reflect.Method getUpgradesMethod = node.getClass().getMethod("getUpgrades");
            Object upgrades = getUpgradesMethod.invoke(node);
            if (upgrades != null) {
                java.lang.reflect.Method getSlotsMethod = upgrades.getClass().getMethod("getSlots");
                // invoke returns a boxed value and the cast unboxes it. A null or non-Integer
                // result throws, is caught, and yields false.
                int slots = (int) getSlotsMethod.invoke(upgrades);
                
                java.lang.reflect.Method getStackMethod = upgrades.getClass().getMethod("getStackInSlot", int.class);
                for (int i = 0; i < slots; i++) {
                    // A null stack from a slot would throw on the m_41619_ check; the catch turns
                    // that into false.
                    ItemStack stack = (ItemStack) getStackMethod.invoke(upgrades, i);
                    if (!stack.m_41619_()) {
                        // Cards are matched by their registry id string, so no classes from the
                        // booster mod are ever loaded.
                        ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
                        String idStr = itemId.toString();
                        if (idStr.equals("rsinfinitybooster:infinity_card") || 
                            idStr.equals("rsinfinitybooster:dimension_card")) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Fall through
        }
        
        return false;
    }
    
    /**
     * Runs the same slot scan as hasRSInfinityCard, but only the dimension card qualifies. That
     * makes it the only card granting cross-dimension access.
     */
    private static boolean hasRSDimensionCard(Level level, BlockPos pos) {
        if (!PlatformUtil.isModLoaded("rsinfinitybooster")) return false;
        
        BlockEntity be = level.m_7702_(pos);
        if (be == null) return false;
        
        try {
            Object node = getNodeFromBlockEntity(be);
            if (node == null) return false;
            
            java.lang.reflect.Method getUpgradesMethod = node.getClass().getMethod("getUpgrades");
            Object upgrades = getUpgradesMethod.invoke(node);
            if (upgrades != null) {
                java.lang.reflect.Method getSlotsMethod = upgrades.getClass().getMethod("getSlots");
                int slots = (int) getSlotsMethod.invoke(upgrades);
                
                java.lang.reflect.Method getStackMethod = upgrades.getClass().getMethod("getStackInSlot", int.class);
                for (int i = 0; i < slots; i++) {
                    ItemStack stack = (ItemStack) getStackMethod.invoke(upgrades, i);
                    if (!stack.m_41619_()) {
                        ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
                        if (itemId.toString().equals("rsinfinitybooster:dimension_card")) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Fall through
        }
        
        return false;
    }
    
    // ==================== Binding Methods ====================
    
    public static boolean isWirelessTransmitter(Level level, BlockPos pos) {
        // Identifies a transmitter purely by its block registry id and accepts both the normal and
        // creative variants. States for which m_60795_ holds are rejected before the registry
        // lookup.
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return false;
        
        ResourceLocation blockId = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        String blockIdStr = blockId.toString();
        
        return blockIdStr.equals("refinedstorage:wireless_transmitter") ||
               blockIdStr.equals("refinedstorage:creative_wireless_transmitter");
    }
    
    /**
     * Validates the target first, so a non-transmitter leaves the trowel data untouched. On
     * success it overwrites any earlier binding, records the current level's dimension and marks
     * the binding active.
     */
    public static boolean bindToWirelessTransmitter(ItemStack trowel, Level level, BlockPos pos, Player player) {
        if (!isWirelessTransmitter(level, pos)) return false;
        
        TrowelData data = TrowelData.getOrCreate(trowel);
        data.setRSBound(true);
        data.setRSTransmitterPos(pos);
        data.setRSDimension(level.m_46472_());
        data.setRSActive(true);
        
        data.save(trowel);
        
        return true;
    }
    
    /**
     * Clears the binding by nulling the position and dimension and dropping both flags, then
     * saves. After this the isRSBound checks in the methods above return early.
     */
    public static void unbindFromRS(ItemStack trowel) {
        TrowelData data = TrowelData.getOrCreate(trowel);
        data.setRSBound(false);
        data.setRSTransmitterPos(null);
        data.setRSDimension(null);
        data.setRSActive(false);
        
        data.save(trowel);
    }
}
