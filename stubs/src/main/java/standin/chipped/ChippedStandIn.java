// Stand-in for Chipped (the mod), which MechTrowel reaches only by ids: one stone variant block tagged with its material.
package standin.chipped;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import standin.Registration;

/** Registers chipped:stone_tiles (with its item), in the block tag chipped:stone. */
@Mod("chipped")
public class ChippedStandIn {
    public ChippedStandIn(IEventBus modBus) {
        DeferredHolder<Block, Block> tiles = new Registration("chipped", modBus)
                .block("stone_tiles", () -> new Block(Block.Properties.of()));
        modBus.addListener(FMLCommonSetupEvent.class, event -> BuiltInRegistries.BLOCK.bindTag(
                TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("chipped", "stone")), tiles.get()));
    }
}
