// Stand-in for Minecraft's LootParams: only what MechTrowel calls.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextKey;

/** The facts a loot roll reads (origin, tool, block state...). */
public class LootParams {
    /** Collects the parameters for a block's drops (BlockState.getDrops). */
    public static class Builder {
        private final ServerLevel level;
        private final Map<ContextKey<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(ContextKey<T> key, T value) {
            params.put(key, value);
            return this;
        }

        /** Like withParameter, but a null value leaves the parameter unset. */
        public <T> Builder withOptionalParameter(ContextKey<T> key, T value) {
            if (value == null) {
                params.remove(key);
            } else {
                params.put(key, value);
            }
            return this;
        }
    }
}
