// Stand-in for Sable's ClientSubLevelAccess: only what MechTrowel looks up.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.companion.math.Pose3dc;

/** A sub-level as the client draws it. */
public interface ClientSubLevelAccess {
    Pose3dc renderPose();
}
