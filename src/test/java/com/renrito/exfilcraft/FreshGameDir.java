package com.renrito.exfilcraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * Test plumbing: empties the game folder a surefire execution names (fml.gameDir, set per execution in pom.xml)
 * once per JVM, before any test class boots the shared host, so no test sees a world an earlier run saved.
 */
public final class FreshGameDir implements LauncherSessionListener {
    private static boolean emptied;

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        String dir = System.getProperty("fml.gameDir");
        synchronized (FreshGameDir.class) {
            if (emptied || dir == null) return;
            emptied = true;
        }
        Path root = Path.of(dir);
        if (!Files.exists(root)) return;
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
