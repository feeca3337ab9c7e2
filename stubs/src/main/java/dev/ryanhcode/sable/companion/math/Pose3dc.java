// Stand-in for Sable's Pose3dc: only what MechTrowel looks up.
package dev.ryanhcode.sable.companion.math;

import org.joml.Matrix4d;

/** A sub-level's placement in the world. */
public interface Pose3dc {
    /** Writes the pose's sub-level-to-world transform into the matrix. */
    Matrix4d bakeIntoMatrix(Matrix4d dest);
}
