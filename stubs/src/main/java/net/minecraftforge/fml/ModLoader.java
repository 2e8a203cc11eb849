// Stand-in for Forge 47 (not the game): finds @Mod classes and @Mod.EventBusSubscriber classes on the class path.
package net.minecraftforge.fml;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class ModLoader {
    private static final byte[] MOD_MARK = "Lnet/minecraftforge/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
    private static final byte[] SUB_MARK =
            "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;".getBytes(StandardCharsets.UTF_8);

    private ModLoader() {}

    /**
     * Plain: constructs every @Mod class (with a FMLJavaModLoadingContext on modBus, or no-arg) and registers every
     * @Mod.EventBusSubscriber class whose Dists contain FMLEnvironment.dist on its bus. Returns the mod ids found.
     */
    public static List<String> loadMods(IEventBus modBus) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ModLoader.class.getClassLoader();
        Set<String> mods = new LinkedHashSet<>();
        Set<String> subscribers = new LinkedHashSet<>();
        for (Path root : ResourceManager.classPathRoots()) scan(root, mods, subscribers);

        List<String> ids = new ArrayList<>();
        for (String name : mods) {
            Class<?> cls = load(name, loader, false);
            Mod mod = cls == null ? null : cls.getAnnotation(Mod.class);
            if (mod == null) continue;
            ids.add(mod.value());
            ModList.get().addLoaded(mod.value());
            ModLoadingContext ctx = ModLoadingContext.get();
            String previous = ctx.getActiveMod();
            ctx.setActiveMod(mod.value());
            try {
                construct(cls, modBus);
            } finally {
                ctx.setActiveMod(previous);
            }
        }
        for (String name : subscribers) {
            Class<?> cls = load(name, loader, false);
            Mod.EventBusSubscriber sub = cls == null ? null : cls.getAnnotation(Mod.EventBusSubscriber.class);
            // The annotation's modid is never read here, so a subscriber is registered whatever
            // mod it names; Forge registers a subscriber only for the mod whose id its modid
            // names.
            if (sub == null || !Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
            Class<?> ready = load(name, loader, true);
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(ready);
        }
        return ids;
    }

    private static void construct(Class<?> cls, IEventBus modBus) {
        try {
            Object[] args;
            Constructor<?> ctor;
            try {
                ctor = cls.getDeclaredConstructor(FMLJavaModLoadingContext.class);
                args = new Object[] { new FMLJavaModLoadingContext(modBus) };
            } catch (NoSuchMethodException e) {
                ctor = cls.getDeclaredConstructor();
                args = new Object[0];
            }
            ctor.setAccessible(true);
            ctor.newInstance(args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException("Constructing mod " + cls.getName() + " failed", cause);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot construct mod " + cls.getName(), e);
        }
    }

    private static Class<?> load(String name, ClassLoader loader, boolean init) {
        try {
            return Class.forName(name, init, loader);
        } catch (ClassNotFoundException | LinkageError e) {
            if (init) throw new RuntimeException("Cannot load " + name, e);
            return null;
        }
    }

    private static void scan(Path root, Set<String> mods, Set<String> subscribers) {
        try {
            if (Files.isDirectory(root)) {
                List<Path> files;
                try (Stream<Path> walk = Files.walk(root)) {
                    files = walk.filter(f -> f.toString().endsWith(".class")).sorted().toList();
                }
                for (Path f : files) {
                    String rel = root.relativize(f).toString().replace(File.separatorChar, '/');
                    check(rel, Files.readAllBytes(f), mods, subscribers);
                }
            } else if (root.toString().endsWith(".jar")) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    List<JarEntry> entries = jar.stream().filter(e -> e.getName().endsWith(".class"))
                            .sorted((a, b) -> a.getName().compareTo(b.getName())).toList();
                    for (JarEntry e : entries)
                        try (InputStream in = jar.getInputStream(e)) {
                            check(e.getName(), in.readAllBytes(), mods, subscribers);
                        }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot scan " + root, e);
        }
    }

    private static void check(String rel, byte[] bytes, Set<String> mods, Set<String> subscribers) {
        if (rel.startsWith("META-INF/") || rel.endsWith("module-info.class") || rel.endsWith("package-info.class")) return;
        String name = rel.substring(0, rel.length() - ".class".length()).replace('/', '.');
        if (contains(bytes, MOD_MARK)) mods.add(name);
        if (contains(bytes, SUB_MARK)) subscribers.add(name);
    }

    private static boolean contains(byte[] data, byte[] mark) {
        outer:
        for (int i = 0; i <= data.length - mark.length; i++) {
            for (int j = 0; j < mark.length; j++)
                if (data[i + j] != mark[j]) continue outer;
            return true;
        }
        return false;
    }
}
