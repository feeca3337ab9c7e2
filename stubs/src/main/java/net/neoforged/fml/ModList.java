// Stand-in for NeoForge's ModList: only what MechTrowel calls.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

/** The ids of the loaded mods. The loader adds each mod it loads; the host may add more. */
public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new LinkedHashSet<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Host side: marks a mod id as loaded. */
    public void add(String modId) {
        loaded.add(modId);
    }
}
