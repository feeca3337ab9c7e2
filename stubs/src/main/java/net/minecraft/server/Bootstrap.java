// Stand-in for Minecraft's Bootstrap: only what MechTrowel calls.
package net.minecraft.server;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/** Loads the vanilla registries' contents: the blocks, then their items, then the creative tabs. */
public class Bootstrap {
    private static volatile boolean isBootstrapped;

    public static void bootStrap() {
        if (isBootstrapped) {
            return;
        }
        isBootstrapped = true;
        load(Blocks.class);
        load(Items.class);
        load(CreativeModeTabs.class);
    }

    private static void load(Class<?> type) {
        try {
            Class.forName(type.getName(), true, type.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
