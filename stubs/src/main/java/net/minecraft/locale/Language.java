// Stand-in for Minecraft 1.20.1 (not the game): translations, merged from every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.server.packs.resources.ResourceManager;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

public final class Language {
    /**
     * Every namespace's en_us.json on the class path is merged into one map, with later roots
     * replacing earlier keys, and no other language is read. The game's default instance reads
     * only its own English file, while the client follows the chosen language and resource packs.
     */
    private static final Pattern JAR_LANG = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static volatile Language instance;
    private final Map<String, String> storage;

    private Language(Map<String, String> storage) { this.storage = storage; }

    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                if (instance == null) instance = load();
                l = instance;
            }
        }
        return l;
    }

    /** Reads the language files again (for instance after the class path changed). */
    public static synchronized void reload() { instance = load(); }

    public String getOrDefault(String key) { return storage.getOrDefault(key, key); }

    public boolean has(String key) { return storage.containsKey(key); }

    public Map<String, String> entries() { return Collections.unmodifiableMap(storage); }

    private static Language load() {
        Map<String, String> merged = new HashMap<>();
        for (Path root : ResourceManager.classPathRoots()) {
            try {
                if (Files.isDirectory(root)) loadDir(root, merged);
                else if (Files.isRegularFile(root) && root.toString().endsWith(".jar")) loadJar(root, merged);
            } catch (IOException | RuntimeException e) {
                System.err.println("[stand-in] could not read language files from " + root + ": " + e);
            }
        }
        return new Language(merged);
    }

    private static void loadDir(Path root, Map<String, String> into) throws IOException {
        Path assets = root.resolve("assets");
        if (!Files.isDirectory(assets)) return;
        try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(assets)) {
            for (Path ns : namespaces) {
                Path file = ns.resolve("lang").resolve("en_us.json");
                if (Files.isRegularFile(file)) {
                    try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                        merge(r, into);
                    }
                }
            }
        }
    }

    private static void loadJar(Path jarPath, Map<String, String> into) throws IOException {
        try (JarFile jar = new JarFile(jarPath.toFile())) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry e = entries.nextElement();
                if (!JAR_LANG.matcher(e.getName()).matches()) continue;
                try (InputStream in = jar.getInputStream(e); Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    merge(r, into);
                }
            }
        }
    }

    private static void merge(Reader reader, Map<String, String> into) {
        JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : obj.entrySet())
            if (e.getValue().isJsonPrimitive()) into.put(e.getKey(), e.getValue().getAsString());
    }
}
