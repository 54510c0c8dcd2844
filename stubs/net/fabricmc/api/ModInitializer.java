package net.fabricmc.api;

/** Stand-in for Fabric Loader's ModInitializer: the main entrypoint named in fabric.mod.json. */
public interface ModInitializer {
    void onInitialize();
}
