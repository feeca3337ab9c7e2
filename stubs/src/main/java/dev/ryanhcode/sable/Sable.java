// Stand-in for Sable's entry class: only the members MechTrowel looks up.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.companion.ClientSubLevelAccess;
import net.minecraft.core.Position;

public final class Sable {
    public static final Helper HELPER = new Helper();

    private Sable() {
    }

    public static final class Helper {
        /** The sub-level holding the position, or null: the host's world has no sub-levels. */
        public ClientSubLevelAccess getContainingClient(Position position) {
            return null;
        }
    }
}
