// Stand-in for Minecraft's ResourceManager: only what MechTrowel calls.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.resources.Identifier;

/** The server's data: files under data/<namespace>/ in every class path entry (directory or jar). */
public class ResourceManager {
    /**
     * Every file data/<namespace>/<directory>/<rest> whose id <namespace>:<directory>/<rest>
     * passes the filter.
     */
    public Map<Identifier, Resource> listResources(String directory, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        for (Path root : roots()) {
            if (Files.isDirectory(root)) {
                listDirectory(root, directory, filter, found);
            } else if (Files.isRegularFile(root)) {
                listJar(root, directory, filter, found);
            }
        }
        return found;
    }

    /**
     * The class path entries: java.class.path, and those where the class loader finds data/ (a
     * test runner may load classes from a class path of its own).
     */
    private static Set<Path> roots() {
        Set<Path> roots = new LinkedHashSet<>();
        // This stub scans every class path entry, where the game lists resources from the packs it
        // has loaded.
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            roots.add(Paths.get(entry).toAbsolutePath().normalize());
        }
        try {
            for (URL url : Collections.list(ResourceManager.class.getClassLoader().getResources("data"))) {
                if (url.getProtocol().equals("file")) {
                    roots.add(Paths.get(url.toURI()).getParent().normalize());
                } else if (url.getProtocol().equals("jar")) {
                    roots.add(Paths.get(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()).normalize());
                }
            }
        } catch (IOException | URISyntaxException e) {
            // only the java.class.path entries then
        }
        return roots;
    }

    private static void listDirectory(Path root, String directory, Predicate<Identifier> filter,
                                      Map<Identifier, Resource> found) {
        Path data = root.resolve("data");
        if (!Files.isDirectory(data)) {
            return;
        }
        try (Stream<Path> files = Files.walk(data)) {
            files.filter(Files::isRegularFile).forEach(file -> {
                String name = data.relativize(file).toString().replace(java.io.File.separatorChar, '/');
                add(name, directory, filter, found, () -> Files.newBufferedReader(file, StandardCharsets.UTF_8));
            });
        } catch (IOException e) {
            // an unreadable entry contributes nothing
        }
    }

    private static void listJar(Path jar, String directory, Predicate<Identifier> filter,
                                Map<Identifier, Resource> found) {
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory() || !name.startsWith("data/")) {
                    continue;
                }
                add(name.substring(5), directory, filter, found, () -> {
                    ZipFile open = new ZipFile(jar.toFile());
                    return new BufferedReader(new InputStreamReader(
                            open.getInputStream(open.getEntry(name)), StandardCharsets.UTF_8)) {
                        @Override
                        public void close() throws IOException {
                            super.close();
                            open.close();
                        }
                    };
                });
            }
        } catch (IOException e) {
            // not a readable jar
        }
    }

    /** name is "<namespace>/<path>" below data/. */
    private static void add(String name, String directory, Predicate<Identifier> filter,
                            Map<Identifier, Resource> found, Resource resource) {
        int slash = name.indexOf('/');
        if (slash < 0) {
            return;
        }
        String path = name.substring(slash + 1);
        if (!path.startsWith(directory + "/")) {
            return;
        }
        Identifier id;
        try {
            id = Identifier.fromNamespaceAndPath(name.substring(0, slash), path);
        } catch (RuntimeException e) {
            return; // not a valid id: skipped, as the game does
        }
        if (filter.test(id)) {
            // The first class path entry to give an id keeps it here, whereas in the game the
            // resource from the highest-priority pack replaces those from lower ones.
            found.putIfAbsent(id, resource);
        }
    }
}
