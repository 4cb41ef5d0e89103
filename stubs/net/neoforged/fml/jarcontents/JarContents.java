// Stand-in for NeoForge's class JarContents: walks the files under a prefix (here: on the classpath, folders and jars).
package net.neoforged.fml.jarcontents;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class JarContents {
    /** Receives each file: its path relative to the jar root ("data/ns/x.json") and a way to open it. */
    @FunctionalInterface
    public interface PathVisitor {
        void visit(String relativePath, JarResource resource);
    }

    /** One file's content. */
    @FunctionalInterface
    public interface JarResource {
        InputStream open() throws IOException;
    }

    private final ClassLoader loader;

    protected JarContents(ClassLoader loader) {
        this.loader = loader;
    }

    public static JarContents ofClasspath(ClassLoader loader) {
        return new JarContents(loader);
    }

    // Visits every file under prefix (a folder path like "data/exfilcraft/quests"), sorted by path.
    public void visitContent(String prefix, PathVisitor visitor) {
        String folder = prefix.endsWith("/") ? prefix : prefix + "/";
        TreeMap<String, JarResource> found = new TreeMap<>();
        try {
            // Every classpath root holding the folder is scanned, and putIfAbsent keeps the first
            // root's file for a repeated path. The result therefore merges files from other jars
            // and folders, while NeoForge's contents cover only the one mod file. Roots with
            // protocols other than file and jar are skipped without notice.
            Enumeration<URL> roots = loader.getResources(folder);
            while (roots.hasMoreElements()) {
                collect(roots.nextElement(), folder, found);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        found.forEach(visitor::visit);
    }

    private static void collect(URL url, String folder, TreeMap<String, JarResource> found) throws IOException {
        if ("file".equals(url.getProtocol())) {
            Path base;
            try {
                base = Paths.get(url.toURI());
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            List<Path> files;
            try (Stream<Path> walk = Files.walk(base)) {
                files = walk.filter(Files::isRegularFile).toList();
            }
            for (Path file : files) {
                String rel = folder + base.relativize(file).toString().replace('\\', '/');
                found.putIfAbsent(rel, () -> Files.newInputStream(file));
            }
        } else if ("jar".equals(url.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) url.openConnection();
            String jarPath = connection.getJarFileURL().getFile();
            try (JarFile jar = new JarFile(jarPath)) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    String name = entry.getName();
                    if (!entry.isDirectory() && name.startsWith(folder)) {
                        found.putIfAbsent(name, () -> {
                            JarFile again = new JarFile(jarPath);
                            InputStream in = again.getInputStream(again.getEntry(name));
                            return new java.io.FilterInputStream(in) {
                                @Override
                                public void close() throws IOException {
                                    super.close();
                                    again.close();
                                }
                            };
                        });
                    }
                }
            }
        }
    }
}
