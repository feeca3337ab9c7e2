// Stand-in for Applied Energistics 2 itself (the mod): a wireless access point that links items and holds an ME network.
package appeng.standin;

import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import standin.Registration;

/** Registers ae2:wireless_access_point (see {@link WirelessAccessPointBlock}). */
@Mod("ae2")
public class AE2StandIn {
    public AE2StandIn(IEventBus modBus) {
        new Registration("ae2", modBus).block("wireless_access_point",
                () -> new WirelessAccessPointBlock(Block.Properties.of().strength(1.0F).blockEntity()));
    }
}
