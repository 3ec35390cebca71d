package net.fabricmc.loader.standin;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the mod loader's class loader. It serves as the JVM's system class loader
 * (-Djava.system.class.loader) and defines the mod's and the game's classes itself, each run
 * through Mixin's transformer. The JDK, Mixin, ASM and this package load parent-first.
 */
public class StandInClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.xml.", "org.w3c.", "org.spongepowered.", "org.objectweb.asm.", "net.fabricmc.loader.standin."};

    static StandInClassLoader instance;

    static {
        ClassLoader.registerAsParallelCapable();
    }

    public StandInClassLoader(ClassLoader parent) {
        super(parent);
        instance = this;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        synchronized (this.getClassLoadingLock(name)) {
            Class<?> loaded = this.findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = this.readClass(name);
                if (bytes == null) {
                    return super.loadClass(name, resolve);
                }
                bytes = StandInLoader.transform(name, bytes);
                loaded = this.defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                this.resolveClass(loaded);
            }
            return loaded;
        }
    }

    /** The class file's bytes as the class path holds them, or null when it holds none. */
    byte[] readClass(String name) {
        try (InputStream in = this.getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }
}
