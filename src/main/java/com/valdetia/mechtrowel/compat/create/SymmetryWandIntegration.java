package com.valdetia.mechtrowel.compat.create;

import com.valdetia.mechtrowel.util.PlatformUtil;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Applies Create's Wand of Symmetry to trowel placements by reflectively calling
 * the static {@code SymmetryWandItem.apply(Level, ItemStack, Player, BlockPos, BlockState)}.
 */
public final class SymmetryWandIntegration {

    private SymmetryWandIntegration() {}

    /**
     * lookupAttempted stops further lookups after a failed one. applyMethod holds the Method once
     * it is found.
     */
    private static volatile boolean lookupAttempted = false;
    private static volatile Method applyMethod;

    public static boolean isWandOfSymmetry(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (!CreateCompat.isCreateLoaded()) return false;

        Item item = stack.getItem();
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        // Matched by registry id rather than by class, so this check needs no Create classes on
        // the classpath.
        return id != null
            && "create".equals(id.getNamespace())
            && "wand_of_symmetry".equals(id.getPath());
    }

    /**
     * Test every hotbar slot for a wand of symmetry and apply each found instance's
     * symmetry effect to {@code pos}. Server side only.
     */
    public static void applySymmetry(Level level, Player player, BlockPos pos,
                                     BlockState placedState) {
        // Runs only on the server, and only when Create is present.
        if (level.isClientSide() || !PlatformUtil.isModLoaded("create")) {
            return;
        }

        Method apply = resolveApplyMethod();
        if (apply == null) {
            return;
        }

        // Each wand in the hotbar is applied separately, so two wands mirror the placement twice.
        int hotbarSize = Inventory.getSelectionSize();
        for (int slot = 0; slot < hotbarSize; slot++) {
            ItemStack hotbarStack = player.getInventory().getItem(slot);
            if (!isWandOfSymmetry(hotbarStack)) {
                continue;
            }
            try {
                // The receiver is null because apply is a static method.
                apply.invoke(null, level, hotbarStack, player, pos, placedState);
            } catch (Throwable ignored) {
                // Failures of the reflective call are ignored.
            }
        }
    }

    /**
     * Looks up {@code SymmetryWandItem.apply} once and caches the resulting Method.
     * Returns null if the lookup failed.
     */
    private static Method resolveApplyMethod() {
        // The cached Method is checked first, so a lookup that succeeded is never repeated. A
        // lookup that failed returns null for the rest of the run.
        if (applyMethod != null) return applyMethod;
        if (lookupAttempted) return null;
        lookupAttempted = true;
        try {
            Class<?> wandClass = Class.forName(
                "com.simibubi.create.content.equipment.symmetryWand.SymmetryWandItem");
            Method method = wandClass.getMethod(
                "apply", Level.class, ItemStack.class, Player.class, BlockPos.class,
                BlockState.class);
            applyMethod = method;
            return method;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
