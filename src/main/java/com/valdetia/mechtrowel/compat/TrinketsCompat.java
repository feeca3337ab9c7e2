package com.valdetia.mechtrowel.compat;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_7923;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

/**
 * Compatibility layer for Trinkets mod.
 * Accesses the Trinkets API through reflection so the mod works without Trinkets installed.
 * Finds blocks and backpacks in trinket slots.
 */
public class TrinketsCompat {

    /**
     * Set once in the static block. It stays false when the mod is absent or any reflective lookup
     * failed, so every public method can return early.
     */
    private static boolean TRINKETS_LOADED = false;
    private static Class<?> TRINKETS_API_CLASS = null;
    private static java.lang.reflect.Method GET_TRINKET_COMPONENT = null;
    
    static {
        // Safe check for Trinkets mod using Fabric API (no class loading)
        TRINKETS_LOADED = FabricLoader.getInstance().isModLoaded("trinkets");
        
        // Only try to load classes if Trinkets is loaded
        if (TRINKETS_LOADED) {
            // A failure here leaves TRINKETS_LOADED false, so the public methods return their
            // empty results instead of throwing later.
            try {
                TRINKETS_API_CLASS = Class.forName("dev.emi.trinkets.api.TrinketsApi");
                // getTrinketComponent is static, which is why it is later invoked with a null
                // receiver.
                GET_TRINKET_COMPONENT = TRINKETS_API_CLASS.getMethod("getTrinketComponent", class_1309.class);
            } catch (Exception e) {
                // If reflection setup fails, disable Trinkets support
                TRINKETS_LOADED = false;
            }
        }
    }
    
    /**
     * Find items in a player's Trinkets slots using reflection.
     * @param player The player to check
     * @param block The block to search for
     * @return ItemStack if found, EMPTY if not
     */
    public static class_1799 findBlockInTrinkets(class_1657 player, class_2248 block) {
        if (!TRINKETS_LOADED || GET_TRINKET_COMPONENT == null) {
            return class_1799.field_8037;
        }
        
        // Any reflective failure below (a missing method, an unexpected type, a failed cast) lands
        // in the catch and yields the empty stack.
        try {
            // The returned value is Optional-like. Its isPresent and get are reached by name
            // because no Trinkets type is visible at compile time.
            Object optional = GET_TRINKET_COMPONENT.invoke(null, player);
            if (optional == null) {
                return class_1799.field_8037;
            }

            java.lang.reflect.Method isPresentMethod = optional.getClass().getMethod("isPresent");
            boolean isPresent = (boolean) isPresentMethod.invoke(optional);
            if (!isPresent) {
                return class_1799.field_8037;
            }

            java.lang.reflect.Method getMethod = optional.getClass().getMethod("get");
            Object component = getMethod.invoke(optional);
            if (component == null) {
                return class_1799.field_8037;
            }

            java.lang.reflect.Method getAllEquippedMethod = component.getClass().getMethod("getAllEquipped");
            Object equippedList = getAllEquippedMethod.invoke(component);
            
            // getAllEquipped is expected to be a List of pairs whose second element (getB) is the
            // stack. Any other shape falls through to the empty result.
            if (equippedList instanceof java.util.List<?> list) {
                for (Object tuple : list) {
                    java.lang.reflect.Method getBMethod = tuple.getClass().getMethod("getB");
                    class_1799 stack = (class_1799) getBMethod.invoke(tuple);

                    // Skip backpacks - we never consume blocks from backpacks
                    if (!stack.method_7960() && !isBackpackItem(stack) && stack.method_7909() instanceof class_1747 blockItem && blockItem.method_7711() == block) {
                        // Only the first match in list order is returned, as getB gave it.
                        return stack;
                    }
                }
            }
        } catch (Exception e) {
            // Silently fail
        }
        
        return class_1799.field_8037;
    }
    
    /**
     * Count blocks in trinkets using reflection.
     */
    public static int countBlocksInTrinkets(class_1657 player, class_2248 block) {
        if (!TRINKETS_LOADED || GET_TRINKET_COMPONENT == null) {
            return 0;
        }

        int count = 0;
        // If reflection fails partway through, the count summed so far is returned, so the total
        // can be lower than what is equipped.
        try {
            Object optional = GET_TRINKET_COMPONENT.invoke(null, player);
            if (optional == null) {
                return count;
            }

            java.lang.reflect.Method isPresentMethod = optional.getClass().getMethod("isPresent");
            boolean isPresent = (boolean) isPresentMethod.invoke(optional);
            if (!isPresent) {
                return count;
            }

            java.lang.reflect.Method getMethod = optional.getClass().getMethod("get");
            Object component = getMethod.invoke(optional);
            if (component == null) {
                return count;
            }

            java.lang.reflect.Method getAllEquippedMethod = component.getClass().getMethod("getAllEquipped");
            Object equippedList = getAllEquippedMethod.invoke(component);
            
            if (equippedList instanceof java.util.List<?> list) {
                for (Object tuple : list) {
                    java.lang.reflect.Method getBMethod = tuple.getClass().getMethod("getB");
                    class_1799 stack = (class_1799) getBMethod.invoke(tuple);

                    if (!stack.method_7960() && !isBackpackItem(stack) && stack.method_7909() instanceof class_1747 blockItem && blockItem.method_7711() == block) {
                        // Adds each matching stack's amount. For example, slots holding 16 and 3
                        // give 19.
                        count += stack.method_7947();
                    }
                }
            }
        } catch (Exception e) {
            // Silently fail
        }
        
        return count;
    }
    
    /**
     * Consume a block from trinkets using reflection.
     */
    public static boolean consumeBlockFromTrinkets(class_1657 player, class_2248 block) {
        if (!TRINKETS_LOADED || GET_TRINKET_COMPONENT == null) {
            return false;
        }

        try {
            Object optional = GET_TRINKET_COMPONENT.invoke(null, player);
            if (optional == null) {
                return false;
            }

            java.lang.reflect.Method isPresentMethod = optional.getClass().getMethod("isPresent");
            boolean isPresent = (boolean) isPresentMethod.invoke(optional);
            if (!isPresent) {
                return false;
            }

            java.lang.reflect.Method getMethod = optional.getClass().getMethod("get");
            Object component = getMethod.invoke(optional);
            if (component == null) {
                return false;
            }
            
            // Walk the slot inventories so the matching stack can be written back
            java.lang.reflect.Method getInventoryMethod = component.getClass().getMethod("getInventory");
            // Walks getInventory's nested maps (group, then slot, then inventory) rather than
            // getAllEquipped, because writing back needs an inventory and an index.
            Object inventoryMap = getInventoryMethod.invoke(component);
            
            if (inventoryMap instanceof java.util.Map<?, ?> map) {
                // Iterate through the slot groups
                for (Object groupEntry : map.entrySet()) {
                    java.util.Map.Entry<?, ?> entry = (java.util.Map.Entry<?, ?>) groupEntry;
                    Object groupInventory = entry.getValue();
                    
                    if (groupInventory instanceof java.util.Map<?, ?> slotMap) {
                        // Iterate through the slots of this group
                        for (Object slotEntry : slotMap.entrySet()) {
                            java.util.Map.Entry<?, ?> se = (java.util.Map.Entry<?, ?>) slotEntry;
                            Object trinketInventory = se.getValue();
                            
                            // Container methods are looked up by name
                            java.lang.reflect.Method getSizeMethod = trinketInventory.getClass().getMethod("method_5439");
                            // The size, get and set methods are resolved on each slot inventory
                            // by exact runtime name and signature. If one is missing, the catch
                            // ends the whole search with false.
                            int size = (int) getSizeMethod.invoke(trinketInventory);
                            
                            java.lang.reflect.Method getItemMethod = trinketInventory.getClass().getMethod("method_5438", int.class);
                            java.lang.reflect.Method setItemMethod = trinketInventory.getClass().getMethod("method_5447", int.class, class_1799.class);
                            
                            for (int i = 0; i < size; i++) {
                                class_1799 stack = (class_1799) getItemMethod.invoke(trinketInventory, i);

                                // Skip backpacks - we never consume blocks from backpacks
                                if (!stack.method_7960() && !isBackpackItem(stack) && stack.method_7909() instanceof class_1747 blockItem && blockItem.method_7711() == block) {
                                    // Consume one item from this stack
                                    class_1799 newStack = stack.method_7972();
                                    // The copy is reduced by one and stored at the same index,
                                    // e.g. a stack of 5 is written back as 4.
                                    newStack.method_7934(1);
                                    setItemMethod.invoke(trinketInventory, i, newStack);
                                    // Stops at the first match, so at most one block is taken per
                                    // call. Returns true only after setItem ran without throwing.
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Silently fail
        }
        
        return false;
    }
    
    /**
     * Get all backpack items from trinkets using reflection.
     * @param player The player to search
     * @return List of backpack ItemStacks found in trinkets
     */
    public static List<class_1799> getContainersFromTrinkets(class_1657 player) {
        // This list is returned on every path. It may be empty, or only partly filled if
        // reflection failed midway.
        List<class_1799> containers = new ArrayList<>();
        
        if (!TRINKETS_LOADED || GET_TRINKET_COMPONENT == null) {
            return containers;
        }

        try {
            Object optional = GET_TRINKET_COMPONENT.invoke(null, player);
            if (optional == null) {
                return containers;
            }

            java.lang.reflect.Method isPresentMethod = optional.getClass().getMethod("isPresent");
            boolean isPresent = (boolean) isPresentMethod.invoke(optional);
            if (!isPresent) {
                return containers;
            }

            java.lang.reflect.Method getMethod = optional.getClass().getMethod("get");
            Object component = getMethod.invoke(optional);
            if (component == null) {
                return containers;
            }

            java.lang.reflect.Method getAllEquippedMethod = component.getClass().getMethod("getAllEquipped");
            Object equippedList = getAllEquippedMethod.invoke(component);
            
            if (equippedList instanceof java.util.List<?> list) {
                for (Object tuple : list) {
                    java.lang.reflect.Method getBMethod = tuple.getClass().getMethod("getB");
                    class_1799 stack = (class_1799) getBMethod.invoke(tuple);
                    
                    // Check if this is a backpack item
                    if (!stack.method_7960() && isBackpackItem(stack)) {
                        // Stacks are added in equipped-list order, as getB returned them.
                        containers.add(stack);
                    }
                }
            }
        } catch (Exception e) {
            // Silently fail
        }
        
        return containers;
    }
    
    /**
     * Check if an ItemStack looks like a backpack item, by its names or bundle contents.
     */
    private static boolean isBackpackItem(class_1799 stack) {
        // Three names are tested, each lowercased so the match ignores case: the Java class name,
        // toString, and registryName. Substring matching means any name containing "bag", "pouch"
        // or "backpack" anywhere counts.
        String itemClass = stack.method_7909().getClass().getName().toLowerCase();
        String itemId = stack.method_7909().toString().toLowerCase();
        String registryName = class_7923.field_41178.method_10221(stack.method_7909()).toString().toLowerCase();
        
        // Check for backpack-like patterns
        boolean isBackpack = itemClass.contains("backpack") || itemClass.contains("bag") || itemClass.contains("pouch") ||
                           itemId.contains("backpack") || itemId.contains("bag") || itemId.contains("pouch") ||
                           registryName.contains("backpack") || registryName.contains("bag") || registryName.contains("pouch");
        
        // Also check if it has bundle contents (another indicator of backpacks)
        if (!isBackpack) {
            // Runs only when no name matched. A null component, or one holding no stacks, does not
            // mark the item as a backpack.
            class_9288 contents = stack.method_57824(class_9334.field_49622);
            isBackpack = contents != null && !contents.method_57489().toList().isEmpty();
        }
        
        return isBackpack;
    }
}
