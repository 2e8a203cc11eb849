// Stand-in for Minecraft 1.20.1 (not the game): finds data-pack files in the class-path roots (folders and jars), then in <worldDir>/datapacks/* (folders and zips).
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import net.minecraft.resources.ResourceLocation;

/**
 * Reads data files straight from folders and zips on every call, and later roots override earlier
 * ones for the same id. Minecraft's ResourceManager is an interface over the enabled packs, and
 * its listResources takes an id filter rather than a suffix.
 */
public class ResourceManager {
    public record Resource(String source, String text) {
    }

    private final List<Path> roots = new ArrayList<>();

    public ResourceManager(List<Path> roots) { this.roots.addAll(roots); }

    /**
     * Takes every entry under datapacks as a pack, with no pack.mcmeta check and no list of
     * enabled packs, unlike Minecraft.
     */
    public static ResourceManager forWorld(Path worldDir) {
        List<Path> roots = new ArrayList<>(classPathRoots());
        Path packs = worldDir.resolve("datapacks");
        if (Files.isDirectory(packs)) {
            try (Stream<Path> s = Files.list(packs)) {
                s.sorted().forEach(roots::add);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new ResourceManager(roots);
    }

    public List<Path> getRoots() { return roots; }

    /** Plain: the class path's roots (dirs and jars, with a jar manifest's Class-Path); also used by Language and ModLoader. */
    public static List<Path> classPathRoots() {
        Set<Path> found = new LinkedHashSet<>();
        String cp = System.getProperty("java.class.path", "");
        for (String entry : cp.split(File.pathSeparator)) {
            if (!entry.isEmpty()) addRoot(found, Paths.get(entry).toAbsolutePath().normalize());
        }
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = ResourceManager.class.getClassLoader();
            for (String name : new String[] {"assets", "data", "pack.mcmeta"}) {
                Enumeration<URL> urls = loader.getResources(name);
                while (urls.hasMoreElements()) {
                    Path root = rootOf(urls.nextElement(), name);
                    if (root != null) addRoot(found, root);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new ArrayList<>(found);
    }

    private static Path rootOf(URL url, String name) {
        try {
            String s = url.toString();
            if (s.startsWith("jar:file:")) {
                return Paths.get(new java.net.URI(s.substring(4, s.indexOf("!/")))).toAbsolutePath().normalize();
            }
            if (s.startsWith("file:")) {
                Path p = Paths.get(url.toURI());
                return p.getParent() == null ? null : p.getParent().toAbsolutePath().normalize();
            }
        } catch (URISyntaxException | RuntimeException e) {
            return null;
        }
        return null;
    }

    private static void addRoot(Set<Path> found, Path path) {
        if (!found.add(path) || !Files.isRegularFile(path)) return;
        try (JarFile jar = new JarFile(path.toFile())) {
            Manifest mf = jar.getManifest();
            String extra = mf == null ? null : mf.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
            if (extra == null) return;
            for (String item : extra.trim().split("\\s+")) {
                try {
                    URL u = new URL(path.toUri().toURL(), item);
                    if ("file".equals(u.getProtocol())) addRoot(found, Paths.get(u.toURI()).toAbsolutePath().normalize());
                } catch (IOException | URISyntaxException | RuntimeException ignored) {
                }
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Ids drop the folder and the suffix: data/minecraft/recipes/a/b.json with folder recipes and
     * suffix .json gives minecraft:a/b. Minecraft's listResources would give
     * minecraft:recipes/a/b.json.
     */
    public Map<ResourceLocation, Resource> listResources(String folder, String suffix) {
        Map<ResourceLocation, Resource> result = new LinkedHashMap<>();
        for (Path root : roots) {
            Map<ResourceLocation, Resource> fromRoot = new TreeMap<>();
            if (Files.isDirectory(root)) readDir(root, folder, suffix, fromRoot);
            else if (Files.isRegularFile(root)) readZip(root, folder, suffix, fromRoot);
            result.putAll(fromRoot);
        }
        return result;
    }

    private static ResourceLocation idOf(String ns, String relative, String suffix) {
        if (!relative.endsWith(suffix)) return null;
        return ResourceLocation.m_135820_(ns + ":" + relative.substring(0, relative.length() - suffix.length()));
    }

    private static void readDir(Path root, String folder, String suffix, Map<ResourceLocation, Resource> out) {
        Path data = root.resolve("data");
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path nsDir : (Iterable<Path>) namespaces::iterator) {
                Path base = nsDir.resolve(folder);
                if (!Files.isDirectory(base)) continue;
                String ns = nsDir.getFileName().toString();
                try (Stream<Path> files = Files.walk(base)) {
                    for (Path f : (Iterable<Path>) files::iterator) {
                        if (!Files.isRegularFile(f)) continue;
                        String rel = base.relativize(f).toString().replace(File.separatorChar, '/');
                        ResourceLocation id = idOf(ns, rel, suffix);
                        if (id != null) out.put(id, new Resource(f.toString(), Files.readString(f, StandardCharsets.UTF_8)));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void readZip(Path root, String folder, String suffix, Map<ResourceLocation, Resource> out) {
        try (ZipFile zip = new ZipFile(root.toFile())) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory() || !name.startsWith("data/")) continue;
                int slash = name.indexOf('/', 5);
                if (slash < 0) continue;
                String ns = name.substring(5, slash);
                String prefix = folder + "/";
                String rest = name.substring(slash + 1);
                if (!rest.startsWith(prefix)) continue;
                ResourceLocation id = idOf(ns, rest.substring(prefix.length()), suffix);
                if (id == null) continue;
                try (var in = zip.getInputStream(entry)) {
                    out.put(id, new Resource(root + "!/" + name, new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                }
            }
        } catch (IOException ignored) {
        }
    }
}
