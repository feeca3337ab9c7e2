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
        Vec3 min = transform.apply(new Vec3(box.minX, box.minY, box.minZ));
        Vec3 max = transform.apply(new Vec3(box.maxX, box.maxY, box.maxZ));
        return new AABB(min, max);
    }
}
