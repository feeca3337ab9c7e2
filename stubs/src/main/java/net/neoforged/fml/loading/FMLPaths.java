// Stand-in for NeoForge's FMLPaths: only what MechTrowel calls.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** Well-known directories, all under the game directory the host sets. */
public enum FMLPaths {
    CONFIGDIR("config");

    private static Path gameDir = Path.of(".");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return gameDir.resolve(relative);
    }

    /** Set by the host before the mod loads (the config dir is then {@code gameDir/config}). */
    public static void setGameDir(Path dir) {
        gameDir = dir;
    }
}
