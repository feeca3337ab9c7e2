// Stand-in for NeoForge's ModList: only what MechTrowel calls.
package net.neoforged.fml;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

/** The ids of the loaded mods. The loader adds each mod it loads; the host may add more. */
public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new LinkedHashSet<>();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();
    private final List<Class<?>> classes = new ArrayList<>();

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

    /** Loader side: a loaded mod's container and its classes (what NeoForge's scan data covers). */
    public void add(ModContainer container, List<Class<?>> modClasses) {
        add(container.getModId());
        containers.put(container.getModId(), container);
        classes.addAll(modClasses);
    }

    public void forEachModContainer(BiConsumer<String, ModContainer> action) {
        containers.forEach(action);
    }

    /** The loaded mods' classes carrying the annotation (how mods find each other's plugins). */
    public List<Class<?>> getAnnotatedClasses(Class<? extends Annotation> annotation) {
        return classes.stream().filter(c -> c.isAnnotationPresent(annotation)).toList();
    }
}
