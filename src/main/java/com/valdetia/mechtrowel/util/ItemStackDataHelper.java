package com.valdetia.mechtrowel.util;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

/**
 * Shared classification of item stacks by the payload they carry.
 */
public class ItemStackDataHelper {
    /**
     * Check if stack carries block entity data, container contents, custom name, or any other non-default data.
     * This includes:
     * - Block entity data (chests, furnaces, etc.)
     * - Container contents (shulker boxes, bundles, etc.)
     * - Custom names
     * - Any other data components on the stack
     */
    public static boolean carriesData(ItemStack stack) {
        // An empty stack never counts as carrying data.
        if (stack.isEmpty()) return false;
        
        // Check for block entity data (chests, furnaces, etc.)
        if (stack.has(DataComponents.BLOCK_ENTITY_DATA)) {
            return true;
        }

        // Check for container contents (shulker boxes, bundles, etc.)
        if (stack.has(DataComponents.CONTAINER)) {
            return true;
        }

        // Check for custom name
        if (stack.has(DataComponents.CUSTOM_NAME)) {
            return true;
        }
        // Any component that differs from the item's defaults counts. This includes changed damage
        // or enchantments, so a used tool also counts as carrying data.
        if (!stack.getComponentsPatch().isEmpty()) {
            return true;
        }

        // Default: no data
        return false;
    }
}
