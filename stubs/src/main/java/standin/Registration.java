// Stand-in helper shared by the other mods' stand-ins: registers their blocks and items the way a mod's DeferredRegisters do.
package standin;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** One mod's block and item registers, filled at its RegisterEvent. */
public final class Registration {
    private final DeferredRegister<Block> blocks;
    private final DeferredRegister<Item> items;

    public Registration(String namespace, IEventBus modBus) {
        blocks = DeferredRegister.create(Registries.BLOCK, namespace);
        items = DeferredRegister.create(Registries.ITEM, namespace);
        blocks.register(modBus);
        items.register(modBus);
    }

    /** A block and its block item, under the same name. */
    public <B extends Block> DeferredHolder<Block, B> block(String name, Supplier<B> factory) {
        DeferredHolder<Block, B> block = blocks.register(name, factory);
        items.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
        return block;
    }

    public <I extends Item> DeferredHolder<Item, I> item(String name, Supplier<I> factory) {
        return items.register(name, factory);
    }
}
