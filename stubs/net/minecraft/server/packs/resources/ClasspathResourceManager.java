// Stand-in for Minecraft's pack-backed resource manager: the classpath's (or given roots') "data/" or "assets/" trees.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

/**
 * Roots are bare directories rather than packs, so no pack metadata or filter section applies, and
 * each Resource's pack id is its root's path, unlike Minecraft, where it is the id of the pack
 * holding the file.
 */
public class ClasspathResourceManager implements ResourceManager {
    private final List<Path> roots;

    // roots: directories that directly hold the namespaces (e.g. ".../data").
    public ClasspathResourceManager(List<Path> roots) {
        this.roots = List.copyOf(roots);
    }

    // Every "data/" (or "assets/") directory on the class loader's classpath, jars included.
    public static ClasspathResourceManager of(PackType type) {
        return of(type, ClasspathResourceManager.class.getClassLoader());
    }

    public static ClasspathResourceManager of(PackType type, ClassLoader loader) {
        List<Path> roots = new ArrayList<>();
        try {
            Enumeration<URL> urls = loader.getResources(type.getDirectory());
            for (URL url : Collections.list(urls)) {
                Path p = toPath(url);
                if (p != null && Files.isDirectory(p) && !roots.contains(p)) roots.add(p);
            }
        } catch (IOException e) {
            // no roots: an empty manager
        }
        return new ClasspathResourceManager(roots);
    }

    private static Path toPath(URL url) {
        try {
            URI uri = url.toURI();
            if ("jar".equals(uri.getScheme())) {
                FileSystem fs;
                try {
                    fs = FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException e) {
                    fs = FileSystems.getFileSystem(uri);
                }
                return fs.provider().getPath(uri);
            }
            return Path.of(uri);
        } catch (URISyntaxException | IOException | RuntimeException e) {
            return null;
        }
    }

    public List<Path> roots() {
        return roots;
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> out = new LinkedHashSet<>();
        for (Path root : roots) {
            try (Stream<Path> s = Files.list(root)) {
                s.filter(Files::isDirectory).forEach(p -> out.add(name(p)));
            } catch (IOException ignored) {
                // unreadable root
            }
        }
        return out;
    }

    private static String name(Path p) {
        String n = p.getFileName().toString();
        return n.endsWith("/") ? n.substring(0, n.length() - 1) : n;
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        List<Resource> stack = getResourceStack(id);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    @Override
    public List<Resource> getResourceStack(Identifier id) {
        List<Resource> out = new ArrayList<>();
        for (Path root : roots) {
            Path file = root.resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) out.add(new Resource(root.toString(), () -> Files.newInputStream(file)));
        }
        return out;
    }

    @Override
    public Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter) {
        Map<Identifier, Resource> out = new TreeMap<>();
        listResourceStacks(folder, filter).forEach((id, stack) -> out.put(id, stack.get(stack.size() - 1)));
        return out;
    }

    @Override
    public Map<Identifier, List<Resource>> listResourceStacks(String folder, Predicate<Identifier> filter) {
        Map<Identifier, List<Resource>> out = new LinkedHashMap<>();
        for (Path root : roots) {
            List<Path> namespaces;
            try (Stream<Path> s = Files.list(root)) {
                namespaces = s.filter(Files::isDirectory).toList();
            } catch (IOException e) {
                continue;
            }
            for (Path nsDir : namespaces) {
                String ns = name(nsDir);
                Path base = nsDir.resolve(folder);
                if (!Files.isDirectory(base)) continue;
                try (Stream<Path> files = Files.walk(base)) {
                    files.filter(Files::isRegularFile).forEach(f -> {
                        String rel = nsDir.relativize(f).toString().replace('\\', '/');
                        Identifier id = Identifier.tryBuild(ns, rel);
                        if (id != null && filter.test(id)) {
                            out.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(root.toString(), () -> Files.newInputStream(f)));
                        }
                    });
                } catch (IOException ignored) {
                    // unreadable folder
                }
            }
        }
        return out;
    }
}
