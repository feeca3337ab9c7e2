// Stand-in for Create (the mod), which MechTrowel reaches only by ids: the copycat slab.
package standin.create;

import net.minecraft.world.level.block.SlabBlock;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import standin.Registration;

/** Registers create:copycat_slab (with its item): a slab, top, bottom or double. */
@Mod("create")
public class CreateStandIn {
    public CreateStandIn(IEventBus modBus) {
        new Registration("create", modBus).block("copycat_slab", () -> new SlabBlock(SlabBlock.Properties.of()));
    }
}
