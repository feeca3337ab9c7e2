// Stand-in for AE2's GridLinkables: only what MechTrowel calls.
package appeng.api.features;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;

/** Which items a security/access point can link, and the handler that links each. */
public final class GridLinkables {
    private static final Map<Item, IGridLinkableHandler> HANDLERS = new HashMap<>();

    private GridLinkables() {
    }

    public static synchronized void register(Item item, IGridLinkableHandler handler) {
        if (HANDLERS.containsKey(item)) {
            throw new IllegalArgumentException("Item is already linkable: " + item);
        }
        HANDLERS.put(item, handler);
    }

    /** The handler for the item, or null if it cannot be linked. */
    public static synchronized IGridLinkableHandler get(Item item) {
        return HANDLERS.get(item);
    }
}
