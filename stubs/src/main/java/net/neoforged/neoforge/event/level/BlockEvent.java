// Stand-in for NeoForge's BlockEvent: only what MechTrowel calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Block events, posted on the game bus. */
public abstract class BlockEvent extends Event {
    protected BlockEvent() {
    }

    /**
     * Posted before a player breaks (or replaces) a block; a listener cancels it to keep the
     * block. The poster reads {@link #isCanceled()} afterwards.
     */
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
        }
    }
}
