package com.valdetia.mechtrowel.compat.ae2;

import appeng.api.config.Actionable;
import appeng.api.features.GridLinkables;
import appeng.api.features.IGridLinkableHandler;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.valdetia.mechtrowel.registry.ModRegistry;
import com.valdetia.mechtrowel.util.PlatformUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * AE2 compatibility methods for the Mech Trowel.
 *
 * <p>Optional integrations (ae2wtlib, Curios, AE Infinity Booster) are
 * accessed via registry lookups and reflection.
 *
 * <p><b>Note on GridLinkables:</b> The {@link IGridLinkableHandler#link}
 * method only receives a {@link GlobalPos} -- not the linking player.
 */
public class AE2Methods {

    // ================================================================
    //  Detection & Registration
    // ================================================================

    private static final boolean AE2WTLIB_LOADED = PlatformUtil.isModLoaded("ae2wtlib");
    private static DataComponentType<?> SINGULARITY_COMPONENT = null;
    private static boolean singularityComponentLookupAttempted = false;

    private static DataComponentType<ItemStack> getSingularityComponent() {
        if (!AE2WTLIB_LOADED) return null;
        // The flag is set before the lookup, so the registry is queried at most once per run, even
        // when the lookup fails or finds nothing and the cached value stays null.
        if (!singularityComponentLookupAttempted) {
            singularityComponentLookupAttempted = true;
            try {
                SINGULARITY_COMPONENT = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(
                        Identifier.parse("ae2wtlib:singularity"));
            } catch (Exception e) {
                // Component not found
            }
        }
        // Unchecked cast; null means the component is unavailable and callers treat that as no
        // singularity.
        return (DataComponentType<ItemStack>) SINGULARITY_COMPONENT;
    }

    private static boolean hasQuantumSingularity(ItemStack stack) {
        // Empty stacks are rejected before the component lookup.
        if (stack.isEmpty()) return false;

        var component = getSingularityComponent();
        if (component == null) return false;

        try {
            // The component holds an ItemStack; a missing or empty value counts as no singularity.
            ItemStack singularity = stack.get(component);
            return singularity != null && !singularity.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks if player has a wireless terminal with Quantum Singularity
     * in inventory or Curios slots.
     */
    private static boolean hasQuantumLinkedTerminal(Player player) {
        // Skips the full inventory scan when ae2wtlib is absent.
        if (!AE2WTLIB_LOADED) return false;

        // Check main inventory
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (hasQuantumSingularity(stack)) {
                return true;
            }
        }

        // Check Curios if available
        if (PlatformUtil.isModLoaded("curios")) {
            // Any exception from the Curios path is swallowed and the player is treated as having
            // no Quantum terminal there.
            try {
                if (hasQuantumTerminalInCurios(player)) {
                    return true;
                }
            } catch (Exception e) {
                // Curios API call failed
            }
        }

        return false;
    }

    /**
     * Checks Curios slots for wireless terminal with Quantum Singularity.
     */
    private static boolean hasQuantumTerminalInCurios(Player player) {
        try {
            // Use reflection to avoid hard dependency on Curios API
            Class<?> curiosApiClass = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            java.lang.reflect.Method getCuriosInventory = curiosApiClass.getMethod(
                "getCuriosInventory", net.minecraft.world.entity.LivingEntity.class);
            Object lazyOptional = getCuriosInventory.invoke(null, player);

            if (lazyOptional != null) {
                // orElse(null) to get inventory
                java.lang.reflect.Method orElse = lazyOptional.getClass().getMethod("orElse", Object.class);
                // Wrapping the null in an array makes the varargs call pass one null argument to
                // orElse; a bare null would be read as an empty argument list.
                Object inventory = orElse.invoke(lazyOptional, new Object[]{null});

                if (inventory != null) {
                    // Get equippedCurios handler
                    java.lang.reflect.Method getEquipped = inventory.getClass().getMethod("getEquippedCurios");
                    Object equipped = getEquipped.invoke(inventory);

                    if (equipped != null) {
                        // Iterate the equipped slots
                        java.lang.reflect.Method getSlots = equipped.getClass().getMethod("getSlots");
                        // The reflective result is boxed; the cast unboxes the slot count.
                        int slots = (int) getSlots.invoke(equipped);
                        java.lang.reflect.Method getStackInSlot = equipped.getClass().getMethod("getStackInSlot", int.class);

                        for (int i = 0; i < slots; i++) {
                            // Each equipped slot is checked with the same test as the main
                            // inventory.
                            ItemStack stack = (ItemStack) getStackInSlot.invoke(equipped, i);
                            if (hasQuantumSingularity(stack)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Curios API call failed
        }

        return false;
    }

    /**
     * Registers the Mech Trowel as a valid AE2 GridLinkable.
     */
    public static void registerGridLinkable() {
        // Registered against the trowel item, and canLink also requires a MechTrowelItem.
        GridLinkables.register(ModRegistry.MECH_TROWEL.get(), new IGridLinkableHandler() {
            @Override
            public boolean canLink(ItemStack stack) {
                return stack.getItem() instanceof MechTrowelItem;
            }

            @Override
            public void link(ItemStack stack, GlobalPos pos) {
                // Linking stores both position and dimension, since the access point is later
                // resolved in that stored dimension.
                TrowelData data = TrowelData.getOrCreate(stack);
                data.setAE2Bound(true);
                data.setAE2AccessPointPos(pos.pos());
                data.setAE2Dimension(pos.dimension());
                data.setAE2Active(true);
                data.save(stack);
            }

            @Override
            public void unlink(ItemStack stack) {
                // Unlinking clears the binding, position and dimension written by link.
                TrowelData data = TrowelData.getOrCreate(stack);
                data.setAE2Bound(false);
                data.setAE2AccessPointPos(null);
                data.setAE2Dimension(null);
                data.save(stack);
            }
        });
    }

    // ================================================================
    //  Public API
    // ================================================================

    /**
     * Checks whether the trowel is bound to an ME access point.
     */
    public static boolean isTrowelBound(ItemStack trowel) {
        return TrowelData.getOrCreate(trowel).isAE2Bound();
    }

    /**
     * Attempts to extract the given amount of a block from the AE2 grid.
     *
     * <p>Flow:
     * <ol>
     *   <li>Cross-dimension access requires a Dimension Card or a Quantum terminal.</li>
     *   <li>Resolve target {@link Level} by dimension.</li>
     *   <li>Same-dimension range check (wireless range, or Quantum terminal).</li>
     *   <li>Find block entity at stored position.</li>
     *   <li>Extract grid node → grid → storage service → {@link MEStorage}.</li>
     *   <li>Simulate extraction, then call {@link MEStorage#extract} in
     *       {@link Actionable#MODULATE} mode if the full amount is available.</li>
     * </ol>
     *
     * @return ItemStack collected, or {@link ItemStack#EMPTY} if none available.
     */
    public static ItemStack extractBlockFromME(Player player, ItemStack trowel, Block block, int amount) {
        TrowelData data = TrowelData.getOrCreate(trowel);
        if (!data.isAE2Bound()) {
            return ItemStack.EMPTY;
        }

        Level level = player.level();
        BlockPos accessPointPos = data.getAE2AccessPointPos();
        ResourceKey<Level> dimension = data.getAE2Dimension();

        // Resolve target level
        boolean sameDimension = level.dimension().equals(dimension);
        if (!sameDimension) {
            // Cross-dimension check
            boolean hasCrossDimensionAccess =
                hasDimensionCardInStoredDimension(player, dimension, accessPointPos)
                    || hasQuantumLinkedTerminal(player);

            if (!hasCrossDimensionAccess) {
                return ItemStack.EMPTY;
            }
        }

        // Get the level for the access point
        Level accessPointLevel = sameDimension
            ? level
            : getServerLevel(player, dimension);
        if (accessPointLevel == null) {
            return ItemStack.EMPTY;
        }

        // Range check (only for same-dimension; cross-dimension checked above)
        if (sameDimension) {
            // Measured from the player to the block centre, e.g. player at (0, 64, 0) and access
            // point at (3, 64, 4) gives sqrt(3.5² + 0.5² + 4.5²) ≈ 5.72.
            double distance = player.position().distanceTo(Vec3.atCenterOf(accessPointPos));
            double maxRange = getWirelessRange(accessPointLevel, accessPointPos);
            // A booster card makes maxRange Double.MAX_VALUE, so this test never trips while one
            // is installed.
            if (distance > maxRange) {
                if (!hasQuantumLinkedTerminal(player)) {
                    return ItemStack.EMPTY;
                }
            }
        }

        // Find the ME access point block entity
        BlockEntity be = accessPointLevel.getBlockEntity(accessPointPos);
        if (!(be instanceof IInWorldGridNodeHost gridHost)) {
            return ItemStack.EMPTY;
        }

        // Extract grid node (use null direction or scan sides)
        IGridNode gridNode = gridHost.getGridNode(null);
        if (gridNode == null) {
            // Try all directions
            for (Direction dir : Direction.values()) {
                gridNode = gridHost.getGridNode(dir);
                if (gridNode != null) break;
            }
        }
        if (gridNode == null) {
            return ItemStack.EMPTY;
        }

        // Get grid and storage service
        IGrid grid = gridNode.getGrid();
        if (grid == null) {
            return ItemStack.EMPTY;
        }

        IStorageService storageService = grid.getStorageService();
        MEStorage inventory = storageService.getInventory();

        // Create AEItemKey for the block
        ItemStack blockStack = new ItemStack(block);
        // Blocks whose item form is not a BlockItem are rejected before a grid key is built.
        if (!(blockStack.getItem() instanceof BlockItem)) {
            return ItemStack.EMPTY;
        }

        AEItemKey itemKey = AEItemKey.of(blockStack);
        if (itemKey == null) {
            return ItemStack.EMPTY;
        }

        // Extract from ME inventory
        IActionSource actionSource = IActionSource.ofPlayer(player);
        // The simulated pass removes nothing, so the grid is only modified when the full requested
        // amount is present; a shortfall of even one item returns EMPTY.
        long available = inventory.extract(itemKey, amount, Actionable.SIMULATE, actionSource);

        if (available >= amount) {
            // The real extraction can still yield fewer items than the simulation reported; any
            // positive count is returned as a stack, even if it is below the amount.
            long extracted = inventory.extract(itemKey, amount, Actionable.MODULATE, actionSource);
            if (extracted > 0) {
                return new ItemStack(block, (int) extracted);
            }
        }

        return ItemStack.EMPTY;
    }

    /**
     * Counts available amount of a specific block in the AE2 grid.
     * Does NOT consume anything. Same range checks apply.
     */
    public static int countBlocksInME(Player player, ItemStack trowel, Block block) {
        TrowelData data = TrowelData.getOrCreate(trowel);
        if (!data.isAE2Bound()) {
            return 0;
        }

        Level level = player.level();
        BlockPos accessPointPos = data.getAE2AccessPointPos();
        ResourceKey<Level> dimension = data.getAE2Dimension();

        // Resolve target level
        boolean sameDimension = level.dimension().equals(dimension);
        if (!sameDimension) {
            boolean hasCrossDimensionAccess =
                hasDimensionCardInStoredDimension(player, dimension, accessPointPos)
                    || hasQuantumLinkedTerminal(player);

            if (!hasCrossDimensionAccess) {
                return 0;
            }
        }

        Level accessPointLevel = sameDimension
            ? level
            : getServerLevel(player, dimension);
        if (accessPointLevel == null) {
            return 0;
        }

        // Range check (only for same-dimension; cross-dimension checked above)
        if (sameDimension) {
            double distance = player.position().distanceTo(Vec3.atCenterOf(accessPointPos));
            double maxRange = getWirelessRange(accessPointLevel, accessPointPos);
            if (distance > maxRange) {
                if (!hasQuantumLinkedTerminal(player)) {
                    return 0;
                }
            }
        }

        // Find the ME access point block entity
        BlockEntity be = accessPointLevel.getBlockEntity(accessPointPos);
        if (!(be instanceof IInWorldGridNodeHost gridHost)) {
            return 0;
        }

        // Extract grid node
        IGridNode gridNode = gridHost.getGridNode(null);
        if (gridNode == null) {
            for (Direction dir : Direction.values()) {
                gridNode = gridHost.getGridNode(dir);
                if (gridNode != null) break;
            }
        }
        if (gridNode == null) {
            return 0;
        }

        // Get grid and storage service
        IGrid grid = gridNode.getGrid();
        if (grid == null) {
            return 0;
        }

        IStorageService storageService = grid.getStorageService();
        MEStorage inventory = storageService.getInventory();

        // Create AEItemKey for the block
        ItemStack blockStack = new ItemStack(block);
        if (!(blockStack.getItem() instanceof BlockItem)) {
            return 0;
        }

        AEItemKey itemKey = AEItemKey.of(blockStack);
        if (itemKey == null) {
            return 0;
        }

        // Count available items using getAvailableStacks
        KeyCounter availableStacks = inventory.getAvailableStacks();
        long count = 0;

        for (var entry : availableStacks) {
            if (entry.getKey().equals(itemKey)) {
                count = entry.getLongValue();
                break;
            }
        }

        // Clamps the long grid count into int range, e.g. 3,000,000,000 stored becomes
        // 2,147,483,647.
        return (int) Math.min(count, Integer.MAX_VALUE);
    }

    // ================================================================
    //  Range / availability check (not used by extractBlockFromME)
    // ================================================================

    /**
     * Checks whether the player can access the ME grid from their current
     * position without actually extracting anything.
     *
     * <p>Range rules:
     * <ol>
     *   <li>Cross-dimension → requires a Dimension Card installed in the access
     *       point, or a Quantum Singularity terminal.</li>
     *   <li>Same-dimension with a Quantum Singularity terminal → always in range.</li>
     *   <li>Same-dimension otherwise → check the access point's wireless range.
     *       A Dimension Card or Infinity Card makes the range unlimited.</li>
     * </ol>
     */
    public static boolean isInRange(Level level, Player player, ItemStack trowel) {
        TrowelData data = TrowelData.getOrCreate(trowel);
        if (!data.isAE2Bound()) {
            return false;
        }

        BlockPos accessPointPos = data.getAE2AccessPointPos();
        ResourceKey<Level> dimension = data.getAE2Dimension();

        boolean sameDimension = level.dimension().equals(dimension);
        if (!sameDimension) {
            // Cross-dimension: check Dimension Card or Quantum
            boolean hasCrossDimensionAccess =
                hasDimensionCardInStoredDimension(player, dimension, accessPointPos)
                    || hasQuantumLinkedTerminal(player);

            if (!hasCrossDimensionAccess) {
                return false;
            }
            // A cross-dimension match returns true without checking distance or whether a grid
            // host still stands at the stored position.
            return true;
        }

        // Same dimension: check Quantum first (always in range)
        if (hasQuantumLinkedTerminal(player)) {
            return true;
        }

        // Check same-dimension AE2 range
        BlockEntity be = level.getBlockEntity(accessPointPos);
        // The stored position must still hold a grid node host; otherwise access is denied.
        if (!(be instanceof IInWorldGridNodeHost)) {
            return false;
        }

        double distance = player.position().distanceTo(Vec3.atCenterOf(accessPointPos));
        double maxRange = getWirelessRange(level, accessPointPos);

        return distance <= maxRange;
    }

    // ================================================================
    //  Internal helpers
    // ================================================================

    /**
     * Reflectively checks the AE Infinity Booster slot of the access point
     * block entity.
     *
     * @return 2 for Dimension Card, 1 for Infinity Card, 0 for nothing/mismatch.
     */
    private static int checkRangeBooster(BlockEntity be) {
        try {
            // Only slot 0 of the block entity's internal inventory is read as the booster slot.
            java.lang.reflect.Method getInv = be.getClass().getMethod("getInternalInventory");
            Object inventory = getInv.invoke(be);
            java.lang.reflect.Method getStackInSlot =
                inventory.getClass().getMethod("getStackInSlot", int.class);
            Object stackObj = getStackInSlot.invoke(inventory, 0);
            // A non-ItemStack result or an empty slot means no booster.
            if (!(stackObj instanceof ItemStack stack) || stack.isEmpty()) return 0;

            Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
            String idStr = itemId.toString();
            // Return codes: 2 for a Dimension Card, 1 for an Infinity Card; callers compare
            // against these values.
            if (idStr.equals("aeinfinitybooster:dimension_card")) return 2;
            if (idStr.equals("aeinfinitybooster:infinity_card")) return 1;
            return 0;
        } catch (Exception e) {
            // Any reflective failure, such as a block entity without getInternalInventory, reads
            // as no booster.
            return 0;
        }
    }

    /**
     * Reflectively checks if the block entity at the given position has a
     * Dimension Card installed in its AE Infinity Booster slot.
     */
    private static boolean hasDimensionCard(Level level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        // No block entity at the position means no Dimension Card.
        if (be == null) return false;
        return checkRangeBooster(be) == 2;
    }

    /**
     * Checks if the access point in the stored dimension has a Dimension Card
     * installed. Looks up the target dimension level on the server and
     * delegates to {@link #hasDimensionCard(Level, BlockPos)}.
     */
    private static boolean hasDimensionCardInStoredDimension(
            Player player, ResourceKey<Level> dimension, BlockPos pos) {

        ServerLevel targetLevel = getServerLevel(player, dimension);
        // No server level for the stored dimension means no cross-dimension access through a card.
        if (targetLevel == null) return false;

        return hasDimensionCard(targetLevel, pos);
    }

    /**
     * Gets the server level by dimension key from the player's server.
     */
    private static ServerLevel getServerLevel(Player player, ResourceKey<Level> dimension) {
        MinecraftServer server = player.level().getServer();
        // Returns null on a client, or when the server has no level for that key.
        return server == null ? null : server.getLevel(dimension);
    }

    /**
     * Reads the wireless range of an AE2 access point block entity.
     * If a Dimension Card or Infinity Card is installed, range becomes unlimited.
     * Falls back to 16 blocks if the range cannot be read.
     */
    private static double getWirelessRange(Level level, BlockPos pos) {
        // Check for Dimension Card or Infinity Card first
        BlockEntity be = level.getBlockEntity(pos);
        // Without a block entity the default range of 16 blocks applies.
        if (be == null) return 16.0;
        int boosterType = checkRangeBooster(be);
        if (boosterType > 0) {
            // Either card gives unlimited range; 2 and 1 are both treated alike here.
            return Double.MAX_VALUE; // Dimension Card (2) or Infinity Card (1) = infinite
        }

        // No card - read the block entity's own range
        try {
            java.lang.reflect.Method method = be.getClass().getMethod("getRange");
            Object result = method.invoke(be);
            // Any Number result is accepted and widened to double.
            if (result instanceof Number) {
                return ((Number) result).doubleValue();
            }
        } catch (Exception e) {
            // getRange() doesn't exist
        }

        // Used when getRange is missing, fails, or returns a non-number.
        return 16.0; // Fallback range
    }
}
