package com.valdetia.mechtrowel.item;

import com.valdetia.mechtrowel.client.render.TrowelModel;
import com.valdetia.mechtrowel.compat.rs.RSCompat;
import com.valdetia.mechtrowel.compat.sable.SableCompat;
import com.valdetia.mechtrowel.config.ConfigHelper;
import com.valdetia.mechtrowel.data.BlockRotationConfig;
import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.RotationLockData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.gui.PaletteMenu;
import com.valdetia.mechtrowel.network.GradientMilestonePacket;
import com.valdetia.mechtrowel.network.TrowelMenus;
import com.valdetia.mechtrowel.util.BlockRotationHelper;
import com.valdetia.mechtrowel.util.BlockTransformHelper;
import com.valdetia.mechtrowel.util.CopycatSlabHelper;
import com.valdetia.mechtrowel.util.GradientBlockSelector;
import com.valdetia.mechtrowel.util.GradientSelector;
import com.valdetia.mechtrowel.util.InventorySearchHelper;
import com.valdetia.mechtrowel.util.ItemStackDataHelper;
import com.valdetia.mechtrowel.util.PlacementBlacklist;
import com.valdetia.mechtrowel.util.PlacementTransaction;
import com.valdetia.mechtrowel.util.PlatformUtil;
import com.valdetia.mechtrowel.util.ReplaceSystem;
import com.valdetia.mechtrowel.util.StairPlacementHelper;
import com.valdetia.mechtrowel.util.WandModeHelper;
import com.valdetia.mechtrowel.util.WandUndoManager;
import com.valdetia.mechtrowel.util.WeightedBlockSelector;
import com.valdetia.mechtrowel.util.WorldEditSafety;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The trowel item. Its behaviour depends on the TrowelData stored on the stack: point picking,
 * wand mode, quick mode or builder mode. It also serves as the MenuProvider for its own palette
 * screen.
 */
public class MechTrowelItem extends Item implements MenuProvider {
    
    /**
     * Weak keys let an entry go once its stack is no longer referenced anywhere else. The cache
     * only saves rereading the stack data when the tooltip is rebuilt several times within 100 ms.
     */
    private static final WeakHashMap<ItemStack, CachedTooltipData> tooltipCache = new WeakHashMap<>();
    
    private static class CachedTooltipData {
        final TrowelData data;
        final long timestamp;
        
        CachedTooltipData(TrowelData data) {
            this.data = data;
            this.timestamp = System.currentTimeMillis();
        }
        
        /**
         * Entries older than 100 ms are reread from the stack, so a changed trowel shows its new
         * settings in the tooltip within a tenth of a second.
         */
        boolean isValid() {
            // Cache is valid for 100ms
            return System.currentTimeMillis() - timestamp < 100;
        }
    }
    
    public MechTrowelItem(Properties properties) {
        super(properties);
    }
    
    /**
     * Applies durability damage to the trowel, considering the Unbreaking enchantment.
     * 
     * @param stack The trowel item stack
     * @param player The player using the trowel
     * @param cost Base durability cost
     * @return true if trowel broke, false otherwise
     */
    private boolean applyDurabilityDamage(ItemStack stack, Player player, int cost) {
        int maxDurability = ConfigHelper.getTrowelDurability();
        // A limit of zero or less turns durability off entirely. Creative players never take
        // damage, and their stack is never shrunk.
        if (maxDurability <= 0 || player.isCreative()) {
            return false; // Infinite durability in creative or when config disabled
        }
        
        // Check Unbreaking enchantment
        int unbreakingLevel = EnchantmentHelper.getItemEnchantmentLevel(
            player.level().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.UNBREAKING),
            stack
        );
        
        // Apply durability cost, checking unbreaking for each damage point
        // This makes wand mode benefit more from unbreaking
        int actualDamage = 0;
        // Each durability point rolls separately, with a 1 in (level + 1) chance to land. For
        // example, Unbreaking III with a cost of 4 gives each point a 1 in 4 chance, about one
        // point on average. Without Unbreaking all 4 land.
        for (int i = 0; i < cost; i++) {
            if (unbreakingLevel == 0 || player.level().getRandom().nextInt(unbreakingLevel + 1) == 0) {
                actualDamage++;
            }
        }
        
        // Nothing is written to the stack when every roll is absorbed.
        if (actualDamage == 0) {
            return false; // No damage applied this time
        }
        
        // Get current damage and add
        TrowelData data = TrowelData.getOrCreate(stack);
        int currentDamage = data.getDamage();
        // The trowel breaks on reaching the limit, not on passing it. With a limit of 250 and 248
        // damage, 2 more points make 250 and the stack shrinks by one.
        int newDamage = currentDamage + actualDamage;
        data.setDamage(newDamage);
        data.save(stack);
        
        // Check if broken
        if (newDamage >= maxDurability) {
            // Consume the trowel
            stack.shrink(1);
            // Play break sound
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 1.0F, 1.0F);
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns true if the item durability bar should be shown.
     * Only show durability bar when trowel is actually damaged.
     */
    public boolean isBarVisible(ItemStack stack) {
        int maxDurability = ConfigHelper.getTrowelDurability();
        if (maxDurability <= 0) {
            return false; // Disabled in config
        }
        TrowelData data = TrowelData.getOrCreate(stack);
        int damage = data.getDamage();
        
        // Only show durability bar when the trowel has been damaged
        return damage > 0;
    }
    
    /**
     * Returns the width of the durability bar (0-13 pixels).
     */
    public int getBarWidth(ItemStack stack) {
        int maxDurability = ConfigHelper.getTrowelDurability();
        if (maxDurability <= 0) {
            return 13; // Full bar if disabled
        }
        TrowelData data = TrowelData.getOrCreate(stack);
        // Example: 50 damage out of 200 leaves 0.75, and 13 * 0.75 = 9.75 rounds to a 10-pixel
        // bar.
        float durability = 1.0F - (float)data.getDamage() / (float)maxDurability;
        return Math.round(13 * durability);
    }
    
    /**
     * Returns the color of the durability bar.
     */
    public int getBarColor(ItemStack stack) {
        int maxDurability = ConfigHelper.getTrowelDurability();
        if (maxDurability <= 0) {
            return 0x00FF00; // Green if disabled
        }
        TrowelData data = TrowelData.getOrCreate(stack);
        // Hue runs from one third (green) at full durability down to zero (red). At half
        // durability the hue is one sixth, which is yellow.
        float durability = 1.0F - (float)data.getDamage() / (float)maxDurability;
        // Color from green (full) to red (empty), similar to vanilla tools
        return Mth.hsvToRgb(durability / 3.0F, 1.0F, 1.0F);
    }
    
    /**
     * Right-click on a block. The server does all selection, inventory and world work, and every
     * branch that gets past the checks reports CONSUME.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        BlockPos pos = context.getClickedPos();
        Direction face = context.getClickedFace();
        
        // Without a player there is no inventory to draw from and nobody to reach-check, so the
        // use passes.
        if (player == null) {
            return InteractionResult.PASS;
        }
        
        // Trigger the placement animation on the client
        if (level.isClientSide()) {
            // The client only plays the animation here. Everything below is guarded to the server.
            TrowelModel.triggerPlacementAnimation();
        }
        
        // Only handle placement on server side
        if (!level.isClientSide()) {
            // Used on a Refined Storage wireless transmitter, the trowel binds to its network.
            if (RSCompat.bindToWirelessTransmitter(stack, level, pos, player)) {
                return InteractionResult.CONSUME;
            }
            
            TrowelData data = TrowelData.getOrCreate(stack);
            
            // Handle point selection mode
            if (data.getPointSelectionMode() != TrowelData.PointSelectionMode.NONE) {
                // A pending Start/End pick takes priority over every building mode, so the click
                // sets a point and places nothing.
                return handlePointSelection(context, level, player, stack, pos, data);
            }
            
            // Handle Wand Mode
            if (data.getBuildingMode() == TrowelData.BuildingMode.WAND) {
                return handleWandMode(context, level, player, stack, pos, face, data);
            }
            
            // Normal single placement mode
            BlockState selectedBlock = null;
            PaletteData.WeightedBlock selectedWeightedBlock = null;
            
            if (data.getBuildingMode() == TrowelData.BuildingMode.QUICK) {
                // Quick-place mode - use any block from hotbar
                selectedBlock = selectBlockFromHotbar(player, level);
                if (selectedBlock == null) {
                    PlatformUtil.sendClientMessage(player, 
                        Component.translatable("message.mechtrowel.no_blocks_hotbar"), true);
                    return InteractionResult.FAIL;
                }
            } else {
                // Builder mode - use palette system
                PaletteData palette = data.getActivePalette();
                // Builder mode needs a non-empty active palette even when the gradient below will
                // override the pick, because the palette draw happens first.
                if (palette == null || palette.isEmpty()) {
                    PlatformUtil.sendClientMessage(player, 
                        Component.translatable("message.mechtrowel.no_palette"), true);
                    return InteractionResult.FAIL;
                }
                
                // Select a block using weighted random
                selectedWeightedBlock = WeightedBlockSelector.selectWeightedBlock(palette, level.getRandom());
                if (selectedWeightedBlock == null) {
                    // Palette has no enabled blocks
                    PlatformUtil.sendClientMessage(player, 
                        Component.translatable("message.mechtrowel.palette_disabled"), true);
                    return InteractionResult.FAIL;
                }
                selectedBlock = selectedWeightedBlock.getState();
            }
            
            // Determine where to place the block
            BlockPos placePos;
            BlockState targetState = level.getBlockState(pos);
            // Replace mode picks its target in this order: a non-replaceable block hit through
            // grass or vines, then the clicked block if it is itself replaceable, then the
            // neighbour on the clicked face.
            boolean isReplacing = false;
            
            // Check if replace mode is active
            if (ReplaceSystem.isReplaceModeActive(player, data.isReplaceMode())) {
                // Get the actual block we're looking at through tall grass/vines
                BlockPos actualPos = pos;
                BlockState actualState = targetState;
                Direction actualFace = face;
                
                // If clicked block is replaceable (like tall grass), look through it
                if (actualState.canBeReplaced()) {
                    // Cast a ray through replaceable blocks to hit what's behind (trees, blocks, etc.)
                    BlockHitResult throughHit = findBlockThroughReplaceables(level, player, pos);
                    if (throughHit != null && throughHit.getType() == HitResult.Type.BLOCK) {
                        actualPos = throughHit.getBlockPos();
                        actualState = level.getBlockState(actualPos);
                        actualFace = throughHit.getDirection();
                    }
                }
                
                // Check if we can replace the actual block we found
                if (!actualState.isAir() && !actualState.canBeReplaced() && 
                    ReplaceSystem.canReplaceBlock(level, actualPos, actualState, player)) {
                    // We found a block we can replace through tall grass - use it!
                    placePos = actualPos;
                    // Air and replaceable hits never become replacement targets. The face is
                    // swapped for the face hit behind the vegetation, so rotation follows the real
                    // target.
                    targetState = actualState;
                    face = actualFace;
                    isReplacing = true;
                } else if (targetState.canBeReplaced()) {
                    // Original block is replaceable and we didn't find anything better - place in it
                    placePos = pos;
                } else {
                    // Place on adjacent face
                    placePos = pos.relative(face);
                    targetState = level.getBlockState(placePos);
                    
                    if (!canPlaceBlock(level, placePos, player)) {
                        return InteractionResult.FAIL;
                    }
                }
            } else if (targetState.canBeReplaced()) {
                // Normal mode: clicking on a replaceable block (like tall grass)
                // place directly in the same block position
                placePos = pos;
            } else {
                // Normal placement: place on the adjacent face
                placePos = pos.relative(face);
                targetState = level.getBlockState(placePos);
                
                if (!canPlaceBlock(level, placePos, player)) {
                    return InteractionResult.FAIL;
                }
            }
            
            // For single placement in BUILDER mode with gradient enabled:
            // Re-select block from gradient if gradient is active
            // This allows gradient to override the weighted palette selection
            Float gradientPosition = null;
            GradientSelector.MilestoneInfo milestone = null;
            if (data.getBuildingMode() == TrowelData.BuildingMode.BUILDER &&
                data.isGradientEnabled() && !data.getGradientData().getSections().isEmpty()) {
                // Calculate gradient position and re-select block
                GradientSelector.GradientSectionResult gradientResult = 
                    GradientSelector.selectGradientSection(data, placePos, player);
                
                if (gradientResult.getPrimaryPalette() == null || gradientResult.getPrimaryPalette().isEmpty()) {
                    PlatformUtil.sendClientMessage(player,
                        Component.translatable("message.mechtrowel.gradient_not_configured"), true);
                    return InteractionResult.FAIL;
                }
                
                // Re-select from gradient (overrides weighted palette selection)
                selectedWeightedBlock = GradientBlockSelector.selectGradientBlock(gradientResult, level.getRandom());
                if (selectedWeightedBlock == null) {
                    // Selected gradient palette has no enabled blocks
                    PlatformUtil.sendClientMessage(player, 
                        Component.translatable("message.mechtrowel.palette_disabled"), true);
                    return InteractionResult.FAIL;
                }
                selectedBlock = selectedWeightedBlock.getState();
                // Checked here, before the placement changes anything; reported once it succeeds.
                gradientPosition = GradientSelector.calculateGradientPosition(data.getGradientData(), placePos, player);
                milestone = GradientSelector.detectMilestone(data, placePos, player, data.getLastGradientPosition());
            }
            
            // Get the full block state to place
            boolean useExactState = selectedWeightedBlock != null && selectedWeightedBlock.isExactState();
            net.minecraft.world.level.block.Block blockToPlace = useExactState ? selectedBlock.getBlock() : 
                BlockTransformHelper.getPlacementBlock(selectedBlock.getBlock(), face);
            
            // Check if player has the block in inventory
            boolean hasBlock = InventorySearchHelper.consumeBlockWithVariantFallback(
                    player, blockToPlace, true, data);
            // Two attempts: the face-dependent variant first, then the palette's own block.
            // Creative players pass even when both are missing.
            if (!hasBlock && !player.isCreative()) {
                // If vertical variant not available, try base block
                hasBlock = InventorySearchHelper.consumeBlockWithVariantFallback(
                        player, selectedBlock.getBlock(), true, data);
                if (!hasBlock) {
                    PlatformUtil.sendClientMessage(player, 
                        Component.translatable("message.mechtrowel.no_blocks", selectedBlock.getBlock().getName()), true);
                    return InteractionResult.FAIL;
                }
            }
            
            // Create a fresh hit result for getStateForPlacement
            // This ensures the block places in the correct position every time
            Vec3 hitVec = Vec3.atCenterOf(placePos);
            // Aiming at the centre of placePos means the spot clicked on the face no longer feeds
            // into getStateForPlacement. Only the face and the player's facing do.
            BlockHitResult blockHitResult = new BlockHitResult(hitVec, face, 
                isReplacing ? pos : pos.relative(face), false);
            
            // Create a fresh context for getStateForPlacement based on the hit result
            // This is more reliable than copying the context which has a different hit result
            ItemStack dummyStack = new ItemStack(blockToPlace);
            BlockPlaceContext placeContext = 
                new BlockPlaceContext(
                    player,
                    InteractionHand.MAIN_HAND,
                    dummyStack,
                    blockHitResult);
            
            // Apply smart rotation using getStateForPlacement
            // This automatically sets rotation based on player look direction and the face clicked
            BlockState smartState = blockToPlace.getStateForPlacement(placeContext);
            // A null here would stop the pipeline. The default state keeps it going, and
            // canSurvive below still decides.
            if (smartState == null) {
                // Fallback to default state if getStateForPlacement returns null
                smartState = blockToPlace.defaultBlockState();
            }
            
            // Get rotation config from palette (only for BUILDER mode)
            BlockRotationConfig blockRotationConfig = null;
            // Per-block rotation settings only come from builder palettes. Quick mode has no
            // weighted entry to read them from.
            if (data.getBuildingMode() == TrowelData.BuildingMode.BUILDER && selectedWeightedBlock != null) {
                blockRotationConfig = selectedWeightedBlock.getRotationConfig();
            }
            
            // Apply rotation/flip from rotation lock system (global and per-block settings)
            BlockState finalState = BlockRotationHelper.applyRotation(smartState, data.getRotationLockData(), blockRotationConfig, player, face);
            
            // ALSO apply copycat slab rotation at the final step
            if (CopycatSlabHelper.isCopycatSlab(finalState)) {
                finalState = CopycatSlabHelper.applyCopycatSlabRotation(
                    finalState,
                    data.getRotationLockData(),
                    player,
                    face,
                    placeContext);
            }
            
            // Determine STAIR LINK setting: global takes priority, then per-block config
            boolean stairLinkEnabled = BlockRotationHelper.hasActiveGlobalSettings(data.getRotationLockData()) ? 
                data.getRotationLockData().isStairLink() : 
                (blockRotationConfig != null ? blockRotationConfig.isStairLink() : true); // Default to true
            
            // Apply stair shape logic using the trowel's smart rotation as base
            // This preserves the player-facing direction while adjusting for corners/neighbors
            if (finalState.getBlock() instanceof StairBlock) {
                // Pre-calculate based on trowel rotation so user's intended facing is preserved
                // This will adjust corner shapes (inner/outer) while keeping the same half and base facing
                finalState = StairPlacementHelper.applyStairShape(finalState, level, placePos, stairLinkEnabled);
            }
            
            // An exact palette state discards all the rotation and stair shaping above and is
            // placed as stored.
            if (useExactState) {
                finalState = selectedBlock;
            }

            // Ensure placement is legal (e.g., vines need supports)
            if (!finalState.canSurvive(level, placePos)) {
                // Fall back to smart state to at least try something sensible
                if (!smartState.canSurvive(level, placePos)) {
                    return InteractionResult.FAIL;
                }
                // Only reached when the shaped or exact state cannot survive here. An exact state
                // may be swapped for the plain getStateForPlacement result at this point.
                finalState = smartState;
            }
            if (!WorldEditSafety.validPlacement(level, placePos, finalState, player)) {
                return InteractionResult.FAIL;
            }
            
            // Reserve returns null when the items cannot be taken. The retry charges the palette
            // block when the final state's block is a different variant.
            List<ItemStack> spent = PlacementTransaction.reserve(player, finalState.getBlock(), WorldEditSafety.materialCount(finalState), data);
            if (spent == null && finalState.getBlock() != selectedBlock.getBlock()) {
                spent = PlacementTransaction.reserve(player, selectedBlock.getBlock(), WorldEditSafety.materialCount(finalState), data);
            }
            if (spent == null) return InteractionResult.FAIL;
            // Perform placement or replacement with the finalized state
            boolean success;
            if (isReplacing) {
                success = ReplaceSystem.replaceBlock(level, placePos, targetState, finalState, player);
            } else {
                success = placeBlock(level, placePos, finalState, player, stairLinkEnabled);
            }
            // Reserved items go back only on a failed placement. They are recorded as consumed
            // only once the block is in the world.
            if (!success) {
                PlacementTransaction.refund(player, spent);
                return InteractionResult.FAIL;
            }
            
            if (success) {
                for (ItemStack actual : spent) {
                    PlacementTransaction.recordConsumption(player, actual);
                }
                // A gradient placement that crossed a section boundary since the last one shows a
                // milestone effect on the client.
                if (gradientPosition != null) {
                    data.setLastGradientPosition(gradientPosition);
                    if (milestone != null && data.canShowMilestone(milestone.getUniqueKey())
                            && player instanceof ServerPlayer serverPlayer) {
                        data.markMilestoneShown(milestone.getUniqueKey());
                        PacketDistributor.sendToPlayer(serverPlayer, new GradientMilestonePacket(placePos, milestone.getType()));
                    }
                    data.save(stack);
                }
                // Post-process stairs to ensure ALL properties are correct
                // This runs after the block state is actually in the world
                if (finalState.getBlock() instanceof StairBlock) {
                    StairPlacementHelper.postProcessStairPlacement(level, placePos, finalState, stairLinkEnabled);
                }
                
                // Play sound
                SoundType placeSoundType = finalState.getSoundType();
                level.playSound(null, placePos, placeSoundType.getPlaceSound(), SoundSource.BLOCKS, 1.0f, 1.0f);
                
                // Apply durability damage for single placement
                applyDurabilityDamage(stack, player, ConfigHelper.getSinglePlaceDurabilityCost());
                
                if (level.isClientSide()) {
                    return InteractionResult.CONSUME;
                } else {
                    return InteractionResult.CONSUME;
                }
            }
        }
        
        if (level.isClientSide()) {
            return InteractionResult.CONSUME;
        }
        return InteractionResult.CONSUME;
    }
    
    private BlockState selectBlockFromHotbar(Player player, Level level) {
        // Get all blocks from hotbar (slots 0-8)
        List<BlockState> availableBlocks = new ArrayList<>();
        
        for (int i = 0; i < 9; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            // Only slots 0 to 8 are read. Each qualifying slot is one entry, so a block filling
            // three slots is picked three times as often as one held in a single slot.
            if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                net.minecraft.world.level.block.Block block = blockItem.getBlock();
                // Skip air, data carriers and blacklisted blocks
                if (block != Blocks.AIR && !ItemStackDataHelper.carriesData(stack) &&
                    !PlacementBlacklist.isBlacklisted(block)) {
                    // Stacks carrying data and blacklisted blocks are never chosen. The default
                    // state is used, so quick mode ignores any stored properties.
                    availableBlocks.add(block.defaultBlockState());
                }
            }
        }
        
        if (availableBlocks.isEmpty()) {
            // Null tells the caller to report that no usable block is in the hotbar.
            return null;
        }
        
        // Select a random block from available blocks
        return availableBlocks.get(level.getRandom().nextInt(availableBlocks.size()));
    }
    
    /**
     * Checks run in order: the target must be replaceable, within reach, and clear of the player's
     * box.
     */
    private boolean canPlaceBlock(Level level, BlockPos pos, Player player) {
        BlockState currentState = level.getBlockState(pos);
        
        // Check if we can replace the block at the position
        if (!currentState.canBeReplaced()) {
            return false;
        }
        
        // Check reach distance
        double reach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
        // Both ends go through SableCompat first, so the distance is measured in world
        // coordinates.
        Vec3 eyePos = SableCompat.toWorldPosition(player.level(), player.getEyePosition());
        Vec3 blockCenter = SableCompat.toWorldPosition(level, Vec3.atCenterOf(pos));
        // Reach is compared squared to avoid a square root. With a range of 4.5 the limit is
        // 20.25.
        if (eyePos.distanceToSqr(blockCenter) > reach * reach) {
            return false;
        }
        
        // Check if the block would intersect with the player
        AABB blockBox = SableCompat.toWorldBounds(level, new AABB(pos));
        // Rejects a cell that overlaps the player's bounding box.
        if (SableCompat.toWorldBounds(player.level(), player.getBoundingBox()).intersects(blockBox)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Casts a ray from the player's eyes to find a block that can be hooked onto,
     * looking through any replaceable blocks (like tall grass) that are in the way.
     * This enables replace mode to hook onto blocks even when replaceable blocks are between
     * the trowel and the target.
     * 
     * @param level The world
     * @param player The player
     * @param startPos The initial position the player is targeting
     * @return A BlockHitResult pointing to a non-replaceable block, or null if not found
     */
    private BlockHitResult findBlockThroughReplaceables(Level level, Player player, BlockPos startPos) {
        // Only ray trace when the player is in the same level
        if (level != player.level()) {
            // The ray starts from the player's own eye position, so it is only cast when the
            // player is in this level.
            return null;
        }
        
        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();
        double reach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
        Vec3 endPos = eyePos.add(lookVec.scale(reach));
        
        // Create a custom ClipContext that ignores replaceable blocks
        ClipContext clipContext = new ClipContext(eyePos, endPos, ClipContext.Block.OUTLINE, 
                                                  ClipContext.Fluid.NONE, player) {
            @Override
            public VoxelShape getBlockShape(BlockState state, BlockGetter levelIn, BlockPos posIn) {
                // Skip checking replaceable blocks (like tall grass)
                if (state.canBeReplaced()) {
                    return Shapes.empty();
                }
                // Check non-replaceable blocks normally
                return super.getBlockShape(state, levelIn, posIn);
            }
        };
        
        // Outline shapes are used and fluids are ignored. Replaceable blocks report an empty
        // shape, so the ray passes through grass and vines to the first other block within reach.
        BlockHitResult result = level.clip(clipContext);
        if (result.getType() == HitResult.Type.BLOCK) {
            BlockPos hitPos = result.getBlockPos();
            BlockState hitState = level.getBlockState(hitPos);
            // Make sure we hit a block we might be able to replace
            if (!hitState.canBeReplaced() && !hitState.isAir()) {
                // Only hits that replace mode could use are returned. Air or a replaceable block
                // yields null.
                return result;
            }
        }
        
        return null;
    }
    
    private boolean placeBlock(Level level, BlockPos pos, BlockState state, Player player, boolean stairLink) {
        // This is the last gate before setBlock: the target must pass the safety check, still be
        // replaceable and hold no block entity. Any failure returns false, and the callers then
        // refund the reserved items.
        if (!WorldEditSafety.validPlacement(level, pos, state, player)) {
            return false;
        }
        // Check if we can still place here
        if (!level.getBlockState(pos).canBeReplaced()) {
            return false;
        }
        
        // Check there's no block entity in the way
        if (level.getBlockEntity(pos) != null) {
            return false;
        }
        
        // Use flag 3 (update + notify clients) by default
        int flags = 3;
        
        // Special handling for stairs: if STAIR LINK is disabled, prevent neighbor shape updates
        // Use flag 18 (no update) + manual client notification to avoid state corruption
        if (state.getBlock() instanceof StairBlock && 
            !stairLink) {
            // Flag 18 is 2 (send to clients) plus 16 (skip neighbour shape updates), so a stair
            // placed with stair link off keeps its shape and its neighbours keep theirs. Flag 3 is
            // 1 (notify neighbours) plus 2.
            flags = 18;
        }
        
        if (level.setBlock(pos, state, flags)) {
            // Send block update to clients to ensure they see it
            level.sendBlockUpdated(pos, Blocks.AIR.defaultBlockState(), state, flags);
            return true;
        }
        return false;
    }
    
    /**
     * Handles point selection mode when right-clicking blocks to set Start/End points.
     */
    private InteractionResult handlePointSelection(UseOnContext context, Level level, Player player, 
                                                   ItemStack stack, BlockPos clickedPos, TrowelData data) {
        // Picking a point switches the gradient on if it was off.
        if (!data.isGradientEnabled()) {
            data.setGradientEnabled(true);
        }
        
        GradientData gradientData = data.getGradientData();
        // Taken before either point is set, so only the first point of an empty gradient reopens
        // the GUI. The mode is cleared after one click, so each point needs a fresh selection.
        boolean hadNoPoints = (gradientData.getStartPos() == null && gradientData.getEndPos() == null);
        
        if (data.getPointSelectionMode() == TrowelData.PointSelectionMode.START_POINT) {
            gradientData.setStartPos(clickedPos);
            PlatformUtil.sendClientMessage(player,
                Component.translatable("message.mechtrowel.gradient_start_set",
                    clickedPos.getX(), clickedPos.getY(), clickedPos.getZ()), true);
        } else if (data.getPointSelectionMode() == TrowelData.PointSelectionMode.END_POINT) {
            gradientData.setEndPos(clickedPos);
            PlatformUtil.sendClientMessage(player,
                Component.translatable("message.mechtrowel.gradient_end_set",
                    clickedPos.getX(), clickedPos.getY(), clickedPos.getZ()), true);
        }
        
        // Reset mode to NONE after selection
        data.setPointSelectionMode(TrowelData.PointSelectionMode.NONE);
        
        // Save changes
        data.save(stack);
        // Marks the inventory changed so the edited stack gets synced.
        player.getInventory().setChanged();
        
        // Play feedback sound
        level.playSound(null, clickedPos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 1.0F, 1.0F);
        
        // Reopen GUI only if this was the first point set
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer && hadNoPoints) {
            if (serverPlayer.containerMenu != null) {
                // Pushes the changed stack to the client before the gradient GUI is reopened.
                serverPlayer.containerMenu.broadcastChanges();
            }
            // Opening is queued on the server executor instead of happening inside this use call.
            serverPlayer.level().getServer().execute(() -> {
                TrowelMenus.openGradientGui(serverPlayer, stack);
            });
        }
        
        return level.isClientSide() ? InteractionResult.CONSUME : InteractionResult.CONSUME;
    }
    
    /**
     * Handles Wand Mode placement - places blocks at all connected positions found from the clicked block.
     */
    private InteractionResult handleWandMode(UseOnContext context, Level level, Player player, 
                                            ItemStack stack, BlockPos clickedPos, Direction clickedFace, TrowelData data) {
        // Check if the clicked face is valid for the placement restriction
        if (!WandModeHelper.isValidFaceForRestriction(clickedFace, data.getPlacementRestriction())) {
            PlatformUtil.sendClientMessage(player,
                Component.translatable("message.mechtrowel.wand_invalid_face", data.getPlacementRestriction().label()), true);
            return InteractionResult.FAIL;
        }
        
        // Gradient mode needs both the flag and at least one section. A gradient with no sections
        // falls back to plain palette placement.
        boolean isGradientMode = data.isGradientEnabled() && !data.getGradientData().getSections().isEmpty();
        
        // Get the clicked block state - must not be air
        BlockState clickedState = level.getBlockState(clickedPos);
        // Air cannot anchor a wand search.
        if (clickedState.isAir()) {
            return InteractionResult.FAIL;
        }
        
        // Get the offhand item for matching (may be empty for gradient mode)
        ItemStack offhandItem = player.getOffhandItem();
        
        // Find all connected positions
        boolean isReplaceMode = ReplaceSystem.isReplaceModeActive(player, data.isReplaceMode());
        List<BlockPos> connectedPositions;
        
        if (isGradientMode) {
            // GRADIENT MODE: Use gradient placement matching
            GradientData gradientData = data.getGradientData();
            List<PaletteData> allPalettes = data.getPalettes();
            TrowelData.PlacementRestriction restriction = data.getPlacementRestriction();
            
            // All four searches are capped by the maximum wand block count and filtered by the
            // placement restriction. An empty result ends the use with a mode-specific message
            // before anything is charged.
            if (isReplaceMode) {
                // GRADIENT REPLACE MODE: Replace matching blocks with gradient pattern
                connectedPositions = WandModeHelper.findConnectedPositionsGradientReplace(
                    level, clickedPos, gradientData, allPalettes, offhandItem, clickedFace, player, data.getMaxWandBlocks(), restriction);
                if (connectedPositions.isEmpty()) {
                    PlatformUtil.sendClientMessage(player,
                        Component.translatable("message.mechtrowel.wand_no_replaceable_blocks"), true);
                    return InteractionResult.FAIL;
                }
            } else {
                // GRADIENT PLACEMENT MODE: Fill positions with gradient pattern
                connectedPositions = WandModeHelper.findConnectedPositionsGradient(
                    level, clickedPos, gradientData, allPalettes, offhandItem, clickedFace, player, data.getMaxWandBlocks(), restriction);
                if (connectedPositions.isEmpty()) {
                    PlatformUtil.sendClientMessage(player,
                        Component.translatable("message.mechtrowel.wand_no_gradient_blocks"), true);
                    return InteractionResult.FAIL;
                }
            }
        } else {
            // NORMAL MODE: Use palette-based placement/replacement
            PaletteData palette = data.getActivePalette();
            if (palette == null || palette.isEmpty()) {
                PlatformUtil.sendClientMessage(player, 
                    Component.translatable("message.mechtrowel.no_palette"), true);
                return InteractionResult.FAIL;
            }
            
            TrowelData.PlacementRestriction restriction = data.getPlacementRestriction();
            if (isReplaceMode) {
                // REPLACE MODE: Find replaceable blocks matching palette
                connectedPositions = WandModeHelper.findConnectedPositionsForReplace(
                    level, clickedPos, palette, offhandItem, clickedFace, player, data.getMaxWandBlocks(), restriction);
                if (connectedPositions.isEmpty()) {
                    PlatformUtil.sendClientMessage(player,
                        Component.translatable("message.mechtrowel.wand_no_replaceable_blocks"), true);
                    return InteractionResult.FAIL;
                }
            } else {
                // NORMAL MODE: Find connected positions for placement
                connectedPositions = WandModeHelper.findConnectedPositions(
                    level, clickedPos, palette, offhandItem, clickedFace, player, data.getMaxWandBlocks(), restriction);
                if (connectedPositions.isEmpty()) {
                    PlatformUtil.sendClientMessage(player,
                        Component.translatable("message.mechtrowel.wand_no_palette_blocks"), true);
                    return InteractionResult.FAIL;
                }
            }
        }
        
        // Early exit: Check if player has ANY blocks available before trying to place
        if (!player.isCreative()) {
            // This pre-check makes a use with no matching blocks fail before the per-position
            // loop. Creative players skip it.
            boolean hasAnyBlocks = false;
            if (isGradientMode) {
                // For gradient placement and replacement, check the palettes used in gradient sections
                Set<Integer> checkedPalettes = new HashSet<>();
                for (GradientData.GradientSection section : data.getGradientData().getSections()) {
                    int paletteIndex = section.getPaletteIndex();
                    // Each palette index is checked once, and out-of-range indices are ignored.
                    if (!checkedPalettes.contains(paletteIndex) && paletteIndex >= 0 && paletteIndex < data.getPalettes().size()) {
                        checkedPalettes.add(paletteIndex);
                        PaletteData sectionPalette = data.getPalettes().get(paletteIndex);
                        for (PaletteData.WeightedBlock weightedBlock : sectionPalette.getBlocks()) {
                            net.minecraft.world.level.block.Block block = weightedBlock.getState().getBlock();
                            if (InventorySearchHelper.countBlocksWithVariantFallback(player, block, data) > 0) {
                                hasAnyBlocks = true;
                                break;
                            }
                        }
                        if (hasAnyBlocks) break;
                    }
                }
            } else {
                // For standard placement/replacement, check active palette
                PaletteData palette = data.getActivePalette();
                if (palette != null) {
                    for (PaletteData.WeightedBlock weightedBlock : palette.getBlocks()) {
                        net.minecraft.world.level.block.Block block = weightedBlock.getState().getBlock();
                        if (InventorySearchHelper.countBlocksWithVariantFallback(player, block, data) > 0) {
                            hasAnyBlocks = true;
                            break;
                        }
                    }
                }
            }
            if (!hasAnyBlocks) {
                // Player has no blocks available - fail early
                PlatformUtil.sendClientMessage(player,
                    Component.translatable("message.mechtrowel.wand_no_blocks_available"), true);
                return InteractionResult.FAIL;
            }
        }
        
        // Place or replace blocks at each connected position
        int blocksPlaced = 0;
        boolean noEnabledSelection = false;
        List<WandUndoManager.BlockPlacement> placements = new ArrayList<>();

        // Every failure inside this loop skips just that cell, so the rest of the wand area still
        // fills.
        for (BlockPos placePos : connectedPositions) {
            // Skip positions that would intersect with the player
            AABB blockBox = SableCompat.toWorldBounds(level, new AABB(placePos));
            // Cells overlapping the player's box are skipped, not treated as fatal.
            if (SableCompat.toWorldBounds(player.level(), player.getBoundingBox()).intersects(blockBox)) {
                continue;
            }
            
            // Selection logic:
            // - When gradient is enabled: Use gradient selection (calculate position + select block)
            // - When gradient is disabled: Use standard weighted random palette selection
            PaletteData.WeightedBlock selectedWeightedBlock;
            if (isGradientMode) {
                // Calculate gradient position for this specific placement position
                GradientData gradientData = data.getGradientData();
                // Recomputed for every cell, so each position gets its own point along the
                // gradient.
                GradientSelector.calculateGradientPosition(gradientData, placePos, player);
                
                // Select block from gradient at the calculated position
                GradientSelector.GradientSectionResult gradientResult = 
                    GradientSelector.selectGradientSection(data, placePos, player);
                // A null section skips only this cell.
                if (gradientResult == null) {
                    continue; // Skip this position if no gradient selection
                }
                selectedWeightedBlock = GradientBlockSelector.selectGradientBlock(
                    gradientResult, level.getRandom());
            } else {
                // WAND MODE WITHOUT GRADIENT:
                // Use weighted random palette selection (not offhand item)
                PaletteData palette = data.getActivePalette();
                if (palette == null) {
                    continue;
                }
                selectedWeightedBlock = WeightedBlockSelector.selectWeightedBlock(
                    palette, level.getRandom());
            }
            
            // The flag is reported only when nothing was placed. Any successful placement makes it
            // irrelevant.
            if (selectedWeightedBlock == null) {
                // Palette has no enabled blocks
                noEnabledSelection = true;
                continue; // Skip this position
            }
            
            BlockState selectedState = selectedWeightedBlock.getState();
            net.minecraft.world.level.block.Block blockToPlace = selectedState.getBlock();
            
            boolean useExactStateWand = selectedWeightedBlock.isExactState();
            
            // Check inventory (consume if not creative)
            if (!player.isCreative()) {
                // Per-cell inventory is drawn for the palette block itself. The face variant is
                // chosen only afterwards, for the state.
                boolean hasBlock = InventorySearchHelper.consumeBlockWithVariantFallback(
                        player, blockToPlace, true, data);
                if (!hasBlock) {
                    // Skip if player doesn't have this block
                    continue;
                }
            }
            
            net.minecraft.world.level.block.Block transformedBlock = useExactStateWand ? blockToPlace : 
                BlockTransformHelper.getPlacementBlock(blockToPlace, clickedFace);
            
            // Create a fresh hit result for getStateForPlacement
            Vec3 hitVec = Vec3.atCenterOf(placePos);
            // Unlike single placement, the hit position is placePos itself and the face is the one
            // first clicked, so every cell shares that face.
            BlockHitResult blockHitResult = new BlockHitResult(hitVec, clickedFace, placePos, false);
            
            // Create context for block placement
            ItemStack dummyStack = new ItemStack(transformedBlock);
            BlockPlaceContext placeContext = 
                new BlockPlaceContext(
                    player,
                    InteractionHand.MAIN_HAND,
                    dummyStack,
                    blockHitResult);
            
            // Apply smart rotation
            BlockState smartState = transformedBlock.getStateForPlacement(placeContext);
            if (smartState == null) {
                smartState = transformedBlock.defaultBlockState();
            }
            
            // Get rotation config and apply rotation lock
            BlockRotationConfig wandBlockRotationConfig = selectedWeightedBlock.getRotationConfig();
            BlockState finalState = BlockRotationHelper.applyRotation(smartState, data.getRotationLockData(), wandBlockRotationConfig, player, clickedFace);
            
            // ALSO apply copycat slab rotation at the final step
            if (CopycatSlabHelper.isCopycatSlab(finalState)) {
                finalState = CopycatSlabHelper.applyCopycatSlabRotation(
                    finalState,
                    data.getRotationLockData(),
                    player,
                    clickedFace,
                    placeContext);
            }
            
            // Determine STAIR LINK setting: global takes priority, then per-block config
            boolean wandStairLinkEnabled = BlockRotationHelper.hasActiveGlobalSettings(data.getRotationLockData()) ? 
                data.getRotationLockData().isStairLink() : 
                (wandBlockRotationConfig != null ? wandBlockRotationConfig.isStairLink() : true); // Default to true
            
            // Apply stair shape logic
            if (finalState.getBlock() instanceof StairBlock) {
                finalState = StairPlacementHelper.applyStairShape(finalState, level, placePos, wandStairLinkEnabled);
            }
            
            // Preserve the exact palette state if requested
            if (useExactStateWand) {
                finalState = selectedState;
            }
            
            // Get the original block state for undo tracking
            BlockState originalState = level.getBlockState(placePos);
            if (!WorldEditSafety.validPlacement(level, placePos, finalState, player)) {
                continue;
            }
            // Reserve charges the palette block. A null result skips just this cell.
            List<ItemStack> spent = PlacementTransaction.reserve(player, blockToPlace, WorldEditSafety.materialCount(finalState), data);
            if (spent == null) {
                continue;
            }
            // Drops granted by a replacement are collected per cell so undo can account for them.
            List<ItemStack> awardedDrops = new ArrayList<>();
            boolean placed = false;
            if (isReplaceMode) {
                if (ReplaceSystem.replaceBlock(level, placePos, originalState, finalState, player, awardedDrops)) {
                    placed = true;
                }
            } else if (placeBlock(level, placePos, finalState, player, wandStairLinkEnabled)) {
                placed = true;
            }
            // A failed cell refunds its reserved items before moving on.
            if (!placed) {
                PlacementTransaction.refund(player, spent);
                continue;
            }
            
            if (placed) {
                for (ItemStack actual : spent) {
                    PlacementTransaction.recordConsumption(player, actual);
                }
                // The undo entry stores the state read back from the world, so undo sees what
                // actually landed.
                blocksPlaced++;
                // Record the placement for undo functionality
                placements.add(new WandUndoManager.BlockPlacement(
                    placePos, originalState, level.getBlockState(placePos), spent, awardedDrops));
                
                // Post-process stairs to ensure ALL properties are correct
                // This runs after the block state is actually in the world
                if (finalState.getBlock() instanceof StairBlock) {
                    StairPlacementHelper.postProcessStairPlacement(level, placePos, finalState, wandStairLinkEnabled);
                }
            }
        }
        
        // Play sound and show message if we placed any blocks
        if (blocksPlaced > 0) {
            // Register the placement for undo functionality
            if (player instanceof ServerPlayer serverPlayer) {
                // The whole batch is recorded as a single undo action. Undo, sound and durability
                // only happen when at least one block went in.
                WandUndoManager.recordAction(serverPlayer, placements);
            }
            
            // The sound comes from the clicked block, not from the placed ones.
            SoundType clickedSoundType = clickedState.getSoundType();
            level.playSound(null, clickedPos, clickedSoundType.getPlaceSound(), SoundSource.BLOCKS, 1.0f, 1.0f);
            
            // A single placed block gets no count message.
            if (blocksPlaced > 1) {
                PlatformUtil.sendClientMessage(player,
                    Component.translatable("message.mechtrowel.wand_blocks_placed", blocksPlaced), true);
            }
            
            // Apply durability damage for wand mode
            applyDurabilityDamage(stack, player, ConfigHelper.getWandPlaceDurabilityCost());
            
            return level.isClientSide() ? InteractionResult.CONSUME : InteractionResult.CONSUME;
        }
        
        if (noEnabledSelection) {
            PlatformUtil.sendClientMessage(player, Component.translatable("message.mechtrowel.palette_disabled"), true);
        }
        
        return InteractionResult.FAIL;
    }
    
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay tooltipDisplay, 
                                Consumer<Component> tooltip, TooltipFlag flag) {
        appendTooltipContent(stack, tooltip, flag);
    }
    
    private void appendTooltipContent(ItemStack stack, Consumer<Component> tooltip, TooltipFlag flag) {
        // Check if we have cached tooltip data
        CachedTooltipData cached = tooltipCache.get(stack);
        TrowelData data;
        
        if (cached != null && cached.isValid()) {
            data = cached.data;
        } else {
            data = TrowelData.getOrCreate(stack);
            tooltipCache.put(stack, new CachedTooltipData(data));
        }
        
        // Show current mode
        tooltip.accept(Component.translatable("tooltip.mechtrowel.mode", data.getBuildingMode().label())
                .withStyle(ChatFormatting.GOLD));
        
        // Show extra info for QUICK mode
        if (data.getBuildingMode() == TrowelData.BuildingMode.QUICK) {
            tooltip.accept(Component.translatable("tooltip.mechtrowel.quick_mode_info")
                    .withStyle(ChatFormatting.GRAY));
        }
        
        // Show replace mode status if enabled
        if (data.isReplaceMode() && ConfigHelper.isReplaceModeEnabled()) {
            // The replace marker shows only when the stack has it on and the config allows replace
            // mode.
            tooltip.accept(Component.translatable("tooltip.mechtrowel.replace_on")
                    .withStyle(ChatFormatting.DARK_RED));
        }
        
        // Show WAND mode info
        if (data.getBuildingMode() == TrowelData.BuildingMode.WAND &&
            data.getPlacementRestriction() != TrowelData.PlacementRestriction.NONE) {
            tooltip.accept(Component.translatable("tooltip.mechtrowel.wand_restriction",
                    data.getPlacementRestriction().label())
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        
        // Show gradient indicator if enabled
        if (data.isGradientEnabled()) {
            tooltip.accept(Component.translatable("tooltip.mechtrowel.gradient_on")
                    .withStyle(ChatFormatting.AQUA));
        }
        
        // Show controls hint
        tooltip.accept(Component.translatable("tooltip.mechtrowel.toggle_mode")
                .withStyle(ChatFormatting.DARK_GRAY));
        
        if (data.getBuildingMode() == TrowelData.BuildingMode.BUILDER) {
            tooltip.accept(Component.translatable("tooltip.mechtrowel.open_gui")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        
        // Show durability
        if (flag.isAdvanced()) {
            // Shown only in advanced tooltips and only while durability is on. Example: a limit of
            // 250 with 40 damage shows 210 of 250.
            int maxDurability = ConfigHelper.getTrowelDurability();
            if (maxDurability > 0) {
                int currentDamage = data.getDamage();
                int remainingDurability = maxDurability - currentDamage;
                tooltip.accept(Component.translatable("item.durability", 
                    remainingDurability, maxDurability)
                    .withStyle(ChatFormatting.WHITE));
            }
        }
    }
    
    @OnlyIn(Dist.CLIENT)
    private static String getKeybindName(KeyMapping keyMapping) {
        return keyMapping.getTranslatedKeyMessage().getString().toUpperCase();
    }
    
    // MenuProvider implementation
    @Override
    public Component getDisplayName() {
        return Component.translatable("gui.mechtrowel.palette");
    }
    
    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int windowId, Inventory playerInventory, Player player) {
        // The menu reads the main hand only. Null means no menu opens when the trowel is not
        // there.
        ItemStack stack = player.getMainHandItem();
        if (stack.getItem() instanceof MechTrowelItem) {
            return new PaletteMenu(windowId, playerInventory, stack);
        }
        return null;
    }
}
