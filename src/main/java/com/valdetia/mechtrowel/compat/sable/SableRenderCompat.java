/*
 * Maps positions on a Sable sub-level to where they currently render, reaching Sable only through
 * reflection that is looked up once when the class loads. If Sable is absent or any lookup fails,
 * the bridge stays null and every call returns the identity.
 */
package com.valdetia.mechtrowel.compat.sable;

import com.valdetia.mechtrowel.util.PlatformUtil;

import java.lang.reflect.Method;
import java.util.function.UnaryOperator;

import net.minecraft.core.Position;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;
import org.joml.Vector3d;
import org.slf4j.LoggerFactory;

/**
 * Sable render-only coordinate mapper. When a position lies on a sub-level,
 * returns a transform that maps points onto where they currently render
 * in world space. Resolves Sable via reflection so it compiles and runs to a
 * no-op when Sable isn't installed.
 */
public final class SableRenderCompat {

    /**
     * Null when Sable is not loaded or when a class, field or method could not be found.
     */
    private static final Bridge BRIDGE = findBridge();
    private static boolean warned;

    private SableRenderCompat() {}

    public static UnaryOperator<Vec3> transformAt(Vec3 pos) {
        if (BRIDGE == null) return UnaryOperator.identity();
        try {
            // Asks the helper for the client-side sub-level containing pos; null means an ordinary
            // world position.
            Object sublevel = BRIDGE.containing.invoke(BRIDGE.helper, pos);
            if (sublevel == null) return UnaryOperator.identity();
            Object pose = BRIDGE.renderPose.invoke(sublevel);
            Matrix4d transform = new Matrix4d();
            // Bakes the pose into a fresh matrix once; the returned operator keeps using this
            // snapshot, so a caller holding it across frames still sees the pose from this call.
            BRIDGE.bake.invoke(pose, transform);
            return point -> {
                Vector3d transformed = transform.transformPosition(new Vector3d(point.x, point.y, point.z));
                return new Vec3(transformed.x, transformed.y, transformed.z);
            };
        } catch (ReflectiveOperationException | LinkageError e) {
            // A failure while invoking falls back to ordinary coordinates for this call only; the
            // bridge is kept for later calls.
            warn(e);
            return UnaryOperator.identity();
        }
    }

    private static Bridge findBridge() {
        if (!PlatformUtil.isModLoaded("sable")) return null;
        try {
            Object helper = Class.forName("dev.ryanhcode.sable.Sable").getField("HELPER").get(null);
            return new Bridge(helper,
                helper.getClass().getMethod("getContainingClient", Position.class),
                Class.forName("dev.ryanhcode.sable.companion.ClientSubLevelAccess").getMethod("renderPose"),
                Class.forName("dev.ryanhcode.sable.companion.math.Pose3dc").getMethod("bakeIntoMatrix", Matrix4d.class));
        } catch (ReflectiveOperationException | LinkageError e) {
            warn(e);
            return null;
        }
    }

    private static void warn(Throwable error) {
        if (!warned) {
            // Logs only the first failure, whether from lookup or invocation, so a render loop
            // that hits the same error does not flood the log.
            warned = true;
            LoggerFactory.getLogger(SableRenderCompat.class)
                .warn("Sable render transform unavailable; using ordinary coordinates", error);
        }
    }

    private record Bridge(Object helper, Method containing, Method renderPose, Method bake) {}
}
