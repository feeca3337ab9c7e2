package com.valdetia.mechtrowel.compat.framedblocks;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.compat.create.CreateCompat;
import com.valdetia.mechtrowel.util.InventorySearchHelper;
import com.valdetia.mechtrowel.util.PlatformUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * FramedBlocks compatibility layer for MechTrowel. Allows Fabrication Trowels to apply camo to
 * FramedBlocks.
 *
 * <p>The block shown on a placed FramedBlock is its CAMO; the actual camo application is delegated
 * to {@link FramedIntegration}.
 */
public class FramedBlocksCompat {

  /** Whether FramedBlocks is loaded */
  private static final boolean framedBlocksLoaded;

  // Attempt to detect FramedBlocks at runtime
  static {
    // Detection runs once, when the class is initialised. The flag is final, so it never changes
    // after that.
    boolean loaded = false;
    try {
      loaded = PlatformUtil.isModLoaded("framedblocks");
      if (loaded) {
        MechTrowel.LOGGER.info("FramedBlocks mod detected - enabling compatibility");
      }
    } catch (Exception e) {
      // A failing check is logged and treated as "not loaded", which turns every method here into
      // a no-op returning false.
      MechTrowel.LOGGER.error("Error checking for FramedBlocks mod", e);
      loaded = false;
    }
    framedBlocksLoaded = loaded;
  }

  /** Checks if FramedBlocks mod is loaded. */
  public static boolean isFramedBlocksLoaded() {
    return framedBlocksLoaded;
  }

  /**
   * Checks if a block is a FramedBlocks block. Looks for "framedblocks" and "framed" in the
   * description id.
   *
   * @param block The block to check.
   * @return True if this is a FramedBlocks block.
   */
  public static boolean isFramedBlock(Block block) {
    if (!framedBlocksLoaded) {
      return false;
    }

    try {
      // Only the description id is inspected. A block qualifies when its id contains both
      // substrings, as in the example shown.
      String blockId = block.getDescriptionId(); // e.g., "block.framedblocks.framed_block"
      return blockId.contains("framedblocks") && blockId.contains("framed");
    } catch (Exception e) {
      // Any failure while reading the id counts as "not a framed block".
      return false;
    }
  }

  /**
   * Checks if a block can be used as a camo in FramedBlocks. Rejects FramedBlocks (to prevent
   * recursion), Create copycat blocks, and blocks with BlockEntities.
   */
  public static boolean isValidFramedCamo(Block block) {
    // Callers rely on the order below: framed blocks first, then copycats, then block entities.
    if (!framedBlocksLoaded) {
      return false;
    }

    // Reject FramedBlocks (recursion)
    if (isFramedBlock(block)) {
      return false;
    }

    // Reject Create copycat blocks
    if (CreateCompat.isCopycatBlock(block)) {
      return false;
    }

    // Reject blocks with block entities (complex data)
    try {
      // Only the default state is checked. Other states of the same block are not inspected.
      BlockState state = block.defaultBlockState();
      if (!state.hasBlockEntity()) {
        return true;
      }
    } catch (Exception e) {
      MechTrowel.LOGGER.warn("Error checking BlockEntity for camo: {}", block.getDescriptionId(), e);
    }

    // Reached when the default state has a block entity or the check threw. In both cases the
    // block is rejected.
    return false;
  }

  /**
   * Attempts to apply camo to a FramedBlock using FramedIntegration.
   *
   * @param level The level context.
   * @param pos The position of the framed block.
   * @param camo The camo block state to apply.
   * @param player The player performing the action.
   * @return True if camo was successfully applied.
   */
  public static boolean applyCamo(
      Level level, BlockPos pos, BlockState camo, Player player) {
    // Every path below returns false rather than throwing, so callers can treat false as "leave
    // the block unchanged".
    if (!framedBlocksLoaded) return false;

    BlockEntity blockEntity = level.getBlockEntity(pos);
    if (blockEntity == null) return false;

    // Check if this is a FramedBlocks block entity by class name
    String className = blockEntity.getClass().getName();
    // The block entity's class name must contain "framed" or "Framed". For example, a class named
    // ...FramedBlockEntity passes, while an all-caps "FRAMED" would not.
    if (!className.contains("framed") && !className.contains("Framed")) {
      return false;
    }

    try {
      // Exceptions thrown by the integration are logged with the position and reported as failure.
      return FramedIntegration.applyCamo(blockEntity, camo, player);
    } catch (Exception e) {
      MechTrowel.LOGGER.error("Error applying camo to framed block at {}", pos, e);
      return false;
    }
  }

  /** Consumes a camo block from the player's inventory. */
  public static boolean consumeCamo(Player player, ItemStack camo) {
    // Creative players always succeed without touching the inventory.
    if (player.isCreative()) {
      return true;
    }

    // Try to find and consume the camo block from inventory
    if (camo.getItem() instanceof BlockItem blockItem) {
      return InventorySearchHelper.consumeBlock(
              player, blockItem.getBlock(), false);
    }

    // Items that are not BlockItems can never be consumed, so they report failure.
    return false;
  }
}
