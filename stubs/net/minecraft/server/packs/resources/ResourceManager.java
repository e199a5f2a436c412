// Stand-in for Minecraft's ResourceManager (not Mojang's code): it reads assets/<namespace>/<path>
// from the directories of a class loader's class path.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public class ResourceManager {
    private final ClassLoader classPath;

    public ResourceManager(ClassLoader classPath) { this.classPath = classPath; }

    public Optional<Resource> getResource(Identifier id) {
        URL url = classPath.getResource("assets/" + id.getNamespace() + "/" + id.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }

    /** Every file below the directory, in any namespace, that the filter accepts, sorted by id. */
    public Map<Identifier, Resource> listResources(String directory, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new TreeMap<>();
        try {
            Enumeration<URL> roots = classPath.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                // Only directory roots are read, so assets inside jars are skipped, though the
                // game lists them from any pack.
                if (!"file".equals(root.getProtocol())) continue;
                try (Stream<Path> namespaces = Files.list(Path.of(root.toURI()))) {
                    for (Path namespace : namespaces.toList()) {
                        Path dir = namespace.resolve(directory);
                        if (!Files.isDirectory(dir)) continue;
                        List<Path> files;
                        try (Stream<Path> walk = Files.walk(dir)) {
                            files = walk.filter(Files::isRegularFile).toList();
                        }
                        for (Path file : files) {
                            String path = namespace.relativize(file).toString().replace('\\', '/');
                            Identifier id = Identifier.fromNamespaceAndPath(namespace.getFileName().toString(), path);
                            if (filter.test(id)) found.put(id, new Resource(file.toUri().toURL()));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }
}
