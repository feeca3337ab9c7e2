/*
 * Writes box outlines as separate two-vertex line segments into a caller-supplied vertex consumer.
 * box turns two opposite corners into twelve edges, each drawn by line, for 24 vertices per box,
 * all in one colour.
 */
package com.valdetia.mechtrowel.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Emits the twelve edges of an axis-aligned box as line segments.
 */
public final class LineBoxes {

    /**
     * Only static helpers; never instantiated.
     */
    private LineBoxes() {}

    /**
     * Each edge changes just one coordinate between the two corners, so an edge of the box always
     * lies along an axis.
     */
    public static void box(PoseStack.Pose pose, VertexConsumer consumer,
                           float x0, float y0, float z0, float x1, float y1, float z1, int argb) {
        // Four edges along X, four along Y, four along Z.
        line(pose, consumer, x0, y0, z0, x1, y0, z0, argb);
        line(pose, consumer, x0, y1, z0, x1, y1, z0, argb);
        line(pose, consumer, x0, y0, z1, x1, y0, z1, argb);
        line(pose, consumer, x0, y1, z1, x1, y1, z1, argb);
        line(pose, consumer, x0, y0, z0, x0, y1, z0, argb);
        line(pose, consumer, x1, y0, z0, x1, y1, z0, argb);
        line(pose, consumer, x0, y0, z1, x0, y1, z1, argb);
        line(pose, consumer, x1, y0, z1, x1, y1, z1, argb);
        line(pose, consumer, x0, y0, z0, x0, y0, z1, argb);
        line(pose, consumer, x1, y0, z0, x1, y0, z1, argb);
        line(pose, consumer, x0, y1, z0, x0, y1, z1, argb);
        line(pose, consumer, x1, y1, z0, x1, y1, z1, argb);
    }

    /**
     * The normal is the sign of each axis difference: from x 1 to x 3 gives (1, 0, 0), from 3 to 1
     * gives (-1, 0, 0), and a zero-length edge gives (0, 0, 0).
     */
    private static void line(PoseStack.Pose pose, VertexConsumer consumer,
                             float xa, float ya, float za, float xb, float yb, float zb, int argb) {
        // Line vertices carry the segment's direction as their normal.
        float nx = Math.signum(xb - xa), ny = Math.signum(yb - ya), nz = Math.signum(zb - za);
        // Both ends share the same colour and normal, so a segment is drawn uniformly.
        consumer.addVertex(pose, xa, ya, za).setColor(argb).setNormal(pose, nx, ny, nz);
        consumer.addVertex(pose, xb, yb, zb).setColor(argb).setNormal(pose, nx, ny, nz);
    }
}
