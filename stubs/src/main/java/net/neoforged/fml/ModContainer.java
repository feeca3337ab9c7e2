// Stand-in for NeoForge's ModContainer: only what MechTrowel calls.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/** One loaded mod: its id and the extension points it registered. */
public class ModContainer {
    private final String modId;
    private final Map<Class<?>, Object> extensionPoints = new HashMap<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, extension);
    }

    /** Host side: the extension registered for a point (e.g. the config screen factory). */
    public <T> Optional<T> getExtensionPoint(Class<T> point) {
        return Optional.ofNullable(point.cast(extensionPoints.get(point)));
    }
}
