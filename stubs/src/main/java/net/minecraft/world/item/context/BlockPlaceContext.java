// Stand-in for Minecraft's BlockPlaceContext: only what MechTrowel calls.
package net.minecraft.world.item.context;

import java.util.Arrays;
import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Placing a block: the target is the clicked block itself when that is replaceable (grass,
 * snow layer...), otherwise the block next to the clicked face.
 */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        super(player.level(), player, hand, itemStack, hitResult);
        this.relativePos = hitResult.getBlockPos().relative(hitResult.getDirection());
        this.replaceClicked = getLevel().getBlockState(hitResult.getBlockPos()).canBeReplaced();
    }

    public BlockPlaceContext(UseOnContext context) {
        this(context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : relativePos;
    }

    /** Whether the target position can take a block. */
    public boolean canPlace() {
        return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced();
    }

    /** The direction the player looks most along. */
    public Direction getNearestLookingDirection() {
        return getNearestLookingDirections()[0];
    }

    /**
     * All six directions, the one the player looks most along first. Unless the clicked block is
     * replaced, the direction into the clicked block comes first.
     */
    private Direction[] getNearestLookingDirections() {
        Direction[] directions = Direction.values().clone();
        Player player = getPlayer();
        if (player != null) {
            Vec3 look = player.getLookAngle();
            Arrays.sort(directions, Comparator.comparingDouble((Direction d) -> -dot(d, look)));
        }
        if (replaceClicked) {
            return directions;
        }
        Direction into = getClickedFace().getOpposite();
        int index = Arrays.asList(directions).indexOf(into);
        System.arraycopy(directions, 0, directions, 1, index);
        directions[0] = into;
        return directions;
    }

    private static double dot(Direction direction, Vec3 look) {
        return switch (direction) {
            case DOWN -> -look.y;
            case UP -> look.y;
            case NORTH -> -look.z;
            case SOUTH -> look.z;
            case WEST -> -look.x;
            case EAST -> look.x;
        };
    }
}
