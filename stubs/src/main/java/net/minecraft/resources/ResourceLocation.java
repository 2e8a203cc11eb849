// Stand-in for Minecraft 1.20.1 (not the game): a namespaced id such as minecraft:zombie.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        String ns = namespace == null || namespace.isEmpty() ? DEFAULT_NAMESPACE : namespace;
        // Throws IllegalArgumentException, where Minecraft throws its own
        // ResourceLocationException. m_135820_ avoids both by validating before it constructs.
        if (!validNamespace(ns) || !validPath(path))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + ns + ":" + path);
        this.namespace = ns;
        this.path = path;
    }

    /** Parses "namespace:path" (no namespace means minecraft); throws on an invalid id. */
    public ResourceLocation(String text) {
        this(namespaceOf(text), pathOf(text));
    }

    public static ResourceLocation m_135820_(String text) {
        if (text == null) return null;
        String ns = namespaceOf(text);
        String path = pathOf(text);
        if (!validNamespace(ns) || !validPath(path)) return null;
        return new ResourceLocation(ns, path);
    }

    public String m_135815_() { return path; }
    public String m_135827_() { return namespace; }

    private static String namespaceOf(String text) {
        int i = text.indexOf(':');
        return i <= 0 ? DEFAULT_NAMESPACE : text.substring(0, i);
    }

    private static String pathOf(String text) {
        int i = text.indexOf(':');
        return i < 0 ? text : text.substring(i + 1);
    }

    public static boolean validNamespace(String s) {
        if (s == null || s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    public static boolean validPath(String s) {
        if (s == null || s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path);
    }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override
    public String toString() { return namespace + ":" + path; }

    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
