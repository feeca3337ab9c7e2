// Stand-in for NeoForge's RegisterKeyMappingsEvent: only what MechTrowel calls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus; collects the key mappings (and their categories) a mod adds. */
public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping.Category> categories = new ArrayList<>();
    private final List<KeyMapping> keyMappings = new ArrayList<>();

    public void registerCategory(KeyMapping.Category category) {
        categories.add(category);
    }

    public void register(KeyMapping keyMapping) {
        keyMappings.add(keyMapping);
    }

    /** Host side: the mappings registered, in order. */
    public List<KeyMapping> getKeyMappings() {
        return keyMappings;
    }
}
