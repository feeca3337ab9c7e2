// Stand-in for NeoForge's Capabilities: only what MechTrowel calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.items.IItemHandler;

public class Capabilities {
    public static final class ItemHandler {
        /** The item storage an item stack carries (e.g. a backpack's inventory). */
        public static final ItemCapability<IItemHandler, Void> ITEM =
                ItemCapability.createVoid(Identifier.fromNamespaceAndPath("neoforge", "item_handler"));
    }
}
