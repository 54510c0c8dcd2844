package net.fabricmc.loader.api;

import java.nio.file.Path;

/**
 * Stand-in for Fabric Loader's FabricLoader. The game folder is the working folder, unless the
 * system property {@code stubs.gameDir} names another.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() { return INSTANCE; }

    /** The game folder's config/. */
    public Path getConfigDir() {
        return Path.of(System.getProperty("stubs.gameDir", ".")).resolve("config");
    }
}
