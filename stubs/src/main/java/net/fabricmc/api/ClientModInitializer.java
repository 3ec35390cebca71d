package net.fabricmc.api;

/**
 * Stand-in for Fabric Loader's client entrypoint: the stand-in loader calls it for each class
 * that fabric.mod.json names under "client".
 */
public interface ClientModInitializer {
    void onInitializeClient();
}
