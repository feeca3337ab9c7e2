// Stand-in for Minecraft's WorldBorder: only what MechTrowel calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** A square border around a centre; blocks must lie wholly inside it. */
public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 59999968.0;

    public boolean isWithinBounds(BlockPos pos) {
        double half = size / 2.0;
        return pos.getX() >= centerX - half && pos.getX() + 1 <= centerX + half
                && pos.getZ() >= centerZ - half && pos.getZ() + 1 <= centerZ + half;
    }

    public void setCenter(double x, double z) {
        this.centerX = x;
        this.centerZ = z;
    }

    public void setSize(double size) {
        this.size = size;
    }
}
