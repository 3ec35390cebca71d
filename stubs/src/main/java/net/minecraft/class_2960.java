package net.minecraft;

/**
 * Stand-in for the game's resource location: a namespace and a path, equal by value.
 */
public record class_2960(String namespace, String path) {

    /** Parses "namespace:path"; without a colon the namespace is "minecraft". */
    public static class_2960 method_60654(String location) {
        int colon = location.indexOf(':');
        return colon < 0 ? new class_2960("minecraft", location)
                : new class_2960(location.substring(0, colon), location.substring(colon + 1));
    }

    @Override
    public String toString() {
        return this.namespace + ":" + this.path;
    }
}
