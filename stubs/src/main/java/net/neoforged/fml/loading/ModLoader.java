// Stand-in for NeoForge's mod loader: the loader half of the host (construct a mod, fire its startup events).
package net.neoforged.fml.loading;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterItemModelsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Loads one mod the way NeoForge's loader does, as far as a mod needs to start:
 * <ol>
 * <li>creates the mod event bus and {@link ModContainer}, and marks the mod id loaded in {@link ModList};</li>
 * <li>constructs the {@link Mod} class (any constructor whose parameters are among IEventBus,
 * ModContainer and Dist; no-arg included);</li>
 * <li>registers every {@link EventBusSubscriber} class under the mod class's package (found on the
 * classpath, directory or jar) whose modid is empty or this mod's and whose dists include
 * {@link FMLEnvironment#dist}: methods whose event is a mod-bus event ({@link IModBusEvent}), or all
 * methods when {@code bus = MOD}, go to the mod bus; the others to {@link NeoForge#EVENT_BUS};</li>
 * <li>posts on the mod bus, in order: {@link RegisterEvent} (DeferredRegisters fill the registries),
 * {@link RegisterPayloadHandlersEvent}, {@link FMLCommonSetupEvent}, and on the client
 * {@link RegisterKeyMappingsEvent}, {@link RegisterMenuScreensEvent}, {@link RegisterItemModelsEvent},
 * {@link FMLClientSetupEvent}.</li>
 * </ol>
 * The game's own registries must be filled (Bootstrap) before {@link #load}.
 */
public final class ModLoader {
    private final ModContainer container;
    private final EventBus modBus;
    private Object mod;
    private final List<Class<?>> subscribers = new ArrayList<>();
    private RegisterKeyMappingsEvent keyMappingsEvent;
    private RegisterItemModelsEvent itemModelsEvent;

    private ModLoader(String modId) {
        this.modBus = new EventBus(modId);
        this.container = new ModContainer(modId);
        ModList.get().add(modId);
    }

    /** Constructs the mod, registers its subscribers and fires its startup events. */
    public static ModLoader load(Class<?> modClass) {
        Mod annotation = modClass.getAnnotation(Mod.class);
        if (annotation == null) {
            throw new IllegalArgumentException(modClass + " is not annotated @Mod");
        }
        ModLoader loader = new ModLoader(annotation.value());
        loader.mod = loader.construct(modClass);
        loader.registerSubscribers(modClass);
        loader.startup();
        return loader;
    }

    /**
     * Loads, in the given order, the other mods the host reports loaded whose stand-ins have a
     * {@link Mod} class in the class-path root of {@code anchor} (directory or jar); ids without one
     * stay marked loaded only.
     */
    public static void loadOthers(Class<?> anchor, Collection<String> modIds) {
        byte[] marker = Mod.class.descriptorString().getBytes(StandardCharsets.UTF_8);
        Map<String, Class<?>> found = new LinkedHashMap<>();
        try {
            Path source = Path.of(anchor.getProtectionDomain().getCodeSource().getLocation().toURI());
            List<String> names = new ArrayList<>();
            if (Files.isDirectory(source)) {
                try (Stream<Path> files = Files.walk(source)) {
                    for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                        if (contains(Files.readAllBytes(file), marker)) {
                            addClassName(names, source.relativize(file).toString().replace('\\', '/'));
                        }
                    }
                }
            } else {
                try (JarFile jar = new JarFile(source.toFile())) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        JarEntry entry = e.nextElement();
                        if (!entry.getName().endsWith(".class")) continue;
                        try (InputStream in = jar.getInputStream(entry)) {
                            if (contains(in.readAllBytes(), marker)) addClassName(names, entry.getName());
                        }
                    }
                }
            }
            for (String name : names) {
                Class<?> type = Class.forName(name, false, anchor.getClassLoader());
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null) found.put(mod.value(), type);
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot list the mods beside " + anchor.getName(), e);
        }
        for (String id : modIds) {
            if (found.containsKey(id)) load(found.get(id));
        }
    }

    private static boolean contains(byte[] data, byte[] marker) {
        outer:
        for (int i = 0; i + marker.length <= data.length; i++) {
            for (int j = 0; j < marker.length; j++) {
                if (data[i + j] != marker[j]) continue outer;
            }
            return true;
        }
        return false;
    }

    public ModContainer getContainer() {
        return container;
    }

    public IEventBus getModBus() {
        return modBus;
    }

    public Object getMod() {
        return mod;
    }

    /** The {@link EventBusSubscriber} classes registered, in the order found. */
    public List<Class<?>> getSubscribers() {
        return subscribers;
    }

    /** The key mappings the mod registered (client only; empty on a server). */
    public List<KeyMapping> getKeyMappings() {
        return keyMappingsEvent == null ? List.of() : keyMappingsEvent.getKeyMappings();
    }

    /** The item model types the mod registered (client only). */
    public RegisterItemModelsEvent getItemModels() {
        return itemModelsEvent;
    }

    /** Posts {@link BuildCreativeModeTabContentsEvent} for one tab and returns what listeners added. */
    public List<ItemStack> buildCreativeTabContents(ResourceKey<CreativeModeTab> tabKey) {
        return modBus.post(new BuildCreativeModeTabContentsEvent(tabKey)).getEntries();
    }

    private Object construct(Class<?> modClass) {
        for (Constructor<?> constructor : modClass.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean usable = true;
            for (int i = 0; i < types.length && usable; i++) {
                if (types[i] == IEventBus.class) {
                    args[i] = modBus;
                } else if (types[i] == ModContainer.class) {
                    args[i] = container;
                } else if (types[i] == Dist.class) {
                    args[i] = FMLEnvironment.dist;
                } else {
                    usable = false;
                }
            }
            if (!usable) {
                continue;
            }
            try {
                constructor.setAccessible(true);
                return constructor.newInstance(args);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
            }
        }
        throw new IllegalStateException(modClass.getName() + " has no constructor taking IEventBus/ModContainer/Dist");
    }

    private void registerSubscribers(Class<?> modClass) {
        String modId = container.getModId();
        EventBus gameBus = (EventBus) NeoForge.EVENT_BUS;
        List<Class<?>> scanned = new ArrayList<>();
        for (String className : classesUnder(modClass)) {
            Class<?> clazz;
            try {
                clazz = Class.forName(className, false, modClass.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            scanned.add(clazz);
            EventBusSubscriber subscriber = clazz.getAnnotation(EventBusSubscriber.class);
            if (subscriber == null
                    || !(subscriber.modid().isEmpty() || subscriber.modid().equals(modId))
                    || !Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                continue;
            }
            boolean allMod = subscriber.bus() == EventBusSubscriber.Bus.MOD;
            modBus.register(clazz, type -> allMod || IModBusEvent.class.isAssignableFrom(type));
            gameBus.register(clazz, type -> !allMod && !IModBusEvent.class.isAssignableFrom(type));
            subscribers.add(clazz);
        }
        ModList.get().add(container, scanned);
    }

    /** Names of the classes in the mod class's package and below, from its code source (directory or jar). */
    private static List<String> classesUnder(Class<?> modClass) {
        String packagePath = modClass.getPackageName().replace('.', '/');
        List<String> names = new ArrayList<>();
        try {
            Path source = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(source)) {
                Path root = source.resolve(packagePath);
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(p -> p.toString().endsWith(".class"))
                            .map(p -> source.relativize(p).toString().replace('\\', '/'))
                            .sorted()
                            .forEach(p -> addClassName(names, p));
                }
            } else {
                try (JarFile jar = new JarFile(source.toFile())) {
                    List<String> entries = new ArrayList<>();
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String name = e.nextElement().getName();
                        if (name.startsWith(packagePath + "/") && name.endsWith(".class")) {
                            entries.add(name);
                        }
                    }
                    entries.stream().sorted().forEach(p -> addClassName(names, p));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list the classes of " + modClass.getName(), e);
        }
        return names;
    }

    private static void addClassName(List<String> names, String classFile) {
        String name = classFile.substring(0, classFile.length() - ".class".length()).replace('/', '.');
        if (!name.endsWith("module-info") && !name.endsWith("package-info")) {
            names.add(name);
        }
    }

    private void startup() {
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLCommonSetupEvent());
        if (FMLEnvironment.dist == Dist.CLIENT) {
            keyMappingsEvent = modBus.post(new RegisterKeyMappingsEvent());
            modBus.post(new RegisterMenuScreensEvent());
            itemModelsEvent = modBus.post(new RegisterItemModelsEvent());
            modBus.post(new FMLClientSetupEvent());
        }
    }
}
