package net.fabricmc.api;

/**
 * Stand-in for Fabric Loader's physical sides.
 */
public enum EnvType {
    CLIENT,
    SERVER
}
