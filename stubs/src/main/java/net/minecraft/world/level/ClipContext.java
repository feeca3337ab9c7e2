// Stand-in for Minecraft's ClipContext: only what MechTrowel calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A ray from one point to another for Level.clip, and which block shapes stop it. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, LivingEntity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    /** The shape of the block at pos that the ray can hit; override to let the ray pass some blocks. */
    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        return block == Block.COLLIDER
                ? state.getBlock().getCollisionShape(state)
                : state.getBlock().getShape(state);
    }

    public enum Block {
        COLLIDER,
        OUTLINE
    }

    /** Fluids are not modelled; every mode ignores them. */
    public enum Fluid {
        NONE
    }
}
