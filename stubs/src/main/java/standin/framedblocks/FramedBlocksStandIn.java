// Stand-in for FramedBlocks (the mod), which MechTrowel reaches only by ids: one framed block.
package standin.framedblocks;

import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import standin.Registration;

/** Registers framedblocks:framed_cube (with its item). */
@Mod("framedblocks")
public class FramedBlocksStandIn {
    public FramedBlocksStandIn(IEventBus modBus) {
        new Registration("framedblocks", modBus).block("framed_cube", () -> new Block(Block.Properties.of()));
    }
}
