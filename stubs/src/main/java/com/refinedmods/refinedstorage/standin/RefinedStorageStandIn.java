// Stand-in for Refined Storage itself (the mod): a wireless transmitter on a network of its own.
package com.refinedmods.refinedstorage.standin;

import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import standin.Registration;

/** Registers refinedstorage:wireless_transmitter (see {@link WirelessTransmitterBlock}). */
@Mod("refinedstorage")
public class RefinedStorageStandIn {
    public RefinedStorageStandIn(IEventBus modBus) {
        new Registration("refinedstorage", modBus).block("wireless_transmitter",
                () -> new WirelessTransmitterBlock(Block.Properties.of().strength(1.0F).blockEntity()));
    }
}
