package com.valdetia.mechtrowel.compat.sable;

import java.util.function.UnaryOperator;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Maps positions and boxes on a Sable sub-level to world space, so reach and overlap checks
 * compare like with like. Without Sable (or off a sub-level) the input comes back unchanged.
 */
public final class SableCompat {

    private SableCompat() {}

    public static Vec3 toWorldPosition(Level level, Vec3 pos) {
        return SableRenderCompat.transformAt(pos).apply(pos);
    }

    public static AABB toWorldBounds(Level level, AABB box) {
        UnaryOperator<Vec3> transform = SableRenderCompat.transformAt(box.getCenter());
        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < 8; i++) {
            Vec3 corner = transform.apply(new Vec3((i & 1) == 0 ? box.minX : box.maxX,
                    (i & 2) == 0 ? box.minY : box.maxY, (i & 4) == 0 ? box.minZ : box.maxZ));
            minX = Math.min(minX, corner.x);
            minY = Math.min(minY, corner.y);
            minZ = Math.min(minZ, corner.z);
            maxX = Math.max(maxX, corner.x);
            maxY = Math.max(maxY, corner.y);
            maxZ = Math.max(maxZ, corner.z);
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
