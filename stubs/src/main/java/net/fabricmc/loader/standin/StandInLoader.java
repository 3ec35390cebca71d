package net.fabricmc.loader.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.ClassInfo;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Stand-in for the mod loaders (Fabric Loader and Forge), the host's part and no more. It boots
 * Mixin with the mixin configs that fabric.mod.json names, constructs the Forge entry class that
 * carries @Mod, calls the client entrypoints and applies every listed mixin through Mixin's audit.
 * Given a class name as its first argument, it then runs that class's main, as the loader starts
 * the game. Start it with -Djava.system.class.loader=net.fabricmc.loader.standin.StandInClassLoader.
 */
public final class StandInLoader {
    private static final String MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod;";

    /** The Forge entry instances and the client entrypoint instances, in the order made. */
    public static final List<Object> MODS = new ArrayList<>();
    public static final List<Object> CLIENT_ENTRYPOINTS = new ArrayList<>();

    private static final List<String> LISTED = new ArrayList<>();

    private static JsonObject modJson;
    private static volatile boolean booting;
    private static volatile IMixinTransformer transformer;
    private static boolean loaded;

    private StandInLoader() {
    }

    public static void main(String[] args) throws Exception {
        load();
        if (args.length > 0 && !args[0].isEmpty()) {
            Class<?> main = Class.forName(args[0], true, loader());
            main.getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
        }
    }

    /** Loads the mod once: its Forge entry, its client entrypoints and every listed mixin. */
    public static synchronized void load() throws Exception {
        if (loaded) {
            return;
        }
        loaded = true;
        boot();
        for (String className : findModClasses()) {
            Object mod = Class.forName(className, true, loader()).getConstructor().newInstance();
            MODS.add(mod);
            System.out.println("[StandInLoader] constructed Forge mod " + className);
        }
        for (JsonElement entry : modJson.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            Object entrypoint = Class.forName(entry.getAsString(), true, loader()).getConstructor().newInstance();
            entrypoint.getClass().getMethod("onInitializeClient").invoke(entrypoint);
            CLIENT_ENTRYPOINTS.add(entrypoint);
            System.out.println("[StandInLoader] ran client entrypoint " + entry.getAsString() + " of mod " + modJson.get("id").getAsString());
        }
        MixinEnvironment.getCurrentEnvironment().audit();
        appliedMixins().forEach((mixin, targets) -> System.out.println("[StandInLoader] applied mixin " + mixin + " to " + targets));
    }

    /** Every mixin that Mixin has applied, by class name, with the classes it was applied to. */
    public static Map<String, List<String>> appliedMixins() {
        Map<String, List<String>> applied = new TreeMap<>();
        for (String mixin : LISTED) {
            ClassInfo info = ClassInfo.fromCache(mixin);
            if (info != null && !info.getAppliedMixins().isEmpty()) {
                applied.put(mixin, info.getAppliedMixins().iterator().next().getTargetClasses().stream().map(target -> target.replace('/', '.')).toList());
            }
        }
        return applied;
    }

    /** Every mixin that the mod's mixin configs list, by class name. */
    public static List<String> listedMixins() {
        return Collections.unmodifiableList(LISTED);
    }

    static byte[] transform(String name, byte[] bytes) {
        if (!booting) {
            boot();
        }
        return transformer == null ? bytes : transformer.transformClassBytes(name, name, bytes);
    }

    /** Boots Mixin on the first class defined: the configs of fabric.mod.json, client side, DEFAULT phase. */
    private static synchronized void boot() {
        if (booting) {
            return;
        }
        booting = true;
        modJson = readJson("fabric.mod.json");
        MixinBootstrap.init();
        for (JsonElement config : modJson.getAsJsonArray("mixins")) {
            Mixins.addConfiguration(config.getAsString());
            JsonObject configJson = readJson(config.getAsString());
            for (String side : new String[] {"mixins", "client"}) {
                if (configJson.has(side)) {
                    configJson.getAsJsonArray(side).forEach(name -> LISTED.add(configJson.get("package").getAsString() + "." + name.getAsString()));
                }
            }
        }
        StandInMixinService service = (StandInMixinService) MixinService.getService();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        transformer = service.transformerFactory.createTransformer();
        service.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
    }

    private static JsonObject readJson(String resource) {
        try (InputStream in = loader().getResourceAsStream(resource)) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException(resource + " is missing from the class path", e);
        }
    }

    /** The classes beside fabric.mod.json that carry Forge's @Mod, read without loading them. */
    private static List<String> findModClasses() throws Exception {
        URL url = loader().getResource("fabric.mod.json");
        List<String> found = new ArrayList<>();
        FileSystem jar = url.getProtocol().equals("jar") ? FileSystems.newFileSystem(Paths.get(url.getPath().substring(5, url.getPath().indexOf('!')))) : null;
        Path root = jar != null ? jar.getPath("/") : Paths.get(url.toURI()).getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    private String name;

                    @Override
                    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                        this.name = name.replace('/', '.');
                    }

                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (descriptor.equals(MOD_ANNOTATION)) {
                            found.add(this.name);
                        }
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
            }
        } finally {
            if (jar != null) {
                jar.close();
            }
        }
        return found;
    }

    private static StandInClassLoader loader() {
        if (StandInClassLoader.instance == null) {
            throw new IllegalStateException("start with -Djava.system.class.loader=" + StandInClassLoader.class.getName());
        }
        return StandInClassLoader.instance;
    }
}
