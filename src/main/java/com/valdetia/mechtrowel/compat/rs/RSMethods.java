/*
 * Handles the Refined Storage side of the trowel: binding it to a wireless transmitter, checking
 * whether the player can reach that transmitter, and counting or extracting block items from the
 * network behind it. The binding lives in TrowelData on the trowel stack. Extraction and counting
 * read that binding, resolve the transmitter's level, check either dimension-card access or
 * wireless distance, find the network through the transmitter's block entity, and then query its
 * storage component. RS types are resolved by name once in initReflection and cached in static
 * fields. Reflective failures fall back to an empty, zero or false result instead of throwing.
 */
package com.valdetia.mechtrowel.compat.rs;

import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.util.PlatformUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Internal implementation using Java Reflection to access Refined Storage API.
 * This class is NOT loaded when RS is absent.
 * 
 * All RS APIs are called via reflection to avoid any compile-time or runtime
 * class loading dependencies.
 */
public class RSMethods {
    // We check RS_INFINITY_BOOSTER_LOADED at init time to avoid runtime ClassNotFoundException
    private static final boolean RS_INFINITY_BOOSTER_LOADED = PlatformUtil.isModLoaded("rsinfinitybooster");
    
    // Cache for reflection
    private static boolean reflectionInitialized = false;
    /**
     * Set to true when any lookup in initReflection throws. Because initialization runs only once,
     * this disables extraction and counting for as long as the class stays loaded.
     */
    private static boolean reflectionFailed = false;
    private static Class<?> actionClass = null;
    /**
     * Both are passed to the storage extract method. The SIMULATE call serves as a dry-run count,
     * and EXECUTE is called only if that dry run covers the whole request.
     */
    private static Object actionSimulate = null;
    private static Object actionExecute = null;
    private static Class<?> itemResourceClass = null;
    private static Class<?> resourceKeyClass = null;
    private static Class<?> actorClass = null;
    private static Class<?> storageComponentClass = null;
    /**
     * ofItemStack turns a vanilla stack into the RS resource key used for storage queries.
     * toItemStack turns that resource back into a stack with a given long count.
     */
    private static Method ofItemStackMethod = null;
    private static Method toItemStackMethod = null;
    
    /**
     * Initialize reflection classes and methods (called once)
     */
    private static void initReflection() {
        // The initialized flag is set before the lookups run, so a lookup that throws is never
        // retried on later calls; reflectionFailed records the outcome instead.
        if (reflectionInitialized) return;
        reflectionInitialized = true;
        
        try {
            actionClass = Class.forName("com.refinedmods.refinedstorage.api.core.Action");
            // The raw Enum cast is needed because actionClass is only known as Class<?>. If the
            // constant names are absent, valueOf throws and the catch below marks reflection as
            // failed.
            actionSimulate = Enum.valueOf((Class<Enum>) actionClass, "SIMULATE");
            actionExecute = Enum.valueOf((Class<Enum>) actionClass, "EXECUTE");
            
            resourceKeyClass = Class.forName("com.refinedmods.refinedstorage.api.resource.ResourceKey");
            actorClass = Class.forName("com.refinedmods.refinedstorage.api.storage.Actor");
            storageComponentClass = Class.forName("com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent");
            
            itemResourceClass = Class.forName("com.refinedmods.refinedstorage.common.support.resource.ItemResource");
            ofItemStackMethod = itemResourceClass.getMethod("ofItemStack", ItemStack.class);
            toItemStackMethod = itemResourceClass.getMethod("toItemStack", long.class);
        } catch (Exception e) {
            // If reflection fails, RS API must be incompatible - silently fail
            reflectionFailed = true;
        }
    }

    public static boolean isTrowelBound(ItemStack trowel) {
        TrowelData data = TrowelData.getOrCreate(trowel);
        return data.isRSBound();
    }

    /**
     * Pulls exactly amount items of the block from the bound network, or nothing at all. The
     * checks run in order: reflection ready, trowel bound, transmitter level available, then the
     * dimension card or wireless range, then the network and storage lookups. Any failed check
     * returns ItemStack.EMPTY.
     */
    public static ItemStack extractBlockFromRS(Player player, ItemStack trowel, Block block, int amount) {
        // Initialize reflection if needed
        initReflection();
        if (reflectionFailed) {
            return ItemStack.EMPTY;
        }
        
        TrowelData data = TrowelData.getOrCreate(trowel);
        if (!data.isRSBound()) {
            return ItemStack.EMPTY;
        }

        Level level = player.level();
        BlockPos transmitterPos = data.getRSTransmitterPos();
        ResourceKey<Level> dimension = data.getRSDimension();
        
        boolean sameDimension = level.dimension().equals(dimension);
        // The server is asked for the transmitter's level only when the player is in another
        // dimension. A null result for an unavailable dimension is handled just below.
        Level transmitterLevel = sameDimension ? level : player.getServer().getLevel(dimension);
        
        if (transmitterLevel == null) {
            return ItemStack.EMPTY;
        }

        // Check if we have a dimension card for cross-dimensional access
        if (!sameDimension) {
            boolean hasCrossDimensionAccess = hasRSDimensionCard(transmitterLevel, transmitterPos);
            if (!hasCrossDimensionAccess) {
                return ItemStack.EMPTY;
            }
        }

        // Distance is checked only within the same dimension; across dimensions the dimension card
        // alone grants access, with no range limit. Example: a player 20 blocks from the
        // transmitter's center, with the 16.0 fallback range, gets nothing.
        if (sameDimension) {
            double distance = player.position().distanceTo(Vec3.atCenterOf(transmitterPos));
            double maxRange = getWirelessRange(transmitterLevel, transmitterPos);
            if (distance > maxRange) {
                return ItemStack.EMPTY;
            }
        }

        Object network = getNetworkAt(transmitterLevel, transmitterPos);
        if (network == null) {
            return ItemStack.EMPTY;
        }

        try {
            Object storage = getStorageComponent(network);
            if (storage == null) {
                return ItemStack.EMPTY;
            }

            ItemStack blockStack = new ItemStack(block);
            // Blocks whose item form is not a BlockItem are rejected before any RS call is made.
            if (!(blockStack.getItem() instanceof BlockItem)) {
                return ItemStack.EMPTY;
            }
            
            Object itemResource = ofItemStackMethod.invoke(null, blockStack);
            
            // Find extract method
            Method extractMethod = storage.getClass().getMethod("extract", resourceKeyClass, long.class, actionClass, actorClass);
            Object actor = createActor();
            
            // Dry run first. Example: with amount 64 and a simulated result of 40, nothing is
            // executed and EMPTY is returned, so a partial stack is never removed. The count from
            // the executed call, not amount, sets the size of the returned stack.
            long available = (Long) extractMethod.invoke(storage, itemResource, (long) amount, actionSimulate, actor);
            if (available >= amount) {
                long extracted = (Long) extractMethod.invoke(storage, itemResource, (long) amount, actionExecute, actor);
                if (extracted > 0) {
                    return (ItemStack) toItemStackMethod.invoke(itemResource, extracted);
                }
            }
        } catch (Exception e) {
            // Silently fail - likely RS API is incompatible
        }
        
        return ItemStack.EMPTY;
    }

    /**
     * Uses the same binding, dimension and range checks as extractBlockFromRS, but only reads the
     * stored quantity without removing anything.
     */
    public static int countBlocksInRS(Player player, ItemStack trowel, Block block) {
        // Initialize reflection if needed
        initReflection();
        if (reflectionFailed) {
            return 0;
        }
        
        TrowelData data = TrowelData.getOrCreate(trowel);
        if (!data.isRSBound()) {
            return 0;
        }

        Level level = player.level();
        BlockPos transmitterPos = data.getRSTransmitterPos();
        ResourceKey<Level> dimension = data.getRSDimension();
        
        boolean sameDimension = level.dimension().equals(dimension);
        Level transmitterLevel = sameDimension ? level : player.getServer().getLevel(dimension);
        
        if (transmitterLevel == null) {
            return 0;
        }

        // Check if we have a dimension card for cross-dimensional access
        if (!sameDimension) {
            boolean hasCrossDimensionAccess = hasRSDimensionCard(transmitterLevel, transmitterPos);
            if (!hasCrossDimensionAccess) {
                return 0;
            }
        }

        if (sameDimension) {
            double distance = player.position().distanceTo(Vec3.atCenterOf(transmitterPos));
            double maxRange = getWirelessRange(transmitterLevel, transmitterPos);
            if (distance > maxRange) {
                return 0;
            }
        }

        Object network = getNetworkAt(transmitterLevel, transmitterPos);
        if (network == null) {
            return 0;
        }

        try {
            Object storage = getStorageComponent(network);
            if (storage == null) {
                return 0;
            }

            ItemStack blockStack = new ItemStack(block);
            if (!(blockStack.getItem() instanceof BlockItem)) {
                return 0;
            }
            
            Object itemResource = ofItemStackMethod.invoke(null, blockStack);
            
            // get(ResourceKey) returns long - search for the method
            Method getMethod = storage.getClass().getMethod("get", resourceKeyClass);
            long count = (Long) getMethod.invoke(storage, itemResource);
            // RS reports counts as a long, and values beyond the int range are capped. Example:
            // 3,000,000,000 becomes 2,147,483,647.
            return (int) Math.min(count, Integer.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return 0;
    }

    /**
     * Applies the same reachability rule as the extract path, without needing reflection. Another
     * dimension requires a dimension card and ignores distance. In the same dimension, the
     * straight-line distance to the transmitter's block center is compared against its range, and
     * the range itself is inclusive.
     */
    public static boolean isInRange(Level level, Player player, ItemStack trowel) {
        TrowelData data = TrowelData.getOrCreate(trowel);
        if (!data.isRSBound()) {
            return false;
        }

        BlockPos transmitterPos = data.getRSTransmitterPos();
        ResourceKey<Level> dimension = data.getRSDimension();
        
        boolean sameDimension = level.dimension().equals(dimension);
        Level transmitterLevel = sameDimension ? level : player.getServer().getLevel(dimension);
        
        if (transmitterLevel == null) {
            return false;
        }

        // Check if we have a dimension card for cross-dimensional access
        if (!sameDimension) {
            boolean hasCrossDimensionAccess = hasRSDimensionCard(transmitterLevel, transmitterPos);
            return hasCrossDimensionAccess;
        }

        double distance = player.position().distanceTo(Vec3.atCenterOf(transmitterPos));
        double maxRange = getWirelessRange(transmitterLevel, transmitterPos);
        return distance <= maxRange;
    }

    /**
     * Tries four lookups in turn on the block entity at pos and returns the first non-null
     * network: a getNetworkForItem method, a mainNetworkNode field anywhere in the class chain,
     * the containers exposed through the provider interface, and finally a getNode method. An
     * exception in one approach is swallowed so the next one can run.
     */
    private static Object getNetworkAt(Level level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) {
            return null;
        }

        // Try getNetworkForItem() first
        try {
            Method getNetworkForItemMethod = be.getClass().getMethod("getNetworkForItem");
            Object network = getNetworkForItemMethod.invoke(be);
            if (network != null) {
                return network;
            }
        } catch (Exception e) {
            // Not this type, continue to next approach
        }

        // Try mainNetworkNode field with getter
        try {
            Field mainNodeField = null;
            Class<?> currentClass = be.getClass();
            
            // Walk up class hierarchy to find field
            while (currentClass != null && mainNodeField == null) {
                try {
                    mainNodeField = currentClass.getDeclaredField("mainNetworkNode");
                } catch (NoSuchFieldException e) {
                    currentClass = currentClass.getSuperclass();
                }
            }
            
            if (mainNodeField != null) {
                // The field may be non-public, so access checks are turned off before reading it.
                mainNodeField.setAccessible(true);
                Object node = mainNodeField.get(be);
                if (node != null) {
                    Method getNetworkMethod = node.getClass().getMethod("getNetwork");
                    Object network = getNetworkMethod.invoke(node);
                    if (network != null) {
                        return network;
                    }
                }
            }
        } catch (Exception e) {
            // Continue to next approach
        }

        // Try to get it through the NetworkNodeContainerProvider interface
        try {
            Class<?> providerClass = Class.forName("com.refinedmods.refinedstorage.common.api.support.network.NetworkNodeContainerProvider");
            if (providerClass.isInstance(be)) {
                Method getContainers = providerClass.getMethod("getContainers");
                Object containers = getContainers.invoke(be);
                
                if (containers instanceof Iterable) {
                    // The first container that is an in-world container, has a node, and returns a
                    // non-null network wins; any other container is skipped.
                    for (Object container : (Iterable<?>) containers) {
                        Class<?> inWorldContainerClass = Class.forName("com.refinedmods.refinedstorage.common.api.support.network.InWorldNetworkNodeContainer");
                        if (inWorldContainerClass.isInstance(container)) {
                            Method getNode = inWorldContainerClass.getMethod("getNode");
                            Object node = getNode.invoke(container);
                            if (node != null) {
                                Method getNetwork = node.getClass().getMethod("getNetwork");
                                Object network = getNetwork.invoke(node);
                                if (network != null) {
                                    return network;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Continue to next approach
        }

        // Try getNode() as last resort
        try {
            Method getNodeMethod = be.getClass().getMethod("getNode");
            Object node = getNodeMethod.invoke(be);
            if (node == null) {
                return null;
            }
            
            Method getNetworkMethod = node.getClass().getMethod("getNetwork");
            return getNetworkMethod.invoke(node);
        } catch (Exception e) {
            // All approaches failed
        }

        return null;
    }

    /**
     * Asks the network for the component keyed by the StorageNetworkComponent class. Returns null
     * if reflection never initialized or if the lookup throws.
     */
    private static Object getStorageComponent(Object network) {
        // Initialize reflection if needed
        initReflection();
        if (reflectionFailed || storageComponentClass == null) {
            return null;
        }
        
        try {
            Method getComponent = network.getClass().getMethod("getComponent", Class.class);
            return getComponent.invoke(network, storageComponentClass);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a dynamic proxy for the RS Actor interface that answers getName with "MechTrowel" and
     * returns null for every other method. If the class cannot be found, null is handed on as the
     * actor.
     */
    private static Object createActor() {
        try {
            Class<?> actorClass = Class.forName("com.refinedmods.refinedstorage.api.storage.Actor");
            return Proxy.newProxyInstance(
                actorClass.getClassLoader(),
                new Class<?>[] { actorClass },
                (proxy, method, args) -> {
                    if ("getName".equals(method.getName())) {
                        return "MechTrowel";
                    }
                    return null;
                }
            );
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Either an infinity card or a dimension card in the transmitter's upgrades counts here, so
     * both lift the range limit in getWirelessRange. Only non-empty ItemStack entries of a List
     * return value are inspected, and any other shape gives false.
     */
    private static boolean hasRSInfinityCard(Level level, BlockPos transmitterPos) {
        if (!RS_INFINITY_BOOSTER_LOADED) return false;
        
        BlockEntity be = level.getBlockEntity(transmitterPos);
        if (be == null) return false;

        try {
            // Access getUpgrades() via reflection
            Method getUpgradesMethod = be.getClass().getMethod("getUpgrades");
            Object upgrades = getUpgradesMethod.invoke(be);
            
            if (upgrades instanceof List) {
                for (Object upgrade : (List<?>) upgrades) {
                    if (upgrade instanceof ItemStack && !((ItemStack) upgrade).isEmpty()) {
                        ItemStack stack = (ItemStack) upgrade;
                        Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
                        String idStr = itemId.toString();
                        
                        // Check for full item ID strings - avoid direct class references
                        if (idStr.equals("rsinfinitybooster:infinity_card") || 
                            idStr.equals("rsinfinitybooster:dimension_card")) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Silently handle if reflection fails
        }
        
        return false;
    }

    /**
     * Only the dimension card qualifies here. It alone opens cross-dimension access in the
     * extract, count and range checks.
     */
    private static boolean hasRSDimensionCard(Level level, BlockPos transmitterPos) {
        if (!RS_INFINITY_BOOSTER_LOADED) return false;
        
        BlockEntity be = level.getBlockEntity(transmitterPos);
        if (be == null) return false;

        try {
            // Access getUpgrades() via reflection
            Method getUpgradesMethod = be.getClass().getMethod("getUpgrades");
            Object upgrades = getUpgradesMethod.invoke(be);
            
            if (upgrades instanceof List) {
                for (Object upgrade : (List<?>) upgrades) {
                    if (upgrade instanceof ItemStack && !((ItemStack) upgrade).isEmpty()) {
                        ItemStack stack = (ItemStack) upgrade;
                        Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
                        String idStr = itemId.toString();
                        
                        // Check for full item ID string - avoid direct class references
                        if (idStr.equals("rsinfinitybooster:dimension_card")) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Silently handle if reflection fails
        }
        
        return false;
    }

    /**
     * Returns the transmitter's range in blocks. It is Double.MAX_VALUE with a qualifying upgrade
     * card, otherwise a numeric getRange result, otherwise 16.0. The 16.0 fallback also applies
     * when no block entity is at pos.
     */
    private static double getWirelessRange(Level level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) return 16.0;

        // Check if we have an RS Infinity Card upgrade for unlimited range
        if (hasRSInfinityCard(level, pos)) {
            return Double.MAX_VALUE;
        }

        // Try a declared getRange() first (may be non-public), then a public inherited one
        try {
            // getDeclaredMethod finds getRange only if this exact class declares it, including a
            // non-public one. An inherited public getRange is reached through the getMethod
            // fallback in the catch.
            Method method = be.getClass().getDeclaredMethod("getRange");
            method.setAccessible(true);
            Object result = method.invoke(be);
            
            if (result instanceof Number) {
                return ((Number) result).doubleValue();
            }
        } catch (Exception e) {
            // If reflection fails, try public method
            try {
                Method method = be.getClass().getMethod("getRange");
                Object result = method.invoke(be);
                
                if (result instanceof Number) {
                    return ((Number) result).doubleValue();
                }
            } catch (Exception ex) {
                // All reflection attempts failed
            }
        }
        
        // Default fallback range
        return 16.0;
    }

    /**
     * Matches by registry id, so only the standard and creative wireless transmitter blocks
     * qualify. Air is rejected before the registry lookup.
     */
    public static boolean isWirelessTransmitter(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        
        Identifier blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String blockIdStr = blockId.toString();
        
        // Use full block ID strings - avoid direct class references
        if (blockIdStr.equals("refinedstorage:wireless_transmitter")) {
            return true;
        }
        
        if (blockIdStr.equals("refinedstorage:creative_wireless_transmitter")) {
            return true;
        }
        
        return false;
    }

    /**
     * Overwrites any earlier binding. Position, dimension and the bound and active flags are set
     * together, then saved onto the trowel stack.
     */
    public static boolean bindToWirelessTransmitter(ItemStack trowel, Level level, BlockPos pos, Player player) {
        if (!isWirelessTransmitter(level, pos)) {
            return false;
        }

        TrowelData data = TrowelData.getOrCreate(trowel);
        data.setRSBound(true);
        data.setRSTransmitterPos(pos);
        data.setRSDimension(level.dimension());
        data.setRSActive(true);
        data.save(trowel);
        return true;
    }

    /**
     * Resets each binding field to false or null and saves. After this, the isRSBound checks make
     * extraction, counting and range checks return empty, zero or false.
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
