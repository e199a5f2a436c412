// Stand-in for Minecraft's Identifier (not Mojang's code): a namespace and a path.
package net.minecraft.resources;

public final class Identifier implements Comparable<Identifier> {
    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    /** "ns:path", or "minecraft:path" when no namespace is given. */
    public static Identifier parse(String text) {
        int colon = text.indexOf(':');
        // No character check here, unlike the game's parse, which throws on an invalid id.
        return colon < 0 ? new Identifier("minecraft", text) : new Identifier(text.substring(0, colon), text.substring(colon + 1));
    }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    @Override public String toString() { return namespace + ":" + path; }

    @Override public boolean equals(Object o) {
        return o instanceof Identifier other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override public int hashCode() { return toString().hashCode(); }

    /**
     * Orders by the whole "ns:path" text; the game compares paths first, then namespaces.
     */
    @Override public int compareTo(Identifier other) { return toString().compareTo(other.toString()); }
}
