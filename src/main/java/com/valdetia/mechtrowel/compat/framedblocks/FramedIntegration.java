package com.valdetia.mechtrowel.compat.framedblocks;

import com.valdetia.mechtrowel.MechTrowel;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * FramedBlocks integration that applies camo through reflection on the block entity.
 */
public class FramedIntegration {

  /**
   * Applies camo to a FramedBlocks block entity using reflection.
   *
   * @param blockEntity The FramedBlocks block entity.
   * @param camo The camo block state to apply.
   * @param player The player performing the action.
   * @return True if successful.
   */
  public static boolean applyCamo(BlockEntity blockEntity, BlockState camo, Player player) {
    try {
      // Check if camo is valid
      String camoClassName = camo.getBlock().getClass().getName();
      // This is a second guard, matched on the camo block's class name rather than the description
      // id used in FramedBlocksCompat.
      if (camoClassName.contains("framed") || camoClassName.contains("Framed")) {
        return false; // Don't allow FramedBlocks as camo
      }
      
      // Check block entities
      if (camo.hasBlockEntity()) {
        return false;
      }

      // Only the block is carried into the stack. Property values of the camo state are not passed
      // on.
      ItemStack camoStack = new ItemStack(camo.getBlock());
      
      // Simulate right-click with the camo item on the FramedBlock
      ItemStack originalItem = player.getMainHandItem();
      // The camo is applied by putting a one-item stack in the main hand and letting the block
      // entity handle an ordinary right-click.
      player.setItemInHand(InteractionHand.MAIN_HAND, camoStack);
      
      // Use BlockHitResult to simulate clicking on the block
      BlockPos pos = blockEntity.getBlockPos();
      // The click is simulated on the top face at the block's centre.
      BlockHitResult hitResult = new BlockHitResult(
          Vec3.atCenterOf(pos),
          Direction.UP,
          pos,
          false
      );
      
      // Call the BE's public handleInteraction method via reflection
      try {
        Method handleInteraction = blockEntity.getClass().getMethod(
            "handleInteraction",
            Player.class,
            InteractionHand.class,
            BlockHitResult.class
        );
        // getMethod only finds public methods, so handleInteraction must be public on the block
        // entity's class or its supertypes.
        handleInteraction.invoke(blockEntity, player, InteractionHand.MAIN_HAND, hitResult);
      } finally {
        // Restore original item
        player.setItemInHand(InteractionHand.MAIN_HAND, originalItem);
      }
      
      // Verify camo was actually applied by checking if getCamo() is non-empty
      Method getCamo = blockEntity.getClass().getMethod("getCamo");
      Object newCamo = getCamo.invoke(blockEntity);
      
      // Success is judged from the camo object's toString. Any text without "Empty" counts as
      // applied.
      if (newCamo != null && !newCamo.toString().contains("Empty")) {
        return true;
      } else {
        MechTrowel.LOGGER.warn(
            "Failed to apply camo {} to framed block at {}", 
            camo.getBlock().getDescriptionId(), pos);
        return false;
      }
    } catch (Exception e) {
      MechTrowel.LOGGER.error(
          "Exception while applying camo to framed block: {}", e.getMessage(), e);
      return false;
    }
  }
}
