package com.valdetia.mechtrowel.compat;

import com.valdetia.mechtrowel.HostTest;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for tests with other mods loaded. The compat classes read isModLoaded once, so such a host
 * (the start command's, with host.mods set) runs in a class loader of its own and leaves the
 * shared host as it was.
 */
abstract class CompatHostTest extends HostTest {

    /** Starts a host of its own that reports the mods loaded and starts their stand-ins. */
    static Modded withMods(String mods) throws Exception {
        return new Modded(mods);
    }

    static final class Modded implements AutoCloseable {
        private final URLClassLoader loader;
        private final Object host;

        private Modded(String mods) throws Exception {
            ClassLoader own = CompatHostTest.class.getClassLoader();
            List<URL> urls = new ArrayList<>();
            if (own instanceof URLClassLoader parent) {
                urls.addAll(List.of(parent.getURLs()));
            } else {
                for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                    urls.add(Path.of(entry).toUri().toURL());
                }
            }
            loader = new URLClassLoader(urls.toArray(URL[]::new), ClassLoader.getPlatformClassLoader());
            String previous = System.getProperty("host.mods");
            System.setProperty("host.mods", mods);
            try {
                host = call(() -> loader.loadClass("net.neoforged.host.Host").getMethod("get").invoke(null));
            } finally {
                if (previous == null) System.clearProperty("host.mods");
                else System.setProperty("host.mods", previous);
            }
        }

        /** Runs the actions in order and returns everything they printed. */
        @SuppressWarnings("unchecked")
        List<String> run(String... actions) throws Exception {
            List<String> out = new ArrayList<>();
            for (String action : actions) {
                out.addAll((List<String>) call(() -> host.getClass().getMethod("run", String.class).invoke(host, action)));
            }
            return out;
        }

        private Object call(java.util.concurrent.Callable<Object> action) throws Exception {
            ClassLoader previous = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(loader);
            try {
                return action.call();
            } catch (InvocationTargetException e) {
                throw (Exception) e.getCause();
            } finally {
                Thread.currentThread().setContextClassLoader(previous);
            }
        }

        @Override
        public void close() throws Exception {
            loader.close();
        }
    }
}
