// Stand-in for Minecraft's VoxelShape: only what MechTrowel calls.
package net.minecraft.world.phys.shapes;

/** A block's shape: the stand-in only knows the full cube and the empty shape. */
public final class VoxelShape {
    private final boolean empty;

    VoxelShape(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }
}
