// Stand-in for Minecraft's Items: only what MechTrowel calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.StandingSignBlock;

/**
 * Vanilla items: air, and a BlockItem under the block's id for every registered vanilla block.
 * Wall-mounted variants (ids with "wall_", e.g. "wall_torch") have no item of their own; their
 * item is the standing block's ("torch").
 */
public class Items {
    public static final Item AIR;
    public static final Item BARRIER;

    static {
        Block airBlock = Blocks.AIR; // loads the vanilla blocks
        AIR = register(Identifier.withDefaultNamespace("air"), new Item(new Item.Properties()));
        Item.BY_BLOCK.put(airBlock, AIR);
        List<Block> walls = new ArrayList<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            if (block == airBlock || !id.getNamespace().equals("minecraft")) {
                continue;
            }
            if (isWallVariant(id.getPath())) {
                walls.add(block);
                continue;
            }
            // Every vanilla block gets a plain BlockItem and only air exists besides, unlike
            // Minecraft, which declares each item with its own class and properties.
            register(id, new BlockItem(block, new Item.Properties().stacksTo(stackSize(block))));
        }
        for (Block wall : walls) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(wall);
            Identifier standing = Identifier.withDefaultNamespace(id.getPath().replace("wall_", ""));
            if (BuiltInRegistries.BLOCK.containsKey(standing)) {
                Item item = Item.BY_BLOCK.get(BuiltInRegistries.BLOCK.getValue(standing));
                if (item != null) {
                    Item.BY_BLOCK.putIfAbsent(wall, item);
                }
            }
        }
        BARRIER = Item.byBlock(Blocks.BARRIER);
    }

    private static boolean isWallVariant(String path) {
        return path.startsWith("wall_") || path.contains("_wall_");
    }

    /**
     * Other blocks get 64 here, though some Minecraft block items stack lower, such as cake at 1.
     */
    private static int stackSize(Block block) {
        if (block instanceof ShulkerBoxBlock || block instanceof BedBlock) {
            return 1;
        }
        if (block instanceof StandingSignBlock || block instanceof BannerBlock) {
            return 16;
        }
        return 64;
    }

    private static Item register(Identifier id, Item item) {
        BuiltInRegistries.ITEM.register(id, item);
        return item;
    }
}
