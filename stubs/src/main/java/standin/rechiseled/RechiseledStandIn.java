// Stand-in for Rechiseled (the mod), which MechTrowel reaches only by ids: one stone-bricks variant block.
package standin.rechiseled;

import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import standin.Registration;

/** Registers rechiseled:stone_bricks_paving (with its item); no chiseling recipes ship with it. */
@Mod("rechiseled")
public class RechiseledStandIn {
    public RechiseledStandIn(IEventBus modBus) {
        new Registration("rechiseled", modBus).block("stone_bricks_paving", () -> new Block(Block.Properties.of()));
    }
}
